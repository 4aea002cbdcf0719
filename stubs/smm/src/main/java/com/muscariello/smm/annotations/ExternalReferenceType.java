// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm.annotations;

public enum ExternalReferenceType {
    BLOCK_DELETION, CASCADE_DELETION
}
