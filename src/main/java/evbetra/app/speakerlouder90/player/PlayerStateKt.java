/*
 * Links AdvanceBoostFragment to another app's active media session through this app's
 * NotificationListener component. connectMediaSession records the listener's ComponentName and
 * checks through isListenerEnabled that the system lists it. It then asks MainActivity's
 * MediaSessionManager for the active sessions and adopts the first one, registering the fragment's
 * callback and keeping its transport controls before calling success. Without a context nothing
 * happens, and with no active session success is not called.
 */
package evbetra.app.speakerlouder90.player;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.advanceboost.AdvanceBoostFragment;
import evbetra.app.speakerlouder90.service.NotificationListener;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Media session connection and notification-listener status checks.
 */
public final class PlayerStateKt {

    public static final void connectMediaSession(final AdvanceBoostFragment fragment, Function0<Unit> success) {
        Context context = fragment.getContext();
        if (context != null) {
            // This is set before the session query because getActiveSessions is given this
            // component name.
            fragment.setComponentName(new ComponentName(context, NotificationListener.class));
            if (isListenerEnabled(fragment)) {
                FragmentActivity activity = fragment.getActivity();
                boolean isMain = activity instanceof MainActivity;
                MainActivity mainActivity = (MainActivity) (!isMain ? null : activity);
                // Throws if the hosting activity is not a MainActivity, since the session manager
                // is only reached through it.
                Intrinsics.checkNotNull(mainActivity);
                List<MediaController> activeSessions = mainActivity.getMediaSessionManager().getActiveSessions(fragment.getComponentName());
                int size = activeSessions.size();
                if (size > 0) {
                    fragment.setMediaController(activeSessions.get(0));
                    MediaController controller = fragment.getMediaController();
                    if (controller != null) {
                        controller.registerCallback(fragment.getMediaCallback());
                    }

                    MediaController currentController = fragment.getMediaController();
                    fragment.setTransportControls(currentController != null ? currentController.getTransportControls() : null);
                    success.invoke();
                }
            } else {
                onListenerDisabled(fragment);
            }
        }

    }

    // True when this app's notification listener is among the enabled ones.
    private static final boolean isListenerEnabled(AdvanceBoostFragment fragment) {
        Context context = fragment.getContext();
        String packageName = context != null ? context.getPackageName() : null;
        Context resolverContext = fragment.getContext();
        String flat = Settings.Secure.getString(resolverContext != null ? resolverContext.getContentResolver() : null,
                "enabled_notification_listeners");
        // A null or empty setting means no listener is enabled, so the result is false.
        if (!TextUtils.isEmpty(flat)) {
            // The setting is a colon-separated list of flattened component names; e.g.
            // pkg.one/pkg.one.Svc:pkg.two/pkg.two.Other yields two entries. Any entry whose
            // package equals this app's package counts, whatever its class.
            for (String entry : StringsKt.split(flat, new String[]{":"}, false, 0)) {
                ComponentName componentName = ComponentName.unflattenFromString(entry);
                if (componentName != null && TextUtils.equals(packageName, componentName.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    private static final void onListenerDisabled(AdvanceBoostFragment fragment) {
    }
}
