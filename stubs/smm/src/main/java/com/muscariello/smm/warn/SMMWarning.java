// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm.warn;

import com.muscariello.smm.SMMException;

/** A non-blocking remark about an object being handled. */
public class SMMWarning {
    private final String message;
    private final Object referred;

    public SMMWarning(String message, Object referred) throws SMMException {
        if (message == null)
            throw new SMMException("warning without message");
        this.message = message;
        this.referred = referred;
    }

    public String getMessage() {
        return message;
    }
}
