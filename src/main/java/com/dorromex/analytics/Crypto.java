/*
 * Wraps streams for writing and reading through subclass-supplied hooks; none() gives a
 * pass-through instance that returns each stream unchanged.
 */
package com.dorromex.analytics;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Crypto {
    abstract OutputStream encrypt(OutputStream output);

    abstract InputStream decrypt(InputStream input);

    public static Crypto none() {
        return new Crypto() {
            @Override
            OutputStream encrypt(OutputStream output) {
                return output;
            }

            @Override
            InputStream decrypt(InputStream input) {
                return input;
            }
        };
    }
}
