/*
 * Converts byte arrays to uppercase hex text and to big-endian unsigned integers.
 */
package com.dorromex.ble.parser;

// Library of useful methods for byte/hex manipulation
class Util {
    protected static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte bytes[]) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking gives 0 to 255, so the nibble indexes stay non-negative; for example, 0xC5
            // becomes "C5".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static int twoByteArrayToInt(byte array[]) {
        // Uses only the first two bytes: {0x01, 0x02} gives 258.
        return ((array[0] & 0xFF) << 8) | (array[1] & 0xFF);
    }

    /**
     * bytes[0] is the most significant byte; if its top bit is set, the int comes out negative.
     */
    public static int byteArrayToInt(byte bytes[]) {
        return (
                (bytes[3] & 0xFF) |
                ((bytes[2] & 0xFF) << 8) |
                ((bytes[1] & 0xFF) << 16) |
                ((bytes[0] & 0xFF) << 24)
        );
    }

}
