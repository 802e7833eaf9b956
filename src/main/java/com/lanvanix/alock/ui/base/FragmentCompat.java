/*
 * Static helper that forwards to the given fragment's own three-argument startActivityForResult,
 * so the result comes back to that fragment's onActivityResult.
 */
package com.lanvanix.alock.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Support fragment with a static form of startActivityForResult that also takes launch options
 * (for example a scale-up transition bundle).
 */
public class FragmentCompat extends Fragment {

    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        fragment.startActivityForResult(intent, requestCode, options);
    }
}
