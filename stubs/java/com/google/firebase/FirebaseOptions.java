// Stand-in for Firebase (com.google.firebase.FirebaseOptions): the app's Firebase options; the
// stand-in needs none of them.
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {

    private FirebaseOptions() {
    }

    public static FirebaseOptions fromResource(Context context) {
        return new FirebaseOptions();
    }
}
