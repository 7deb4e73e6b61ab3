/*
 * Kotlin extension helpers that commit fragment transactions and read or write the text inside a
 * TextInputLayout.
 */
package com.elrotia.sampleauthenticator.Utilities

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.textfield.TextInputLayout

//Adds the  given fragment to the Screen

fun FragmentManager.addFragment(func: FragmentTransaction.() -> FragmentTransaction) {
    // The lambda configures the transaction and must return it, as in { add(id, f) }, before the
    // commit.
    beginTransaction().func().commit()
}

fun FragmentManager.addFragmentwithStack(
    name: String?,
    func: FragmentTransaction.() -> FragmentTransaction
) {
    beginTransaction().func().addToBackStack(name).commit()
}


fun Fragment.replaceFragmentWithAnim(fragment: Fragment, containerId: Int) {
    // Does nothing when the fragment has no host activity.
    activity?.supportFragmentManager?.let {
        with(it.beginTransaction()) {
            addToBackStack(fragment::class.java.name)
            replace(containerId, fragment)
            commit()
        }
    }

}


fun TextInputLayout.getText(): String {
    // With no EditText attached, the null result is turned into the text "null" by toString.
    return this.editText?.text.toString()
}

fun TextInputLayout.setText(text: String?) {
    text?.let { this.editText?.setText(it) }
}
