// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field holds the key of an externalObject; type tells what its deletion does to this row. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExternalReference {
    Class<?> externalObject();

    ExternalReferenceType type();
}
