// Stand-in for Intercom's push client: there is no Intercom server here, so the push
// token is kept in memory and pushes are only recognised and logged.
package io.intercom.android.sdk.push;

import android.app.Application;
import android.util.Log;
import java.util.Map;

public class IntercomPushClient {
    private static final String TAG = "IntercomPushClient";
    private static String token;

    public IntercomPushClient() {
    }

    public void sendTokenToIntercom(Application application, String token) {
        IntercomPushClient.token = token;
        Log.i(TAG, "sendTokenToIntercom " + token);
    }

    public boolean isIntercomPush(Map<String, String> data) {
        return data != null && "intercom_sdk".equals(data.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> data) {
        Log.i(TAG, "handlePush " + data);
    }
}
