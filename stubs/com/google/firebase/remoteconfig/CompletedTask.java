// Stand-in helper for the Firebase Remote Config stand-in: an already finished Task
// (there is no Firebase server here, so every operation finishes at once); listeners
// are posted to the main looper as the real SDK delivers them asynchronously.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class CompletedTask<TResult> extends Task<TResult> {
    private final boolean successful;
    private final TResult result;
    private final String failure;

    private CompletedTask(boolean successful, TResult result, String failure) {
        this.successful = successful;
        this.result = result;
        this.failure = failure;
    }

    static <T> CompletedTask<T> success(T result) {
        return new CompletedTask<>(true, result, null);
    }

    static <T> CompletedTask<T> failure(String reason) {
        return new CompletedTask<>(false, null, reason);
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    @Override
    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public TResult getResult() {
        if (!successful) {
            throw new IllegalStateException("Task failed: " + failure);
        }
        return result;
    }
}
