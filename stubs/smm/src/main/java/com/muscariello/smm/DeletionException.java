// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm;

/** A deletion is refused (code 1: the subject is in use) or could not be checked (code 2). */
public class DeletionException extends Exception {
    private final int code;
    private final Object subject;

    public DeletionException(String message, int code, Object subject) {
        super(message);
        this.code = code;
        this.subject = subject;
    }
}
