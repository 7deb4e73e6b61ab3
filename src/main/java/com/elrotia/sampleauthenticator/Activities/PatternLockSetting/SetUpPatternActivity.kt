/*
 * Hosts the pattern setup flow: it loads FragmentOne into the container and holds a one-shot
 * message that FragmentTwo sets and FragmentOne shows and then clears.
 */
package com.elrotia.sampleauthenticator.Activities.PatternLockSetting

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elrotia.sampleauthenticator.PatternModule.ConnectPatternView
import com.elrotia.sampleauthenticator.R

class SetUpPatternActivity : AppCompatActivity() {

    lateinit var view: ConnectPatternView
    /**
     * Starts empty and becomes null after a reset; FragmentOne's isNullOrEmpty check treats both
     * as no message.
     */
    public var fragmentTransactionMessage:String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_steup)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.beneficiary_framelout, FragmentOne())
        transaction.commit()


    }

    public fun resetFragmentTransactionMessage() {
        this.fragmentTransactionMessage = null
    }

}
