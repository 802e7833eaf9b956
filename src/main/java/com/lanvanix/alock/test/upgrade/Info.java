/*
 * Runtime-retained field annotation carrying the display content of an upgrade dialog as resource
 * ids, an action string and a countdown, defaulting to -1 or an empty string.
 */
package com.lanvanix.alock.test.upgrade;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Info {

    int title() default -1;
    int message() default -1;

    int banner() default -1;
    int button() default -1;

    int bannerTitle() default -1;
    String buttonAction() default "";

    String buttonActionType() default "";

    int countDown() default -1;
}
