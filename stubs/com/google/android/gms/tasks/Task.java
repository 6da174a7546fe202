// Stand-in for Google Play services' Task: the result of an operation of the local
// Firebase stand-ins (no Play services / Firebase backend is available here).
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract boolean isSuccessful();

    public abstract TResult getResult();
}
