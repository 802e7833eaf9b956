/*
 * Reuses LockerHelperActivity's behaviour unchanged under its own activity class.
 */
package com.lanvanix.alock.ui.activities;

public class LockerMainHelperActivity extends LockerHelperActivity{
}
