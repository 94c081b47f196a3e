/* Stand-in for Biscuit's CompressException (library not served here). */
package com.seek.biscuit;

public class CompressException extends Exception {
    public final String originalPath;

    public CompressException(String message, String originalPath) {
        super(message);
        this.originalPath = originalPath;
    }
}
