/*
 * Runtime-retained field annotation describing which users an entry targets by type,
 * identification, country and language; UpGradeDataManager reads it by reflection and skips
 * entries whose isValid is false.
 */
package com.lanvanix.alock.test.upgrade;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Reason {

    enum UserType {
        NONE, NEW, ALL, UPGRADE
    }

    enum UserIdentification {
        PRIMARY, GENERAL, VIP, TEST, ALL, NONE
    }

    UserType type() default UserType.ALL;

    UserIdentification identification() default UserIdentification.ALL;

    String country() default "";
    String language() default "";

    boolean isValid() default true;
}
