/*
 * Class-level runtime annotation giving parallel start and end time lists of test windows, plus
 * whether ABTest clears stored state.
 */
package com.lanvanix.alock.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TestInfo {
    String[] startTime();

    String[] endTime();

    boolean rebuild() default false;
}
