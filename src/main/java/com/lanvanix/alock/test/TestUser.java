/*
 * Names the A/B test groups as string constants. The TestUserModel flags on each field, not the
 * field names, decide which role ABTest gives it; A and B use the annotation's default values.
 */
package com.lanvanix.alock.test;

/**
 * A/B 测试用户.
 * <p>
 * ABTest draws the user name from these fields by reflection: test users (isTestUser) of the
 * matched TestInfo window, the overdue user when no window matches, the upgrade user for
 * upgrades. "a" gates the floating-window ad (FloatingWindowAdManager).
 */
public class TestUser {

    @TestUserModel
    public static final String A = "a";

    @TestUserModel
    public static final String B = "b";

    @TestUserModel(isTestUser = false, isOverdueUser = true)
    public static final String OVERDUE = "overdue";

    @TestUserModel(isTestUser = false, isUpGradeUser = true)
    public static final String UPGRADE = "upgrade";
}
