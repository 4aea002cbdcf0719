// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A persisted column: named after the field unless map is set, NOT NULL unless nullable, defvalue is an SQL literal. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Field {
    FieldAttribute[] attributes() default {};

    boolean nullable() default false;

    String defvalue() default "";

    String map() default "";
}
