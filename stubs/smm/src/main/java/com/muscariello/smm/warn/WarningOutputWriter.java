// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm.warn;

/** Receives the warnings a DAO puts out. */
public interface WarningOutputWriter {
    void putWarning(SMMWarning warning);
}
