// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): a task that is
// already complete (made by Tasks.forResult); each listener added is called on the main looper,
// as the library's default executor does.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

public class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    Task() {
    }

    public boolean isSuccessful() {
        return true;
    }

    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull final OnCompleteListener<TResult> listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /**
     * The task has succeeded, so a failure listener is never called.
     */
    @NonNull
    public Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener) {
        return this;
    }
}
