/*
 * Tests the connect flow of HomeActivity's connection tab, ConnectionViewModel and MainActivity
 * against a StandInCamera on the loopback command port, with CamWrapper's singleton in between.
 * Success is seen as a started MainViewController with the stream URL and a parameter-file request
 * reaching the camera. Failure is seen as a connected_fail toast and no started activity. The work
 * runs on background threads, so the tests poll with waitFor and settle the main looper. tearDown
 * disconnects the singleton and closes any camera, so the next test starts disconnected and finds
 * the port free.
 */
package com.renvofen.ui.home

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.renvofen.lton.R
import com.renvofen.ui.settle
import com.renvofen.ui.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandInCamera
import tortenia.com.GPCamDemo.MainActivity
import tortenia.com.GPCamDemo.MainViewController
import tortenia.com.GPCamLib.CamWrapper
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    private val streamUrl = "http://127.0.0.1:8080/?action=stream"
    /**
     * Tests that open a camera set this so tearDown can close it; it stays null otherwise.
     */
    private var camera: StandInCamera? = null

    @After
    fun tearDown() {
        CamWrapper.getComWrapperInstance().GPCamDisconnect()
        camera?.close()
    }

    /**
     * Polls until the activity has asked to start another activity. nextStartedActivity also takes
     * that intent off the queue.
     */
    private fun startedBy(activity: Activity): Intent = waitFor { shadowOf(activity).nextStartedActivity }

    private fun assertOpensLiveView(started: Intent) {
        assertEquals(MainViewController::class.java.name, started.component!!.className)
        assertEquals(streamUrl, started.getStringExtra("url"))
        // Building the live view from the very intent that was started checks that
        // MainViewController loads the URL it was given into its WebView.
        val live = Robolectric.buildActivity(MainViewController::class.java, started).setup().get()
        assertEquals(streamUrl, shadowOf(live.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun connectionTabConnectsToTheCameraAndOpensTheLiveView() {
        val camera = StandInCamera().also { camera = it }
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.btnConnectionView).performClick()
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.connecting), shadowOf(dialog as ProgressDialog).message)

        assertOpensLiveView(startedBy(activity))
        settle()
        // Once the live view has been started, the connecting dialog is gone.
        assertFalse(dialog.isShowing)
        // The request line arrives on the camera's reader thread, so it is awaited before the list
        // is compared.
        waitFor { camera.requests.firstOrNull() }
        assertEquals(listOf("GetParameterFile Menu.xml"), camera.requests)
        assertEquals(Environment.getExternalStorageDirectory().path + "/GoPlusCam", CamWrapper.getMediaPath())
    }

    @Test
    fun connectionTabWithoutACameraToastsAfterThePolls() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.btnConnectionView).performClick()
        val failed = activity.getString(R.string.connected_fail)
        // Failure comes only after the connect's polls give up, so the wait looks for this exact
        // toast text.
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == failed } }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(CamWrapper.STATUS_DISCONNECTED, CamWrapper.getComWrapperInstance().GPCamGetStatus())
    }

    @Test
    fun aStatusThatNeverReachesConnectedFailsOnTheMainThread() {
        val results = CopyOnWriteArrayList<Pair<Boolean, Thread>>()
        // Each result is stored with the thread it arrived on, so the test can check that it is
        // delivered on the main thread.
        ConnectionViewModel().apply { connectResult = { results += it to Thread.currentThread() } }.connect()
        val wrapper = CamWrapper.getComWrapperInstance()
        // No camera listens here. The wait only needs the connect to have begun, which shows as
        // any status other than disconnected.
        waitFor { wrapper.GPCamGetStatus().takeIf { it != CamWrapper.STATUS_DISCONNECTED } }
        // With its connection dropped the SDK reports 0 at every poll from here on.
        wrapper.GPCamDisconnect()
        waitFor { results.firstOrNull() }
        assertEquals(listOf(false to Looper.getMainLooper().thread), results)
    }

    @Test
    fun releaseDuringAConnectDropsTheResult() {
        camera = StandInCamera()
        val results = CopyOnWriteArrayList<Boolean>()
        val viewModel = ConnectionViewModel().apply { connectResult = { results += it } }
        viewModel.connect()
        waitFor { CamWrapper.getComWrapperInstance().GPCamGetStatus().takeIf { it == CamWrapper.STATUS_CONNECTED } }
        viewModel.release()
        // The sleep gives a pending result time to arrive, and settle then runs anything it
        // posted. The list must still be empty.
        Thread.sleep(1500)
        settle()
        assertEquals(emptyList<Boolean>(), results)
    }

    @Test
    fun mainActivityWithWifiOffOnlyToasts() {
        // With Wi-Fi off, MainActivity must not connect: it shows only the no_connect_dv_wifi
        // toast and no dialog.
        RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java).isWifiEnabled = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.btnConnectionView).performClick()
        assertEquals(activity.getString(R.string.no_connect_dv_wifi), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun mainActivityWithWifiOnConnectsAndOpensTheLiveView() {
        camera = StandInCamera()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.btnConnectionView).performClick()
        settle()
        assertEquals(activity.getString(R.string.connecting), shadowOf(ShadowDialog.getLatestDialog() as ProgressDialog).message)
        assertOpensLiveView(startedBy(activity))
    }

    @Test
    fun mainActivityTapDuringAnAutomaticRetryStartsNoSecondAttempt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val button = activity.findViewById<TextView>(R.id.btnConnectionView)
        button.performClick()
        settle()
        // The first attempt fails after its polls and posts the automatic retry.
        while (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(20)
        Thread.sleep(100)
        settle()
        val camera = StandInCamera().also { camera = it }
        button.performClick()
        assertEquals(MainViewController::class.java.name, startedBy(activity).component!!.className)
        // The pause leaves time for a second attempt to appear. No second live view may start, and
        // no second request may reach the camera.
        Thread.sleep(1000)
        settle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(listOf("GetParameterFile Menu.xml"), camera.requests)
    }
}
