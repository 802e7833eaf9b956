// Stand-in for Firebase (com.google.firebase.FirebaseApp): the default app, holding the
// application context. Like the library's start-up provider, getInstance sets it up from the
// running application when initializeApp has not been called.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sDefault;

    private final Context mApplicationContext;

    private FirebaseApp(Context context) {
        mApplicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (sDefault == null) {
            sDefault = new FirebaseApp(context);
        }
        return sDefault;
    }

    /**
     * Throws IllegalStateException, as the library does, when no application is running yet.
     */
    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            Context application = null;
            try {
                application = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception ignored) {
            }
            if (application == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
            }
            sDefault = new FirebaseApp(application);
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
