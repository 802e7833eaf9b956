/*
 * Runtime field annotation that ABTest reads on TestUser fields to decide which draw kind and
 * window position a group belongs to, and its draw weight.
 */
package com.lanvanix.alock.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TestUserModel {

    boolean isTestUser() default true;

    boolean isOverdueUser() default false;

    boolean isUpGradeUser() default false;

    int odds() default 1;

    int timePostion() default 0;
}
