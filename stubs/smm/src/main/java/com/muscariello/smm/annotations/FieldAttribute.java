// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm.annotations;

public enum FieldAttribute {
    PRIMARY_KEY, UNIQUE
}
