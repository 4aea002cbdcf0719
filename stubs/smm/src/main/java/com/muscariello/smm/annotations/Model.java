// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a persisted model; map is the table name, name a readable name used in messages. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Model {
    String map();

    String name() default "";
}
