/*
 * Shared click listener for the contact support row that opens the Intercom conversations list.
 */
package evbetra.app.speakerlouder90.activities

import android.view.View

import io.intercom.android.sdk.Intercom

internal object ConversationsClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        Intercom.client().displayConversationsList()
    }
}
