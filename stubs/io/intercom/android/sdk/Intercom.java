// Stand-in for Intercom's client: there is no Intercom server here, so the state
// (keys, user registration, listeners) is kept in memory and each call is logged;
// nothing is ever unread. Initializing from a new Application (e.g. the next
// Robolectric test) starts from a clean state.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Intercom {
    private static final String TAG = "Intercom";
    private static final Intercom INSTANCE = new Intercom();

    private final List<UnreadConversationCountListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private String apiKey;
    private String appId;
    private boolean userRegistered;

    private Intercom() {
    }

    public static void initialize(Application application, String apiKey, String appId) {
        if (INSTANCE.application != application) {
            INSTANCE.listeners.clear();
            INSTANCE.userRegistered = false;
        }
        INSTANCE.application = application;
        INSTANCE.apiKey = apiKey;
        INSTANCE.appId = appId;
        Log.i(TAG, "initialize appId=" + appId);
    }

    public static Intercom client() {
        if (INSTANCE.application == null) {
            Log.i(TAG, "client() called before initialize");
        }
        return INSTANCE;
    }

    public void registerUnidentifiedUser() {
        userRegistered = true;
        Log.i(TAG, "registerUnidentifiedUser");
    }

    public void displayConversationsList() {
        Log.i(TAG, "displayConversationsList");
    }

    public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        Log.i(TAG, "addUnreadConversationCountListener (" + listeners.size() + " registered)");
    }

    public void removeUnreadConversationCountListener(UnreadConversationCountListener listener) {
        listeners.remove(listener);
        Log.i(TAG, "removeUnreadConversationCountListener (" + listeners.size() + " registered)");
    }

    public void handlePushMessage() {
        Log.i(TAG, "handlePushMessage");
    }

    public int getUnreadConversationCount() {
        return 0;
    }
}
