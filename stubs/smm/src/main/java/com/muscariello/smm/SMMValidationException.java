// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm;

/** A value of an object fails validation; field names the offending field, code the kind of failure. */
public class SMMValidationException extends Exception {
    private final String field;
    private final int code;

    public SMMValidationException(String field, int code) {
        this(field, code, null);
    }

    public SMMValidationException(String field, int code, String message) {
        super(message);
        this.field = field;
        this.code = code;
    }

    public SMMValidationException(ModelField field, int code, String message) {
        this(field.getFieldName(), code, message);
    }

    /** A failure with a message of its own (code 7, as the callers use for their own checks). */
    public static SMMValidationException produceSpecificError(String message, String field) {
        return new SMMValidationException(field, 7, message);
    }
}
