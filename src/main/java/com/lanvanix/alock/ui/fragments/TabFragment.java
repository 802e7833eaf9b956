package com.lanvanix.alock.ui.fragments;

/**
 * Base of the pages of the main screen's tabs (apps, photos, videos).
 */
public class TabFragment extends BaseFragment {
}
