/*
 * Holds a permission check that callers reach through the companion object.
 */
package com.elrotia.sampleauthenticator.Utilities

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

class UtilsImage {
    /**
     * An empty permissions list gives true, since all() over no elements holds.
     */
    companion object {
        //Returns true when every given permission is granted
        fun hasPermissions(context: Context, vararg permissions: String): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }
}
