/*
 * Shared do-nothing button listener, so Cancel simply closes the maximum boost dialog.
 */
package evbetra.app.speakerlouder90.activities

import android.content.DialogInterface

internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
