/*
 * Runs the login screen: it reuses the fragment_one layout, hides its button, shows a prompt and
 * listens on the pattern view. When a drawing completes, the listener turns it into a string,
 * shows the loading dialog and compares it with the pattern stored under "Name" in the private
 * "MyPREFERENCES" file. A match opens Dashboard and finishes this activity. A mismatch dismisses
 * the dialog and shows a short snackbar, so the user stays here to try again.
 */
package com.elrotia.sampleauthenticator.Activities.Authentication

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.google.android.material.snackbar.Snackbar
import com.elrotia.sampleauthenticator.Activities.DashBoard.Dashboard
import com.elrotia.sampleauthenticator.PatternModule.ConnectPatternView
import com.elrotia.sampleauthenticator.R

class LoginActivity : AppCompatActivity() {
    /**
     * Holds the last completed pattern as a string; it starts empty and is overwritten on every
     * completed drawing.
     */
    var pdata = ""
    /**
     * Created in onCreate before the listener is attached, so onComplete can show and dismiss it.
     */
    lateinit var lf: LoadingFragment
    lateinit var mPatternLockView: PatternLockView
    lateinit var view1: ConnectPatternView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_one)
        lf = LoadingFragment()
        val button = findViewById<Button>(R.id.button)
        button.visibility = View.GONE
        findViewById<TextView>(R.id.text).text = "Please enter the pattern to Login"
        mPatternLockView = findViewById(R.id.pattern_lock_view)
        // The listener property is initialized when the activity is constructed, so it already
        // exists here even though it is declared below.
        mPatternLockView.addPatternLockListener(mPatternLockViewListener)
    }

    private val mPatternLockViewListener: PatternLockViewListener =
        object : PatternLockViewListener {
            override fun onStarted() {
                Log.d(javaClass.name, "Pattern drawing started")
            }

            override fun onProgress(progressPattern: List<PatternLockView.Dot?>) {
                Log.d(javaClass.name,
                    "Pattern progress: " +
                            PatternLockUtils.patternToString(mPatternLockView, progressPattern))
            }

            override fun onComplete(pattern: List<PatternLockView.Dot?>) {
                pdata = PatternLockUtils.patternToString(mPatternLockView, pattern)
                lf.show(supportFragmentManager, "Login Dailog")
                val settings: SharedPreferences =
                    getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE)
                // This is the same file and key that the splash screen checks; a missing key
                // yields the empty default.
                val storedPattern = settings.getString("Name", "")
                // Only compare when a pattern has been stored
                if (!storedPattern.isNullOrEmpty()) {
                    if (pdata.equals(storedPattern)) {
                        lf.dismiss()
                        startActivity(Intent(this@LoginActivity, Dashboard::class.java))
                        // Finishing removes login from the back stack, so Back from Dashboard does
                        // not return here.
                        finish()

                    } else {
                        lf.dismiss()
                        val snackbar: Snackbar =
                            Snackbar.make(findViewById<RelativeLayout>(R.id.mainLayout),
                                "Pattern dosent match. Try Again.",
                                Snackbar.LENGTH_SHORT)
                        snackbar.show()
                    }
                }
            }

            override fun onCleared() {
                Log.d(javaClass.name, "Pattern has been cleared")
            }
        }
}
