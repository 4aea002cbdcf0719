// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm;

/** Any failure of the persistence layer (JDBC errors included). */
public class SMMException extends Exception {
    private final int code;
    private final Object[] params;

    public SMMException(String message) {
        this(0, message);
    }

    public SMMException(int code, String message) {
        super(message);
        this.code = code;
        this.params = null;
    }

    /** A message key with its parameters; the key is the message. */
    public SMMException(String key, Object[] params) {
        super(key);
        this.code = 0;
        this.params = params;
    }
}
