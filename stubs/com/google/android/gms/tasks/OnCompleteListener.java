// Stand-in for Google Play services' OnCompleteListener: callback for the local Task
// stand-in (no Play services / Firebase backend is available here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
