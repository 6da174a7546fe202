// Stand-in for Firebase's FirebaseApp: there is no Firebase project configuration here;
// it only keeps the application Context handed over by FirebaseInitProvider so the
// other Firebase stand-ins can read the app's resources. If the provider has not run
// (Robolectric creates manifest providers lazily), the process's current Application
// is used instead; a new Application (a new Robolectric test) replaces a stale one.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static final String TAG = "FirebaseApp";
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.applicationContext != appContext) {
            instance = new FirebaseApp(appContext);
            Log.i(TAG, "initializeApp");
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        Context current = currentApplication();
        if (current != null && (instance == null || instance.applicationContext != current)) {
            return initializeApp(current);
        }
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized (FirebaseInitProvider missing from the manifest?)");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
