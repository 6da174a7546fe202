// Stand-in for Intercom's UnreadConversationCountListener: there is no Intercom server
// here; the local Intercom stand-in keeps these listeners in memory.
package io.intercom.android.sdk;

public interface UnreadConversationCountListener {
    void onCountUpdate(int count);
}
