/*
 * Wraps a ProgressDialog in a DialogFragment; the subclass below gets the same message and setting
 * and differs only in its type.
 */
package com.elrotia.sampleauthenticator.Activities.Authentication

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * A loading dialog the user cannot cancel; the screen that shows it dismisses it.
 */
open class LoadingFragment : DialogFragment() {
    /**
     * Set in init so every instance, LoadingFragment1 included, ignores the back key and taps
     * outside the dialog.
     */
    init {
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        ProgressDialog(requireContext()).apply { setMessage("Please wait...") }
}

/**
 * A second loading dialog, so that a check can run while an upload's dialog is up.
 */
class LoadingFragment1 : LoadingFragment()
