/*
 * LiveData that hands each value to one observer at most once: setValue raises a pending flag and
 * the wrapping observer clears it atomically before forwarding.
 */
package com.elrotia.sampleauthenticator.EKYCNetwork

import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

class SingleEvent<T : Any> : MutableLiveData<T>() {

    companion object {
        var TAG = "SingleEvent"
            private set
    }

    private val mPending: AtomicBoolean = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // The first wrapper to run clears the flag, so other observers, and any that register
        // after delivery, receive nothing.
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }
        // only forward a value once per setValue call
        super.observe(owner, Observer<T> { t: T ->
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
        )
    }

    override fun setValue(value: T?) {
        mPending.set(true)
        super.setValue(value)
    }

}
