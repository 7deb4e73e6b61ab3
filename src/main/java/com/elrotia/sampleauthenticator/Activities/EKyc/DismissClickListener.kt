/*
 * Shared dialog button listener whose only action is closing its own dialog.
 */
package com.elrotia.sampleauthenticator.Activities.EKyc

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
