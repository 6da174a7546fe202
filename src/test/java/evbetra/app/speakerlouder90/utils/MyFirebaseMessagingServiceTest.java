/*
 * Checks which calls MyFirebaseMessagingService passes to the Intercom push client, read back from
 * log lines under the IntercomPushClient tag. A new token and a push whose receiver is
 * intercom_sdk each produce one line, and a push for another receiver produces none. So exactly
 * two lines are expected, in that order.
 */
package evbetra.app.speakerlouder90.utils;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import evbetra.app.speakerlouder90.AppTestBase;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /**
     * Each log message stands for one call the client received.
     */
    private static List<String> pushClientCalls() {
        return ShadowLog.getLogsForTag("IntercomPushClient").stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Builds a data-only message whose receiver field picks the handler; the message field is just
     * payload.
     */
    private static RemoteMessage push(String receiver) {
        Bundle data = new Bundle();
        data.putString("receiver", receiver);
        data.putString("message", "hello");
        return new RemoteMessage(data);
    }

    // Job 20: a new token and a support-chat push reach the Intercom push client; any other
    // push is not handed over.
    @Test
    public void tokenAndSupportChatPushReachPushClientOtherPushDoesNot() {
        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onNewToken("token-1");
        service.onMessageReceived(push("intercom_sdk"));
        service.onMessageReceived(push("other_sdk"));

        List<String> calls = pushClientCalls();
        assertEquals(2, calls.size());
        assertEquals("sendTokenToIntercom token-1", calls.get(0));
        // The expected text comes from a new message with the same fields, so it relies on that
        // data map printing the same way as the one logged.
        assertEquals("handlePush " + push("intercom_sdk").getData(), calls.get(1));
    }
}
