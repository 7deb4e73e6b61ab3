/*
 * Shows a full-screen splash image, then routes by whether a pattern is saved under "Name" in
 * "MyPREFERENCES". After the delay it opens LoginActivity if a pattern exists and
 * SetUpPatternActivity otherwise, and it finishes itself either way.
 */
package com.elrotia.sampleauthenticator.Activities.Authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.elrotia.sampleauthenticator.Activities.PatternLockSetting.SetUpPatternActivity
import com.elrotia.sampleauthenticator.R

class SplashScreenActivity : AppCompatActivity() {
    /**
     * Delay in milliseconds before navigating, converted to Long for postDelayed.
     */
    private val SPLASH_TIME_OUT = 3000

    internal var pattern: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_splash)

        val imageView = findViewById<ImageView>(R.id.imageView)
        Glide.with(this).load(R.drawable.ic_splash_screen).into(imageView)
        val settings = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE)
        // An absent key returns the empty default, which sends the user to setup.
        pattern = settings.getString("Name", "")
        // A stored pattern means the user goes to login, otherwise to pattern setup
        if (pattern != null && pattern != "") {
            // A Handler built here posts to the main thread's looper, so the Runnable runs on the
            // UI thread.
            Handler().postDelayed(Runnable {
                val i = Intent(this@SplashScreenActivity, LoginActivity::class.java)
                startActivity(i)
                finish()
            }, SPLASH_TIME_OUT.toLong())
        } else {
            Handler().postDelayed(Runnable {
                val i = Intent(this@SplashScreenActivity, SetUpPatternActivity::class.java)
                startActivity(i)
                finish()
            }, SPLASH_TIME_OUT.toLong())
        }
    }
}
