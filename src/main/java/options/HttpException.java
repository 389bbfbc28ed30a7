/*
 * An IOException subtype for failed HTTP requests. The status-code constructor builds its message
 * from the code, and every constructor passes a null cause.
 */
package options;

import java.io.IOException;

public final class HttpException extends IOException {
    private static final long serialVersionUID = 1;

    public HttpException(int statusCode) {
        super("Http request failed with status code: " + statusCode, null);
    }

    public HttpException(String message) {
        super(message, null);
    }

    public HttpException(String message, int statusCode) {
        super(message, null);
    }
}
