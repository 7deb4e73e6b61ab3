/*
 * First step of pattern setup: the user draws a pattern here, and the button passes it to
 * FragmentTwo in a Bundle under the key "Pattern". Each completed drawing overwrites pdata, so the
 * last pattern drawn wins. If nothing was drawn, an empty string is passed. The replace is added
 * to the back stack so FragmentTwo can pop back here on a mismatch. When this fragment resumes, it
 * shows and then clears any message SetUpPatternActivity holds.
 */
package com.elrotia.sampleauthenticator.Activities.PatternLockSetting

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.google.android.material.snackbar.Snackbar
import com.elrotia.sampleauthenticator.PatternModule.ConnectPatternView
import com.elrotia.sampleauthenticator.R

class FragmentOne : Fragment() {
    lateinit var mPatternLockView: PatternLockView
    lateinit var view1: ConnectPatternView
    /**
     * String form of the last completed pattern from PatternLockUtils; it stays empty until
     * onComplete fires.
     */
    var pdata =""
    private val mPatternLockViewListener: PatternLockViewListener =
        object : PatternLockViewListener {
            override fun onStarted() {
                Log.d(javaClass.name, "Pattern drawing started")
            }

            override fun onProgress(progressPattern: List<PatternLockView.Dot>) {
                Log.d(javaClass.name, "Pattern progress")
            }

            override fun onComplete(pattern: List<PatternLockView.Dot>) {
                pdata = PatternLockUtils.patternToString(mPatternLockView,pattern)
                }

        override fun onCleared() {
                Log.d(javaClass.name, "Pattern has been cleared")
            }
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPatternLockView = view.findViewById(R.id.pattern_lock_view)
        // The listener is attached only after the lateinit view is assigned, because onComplete
        // reads mPatternLockView to convert the dots.
        mPatternLockView.addPatternLockListener(mPatternLockViewListener)

        requireView().findViewById<Button>(R.id.button).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val transaction = fragmentManager!!.beginTransaction()
                val two = FragmentTwo()
                val bundle = Bundle()
                bundle.putString("Pattern", pdata)
                two.arguments = bundle
                // Replacing in the activity's container swaps this fragment out, while
                // addToBackStack keeps it so popBackStack in FragmentTwo returns here.
                transaction.replace(R.id.beneficiary_framelout,two)
                transaction.addToBackStack(null)
                transaction.commit()


            }


        })

        }

    override fun onResume() {
        super.onResume()

        // A mismatch message set by FragmentTwo just before it pops the back stack is read here
        // when this fragment comes back. Resetting it to null afterwards keeps it from showing
        // again on later resumes.
        val message = (activity as SetUpPatternActivity).fragmentTransactionMessage

        if( !message.isNullOrEmpty()){
            Snackbar.make(requireView().findViewById<RelativeLayout>(R.id.mainLayout), message, Snackbar.LENGTH_SHORT).show()
            (activity as SetUpPatternActivity).resetFragmentTransactionMessage()
        }
    }

}
