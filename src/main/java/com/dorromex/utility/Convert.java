package com.dorromex.utility;

public final class Convert {

    private static final char[] HEX_CHARACTERS = "0123456789ABCDEF".toCharArray();

    /**
     * Converts a byte array to a hex string.
     * 
     * @param bytes the byte array to convert.
     * @return a hex string.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        Parameter.isNotNull(bytes, "Byte array cannot be null");

        // Two characters per byte. An empty array gives an empty string.
        char[] chars = new char[bytes.length * 2];
        int decimal;

        for (int i = 0; i < bytes.length; i++) {
            // The mask maps a signed byte to 0..255. For example, (byte) -1 becomes 255 and prints
            // as FF.
            decimal = bytes[i] & 0xFF;

            chars[2 * i] = HEX_CHARACTERS[decimal >>> 4];
            chars[2 * i + 1] = HEX_CHARACTERS[decimal & 0xF];
        }

        return new String(chars);
    }
}
