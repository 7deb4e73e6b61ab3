/*
 * Second step of pattern setup: the user redraws the pattern, and the button compares it with the
 * one FragmentOne passed in the arguments. On a non-empty match the pattern string is saved to
 * private shared preferences under "Name" and LoginActivity is started. Otherwise a mismatch
 * message is left on SetUpPatternActivity and the back stack is popped. FragmentOne then shows
 * that message on resume, so the user can start over.
 */
package com.elrotia.sampleauthenticator.Activities.PatternLockSetting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.elrotia.sampleauthenticator.Activities.Authentication.LoginActivity
import com.elrotia.sampleauthenticator.R

class FragmentTwo : Fragment() {
    lateinit var mPatternLockView: PatternLockView
    /**
     * Pattern from FragmentOne's arguments; it can be empty if the button there was pressed before
     * anything was drawn.
     */
    var firstPattern = ""

    var confirmPattern = ""
    private val mPatternLockViewListener: PatternLockViewListener = object : PatternLockViewListener {
        override fun onStarted() {
            Log.d(javaClass.name, "Pattern drawing started")
        }

        override fun onProgress(progressPattern: List<PatternLockView.Dot>) {
            Log.d(javaClass.name, "Pattern progress")
        }

        override fun onComplete(pattern: List<PatternLockView.Dot>) {
            confirmPattern = PatternLockUtils.patternToString(mPatternLockView, pattern)

            Log.d(javaClass.name, "Pattern complete")
        }

        override fun onCleared() {
            Log.d(javaClass.name, "Pattern has been cleared")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // FragmentOne must set arguments before this runs, or the !! throws; toString() turns a
        // missing key into the text "null".
        firstPattern = this.arguments!!.getString("Pattern").toString()
        mPatternLockView = view.findViewById(R.id.pattern_lock_view)
        mPatternLockView.addPatternLockListener(mPatternLockViewListener)
        // The prompt text is changed so the user can tell this confirmation step from the first
        // drawing.
        requireView().findViewById<TextView>(R.id.text).setText("ReEnter to Confirm the Pattern")
        requireView().findViewById<Button>(R.id.button).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // The isNotEmpty check stops two empty patterns from counting as a match. For
                // example, first "012" with confirm "012" saves, while confirm "0124" is rejected.
                if (confirmPattern.isNotEmpty() && firstPattern.equals(confirmPattern)){
                    val sharedPreferences = activity!!.getSharedPreferences("MyPREFERENCES",
                        Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putString("Name", confirmPattern)
                    // apply() writes asynchronously, so LoginActivity starts without waiting for
                    // the write to finish.
                    editor.apply()
                    startActivity(Intent(activity as Context, LoginActivity::class.java))

                }
                else{
                    (activity as SetUpPatternActivity).fragmentTransactionMessage = "Pattern dosent match. Try Again"
                    // Popping returns to FragmentOne, whose onResume shows the message set just
                    // above.
                    fragmentManager!!.popBackStack()

                }


            }



        })

    }

    override fun onResume() {
        super.onResume()



    }
}
