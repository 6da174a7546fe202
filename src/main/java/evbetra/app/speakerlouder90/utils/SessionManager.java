package evbetra.app.speakerlouder90.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper over one SharedPreferences file, "app_session" unless another name is given. Keys read
 * before anything writes them answer their first-run value from FIRST_RUN.
 */
public final class SessionManager {
    public static final SessionManager.Companion Companion = new SessionManager.Companion();
    // "100" lets the boost reach the top of its bar, "0" is "during active mode" and the remote
    // app list starts empty until the remote config callback stores it.
    private static final Map<String, String> FIRST_RUN = new HashMap<>();
    private final Context context;
    private final SharedPreferences prefs;

    static {
        FIRST_RUN.put("maximumBoost2", "100");
        FIRST_RUN.put("notification", "0");
        FIRST_RUN.put("remote_config_apps_list", "");
    }

    private SessionManager(Context context, String name) {
        this.context = context;
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final Context getContext() {
        return context;
    }

    public final boolean contains(String key) {
        return prefs.contains(key);
    }

    public final String getString(String key) {
        return prefs.getString(key, FIRST_RUN.get(key));
    }

    public final String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Mask 2 means no default was given, so the key's first-run value (or null) applies.
     */
    public static String getString$default(SessionManager manager, String key, String defaultValue, int mask, Object marker) {
        return (mask & 2) != 0 ? manager.getString(key) : manager.getString(key, defaultValue);
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public final boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean$default(SessionManager manager, String key, boolean defaultValue, int mask, Object marker) {
        return manager.getBoolean(key, (mask & 2) != 0 ? false : defaultValue);
    }

    public final void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public final int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public final int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static int getInt$default(SessionManager manager, String key, int defaultValue, int mask, Object marker) {
        return manager.getInt(key, (mask & 2) != 0 ? 0 : defaultValue);
    }

    public final void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public final <T> ArrayList<T> getList(String key, Class<T> itemClass) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, itemClass).getType());
    }

    public final <T> void putList(String key, List<T> list) {
        prefs.edit().putString(key, new Gson().toJson(list)).apply();
    }

    public static SessionManager getInstance(Context context, String name) {
        return new SessionManager(context, name);
    }

    public static SessionManager getInstance(Context context) {
        return getInstance(context, "app_session");
    }

    public static final class Companion {
        private Companion() {
        }

        public final SessionManager getInstance(Context context, String name) {
            return SessionManager.getInstance(context, name);
        }

        public final SessionManager getInstance(Context context) {
            return SessionManager.getInstance(context);
        }

        /**
         * Mask 2 means the file name was not given and defaults to "app_session".
         */
        public static SessionManager getInstance$default(Companion companion, Context context, String name, int mask, Object marker) {
            return (mask & 2) != 0 ? companion.getInstance(context) : companion.getInstance(context, name);
        }
    }
}
