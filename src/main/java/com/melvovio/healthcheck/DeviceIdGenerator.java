package com.melvovio.healthcheck;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Class for generating a hashed device Id for use within the HealthCheck package
 */
public class DeviceIdGenerator {
    // Advertising id, set once it has been fetched
    public static String idSalt;

    public interface ReportListener {}

    /**
     * Returns 40 lowercase hex characters: the SHA-1 of packageName + "_" + idSalt. A null idSalt
     * hashes as "_null". Returns "" if hashing fails.
     */
    public static String buildHashedId(Context context) {
        String packageName = context.getPackageName();
        String input = packageName + "_" + idSalt;

        String hash = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] disgestInput = input.getBytes("UTF-8");
            md.update(disgestInput, 0, disgestInput.length);
            byte[] sha1Hash = md.digest();

            StringBuilder result = new StringBuilder();
            for (byte b : sha1Hash) {
                // High nibble first, then low nibble, as lowercase hex
                int i = (b >>> 4) & 0xF;
                int halves = 0;
                // Runs exactly twice per byte, giving two hex characters.
                do {
                    char c;
                    if (i >= 0 && i <= 9) {
                        c = (char)(i + 0x30);
                    } else {
                        c = (char)((i-10) + 0x61);
                    }

                    result.append(c);
                    // & 0xF drops sign extension. The byte 0xAF prints as "af", and -1 prints as
                    // "ff".
                    i = b & 0xF;
                } while (halves++ < 1);
            }

            hash = result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hash;
    }
}
