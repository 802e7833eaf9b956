/*
 * Base fragment whose only hook is onHandleBackPressed; subclasses override it to keep a back
 * press, and BaseActivity stops at the first one that returns true.
 */
package com.lanvanix.alock.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the content fragments. The host activity offers each back press to its visible
 * fragments first (see ui.base.BaseActivity and MainActivity).
 */
public class BaseFragment extends Fragment {

    /**
     * @return true when the fragment consumed the back press; the default leaves it to the host
     */
    public boolean onHandleBackPressed() {
        return false;
    }
}
