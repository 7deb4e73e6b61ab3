/*
 * Helpers shared by the Robolectric tests. idle, settle and waitFor run the main looper, the last
 * two also letting wall-clock time pass for work on other threads. texts collects what views show,
 * and draw feeds a PatternLockView touch events. answerScan and answerPicker reply to a screen
 * started for a result, and opened builds one that was started. standIn and unreachable are
 * computed once per run, the first starting StandInServer with port 0 and reading the port it got.
 */
package com.elrotia.sampleauthenticator

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.andrognito.patternlockview.PatternLockView
import com.elrotia.sampleauthenticator.DataRepo.AppDatabase
import com.elrotia.sampleauthenticator.DataRepo.DataDAO
import java.awt.image.BufferedImage
import java.io.File
import java.net.ServerSocket
import javax.imageio.ImageIO
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** Runs the main looper until nothing is left to do now. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper for a while, so that work in the background can end. */
fun settle() = repeat(15) {
    // Fifteen rounds of idle and a 20 ms sleep, about 300 ms, let other threads post their
    // results, which the next idle then runs.
    idle()
    Thread.sleep(20)
}

/** Waits up to five seconds, running the main looper, until [done] holds. */
fun waitFor(done: () -> Boolean): Boolean {
    // The deadline is wall-clock time; on timeout it returns false rather than throwing, so the
    // caller must assert the result.
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** Every visible text under [root]. */
fun texts(root: View): List<String> = when {
    // A view that is not VISIBLE is dropped with all its children; TextView subclasses such as
    // buttons and edit fields give their text too.
    root.visibility != View.VISIBLE -> emptyList()
    root is TextView -> listOf(root.text.toString())
    root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    else -> emptyList()
}

/** Every visible text in the activity's window, snackbars included. */
fun texts(activity: Activity) = texts(activity.window.decorView)

/** Draws the dots with these ids (row by row, 0 to 8) by touch, as a finger would. */
fun PatternLockView.draw(vararg ids: Int) {
    val time = SystemClock.uptimeMillis()
    ids.forEachIndexed { i, id ->
        val x = (id % 3 + 0.5f) * width / 3
        val y = (id / 3 + 0.5f) * height / 3
        // With no ids nothing is dispatched at all.
        val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
        dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0))
        if (i == ids.size - 1) dispatchTouchEvent(MotionEvent.obtain(time, time + i + 1, MotionEvent.ACTION_UP, x, y, 0))
    }
}

/** Empties the accounts table of the app's database and returns its DAO. */
fun emptyDatabase(): DataDAO {
    // The database is opened with GlobalScope; populateDatabase runs inside runBlocking, so the
    // table is emptied before the DAO is returned.
    val dao = AppDatabase.getDatabase(RuntimeEnvironment.getApplication(), GlobalScope).transDao()
    runBlocking { AppDatabase.populateDatabase(dao) }
    return dao
}

/** Answers the screen that [activity] started for a result, as OK with [result]. */
private fun answerStarted(activity: Activity, result: Intent) {
    // Both queues are read: nextStartedActivityForResult gives the intent and its request code,
    // and reading nextStartedActivity too keeps the scan or picker intent from being seen later as
    // a screen that was opened.
    val started = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).nextStartedActivity
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
    idle()
}

/** Answers the QR scan that [activity] started with [contents], or with no content when it is null. */
fun answerScan(activity: Activity, contents: String?) =
    answerStarted(activity, Intent().putExtra("SCAN_RESULT", contents))

/** Opens the screen that [from] started last. */
fun <T : Activity> opened(from: Activity, screen: Class<T>): T =
    Robolectric.buildActivity(screen, shadowOf(from).nextStartedActivity).setup().get()

/** The address of the stand-in server, started once for all tests. */
val standIn: String by lazy { "http://127.0.0.1:" + StandInServer.start(0).address.port + "/" }

/** An address where no server listens: a port that was free a moment ago. */
val unreachable: String by lazy { "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/" }

/** A small picture file, as a picker hands one on. */
fun pictureFile(): File = File.createTempFile("picture", ".png").also {
    // A 40 by 30 RGB image, all black since nothing is drawn on it.
    ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it)
}

/** Answers the image picker that [activity] started with [file]. */
fun answerPicker(activity: Activity, file: File) = answerStarted(activity, Intent().setData(Uri.fromFile(file)))

/** The Dashboard's tile that shows [text]. */
fun tile(dashboard: Activity, text: String): View {
    val tiles = dashboard.findViewById<RecyclerView>(R.id.rv_dashboard)
    // Only tiles the RecyclerView has laid out are searched; first throws when none shows the
    // text.
    return (0 until tiles.childCount).map { tiles.getChildAt(it) }.first { text in texts(it) }
}

/** Gives the active network the internet, as a phone online has it. */
fun connect() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/** Each [invalid] QR says so and an empty scan says it was cancelled; none opens a screen. */
fun assertScansOpenNothing(scan: (String?) -> Activity, vararg invalid: String) {
    for (qr in invalid) {
        // Only the latest toast is checked, so each scan's toast is read before the next scan.
        assertNull(shadowOf(scan(qr)).nextStartedActivity)
        assertEquals("Scanned Results are Invalid", ShadowToast.getTextOfLatestToast())
    }
    assertNull(shadowOf(scan(null)).nextStartedActivity)
    assertEquals("Scan Cancelled", ShadowToast.getTextOfLatestToast())
}
