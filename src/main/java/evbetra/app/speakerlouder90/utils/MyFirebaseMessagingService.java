/*
 * Receives Firebase Cloud Messaging tokens and pushes and hands them to Intercom. Every new token
 * is registered with Intercom, and an incoming message is passed on only when Intercom recognises
 * it as its own.
 */
package evbetra.app.speakerlouder90.utils;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final IntercomPushClient intercomClient = new IntercomPushClient();

    @Override
    public void onNewToken(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        super.onNewToken(s);
        // Registers each refreshed token so that Intercom pushes keep reaching this device.
        this.intercomClient.sendTokenToIntercom(getApplication(), s);
        Log.d("tokenCheck--", "" + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intrinsics.checkNotNullParameter(remoteMessage, "remoteMessage");
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        Intrinsics.checkNotNullExpressionValue(data, "remoteMessage.data");
        // Messages that are not Intercom pushes get no handling beyond the base class.
        if (this.intercomClient.isIntercomPush(data)) {
            this.intercomClient.handlePush(getApplication(), data);
            Log.d("tokenCheck--", "" + data.toString());
        }
    }
}
