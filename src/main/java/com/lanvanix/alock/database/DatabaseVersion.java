/*
 * Tags an upgrade method with the schema version it migrates from, and is kept at runtime so
 * reflection can read it.
 */
package com.lanvanix.alock.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseVersion {
    int old() default -1;
}
