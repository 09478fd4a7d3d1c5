/*
 * Robolectric tests of the feedback screen against a local HTTP server whose base URL reaches the
 * app through a system property. Each test starts a fresh server before and clears the property
 * and stops the server after. send() builds the screen, types the text and taps submit; the post
 * then runs off the main thread, so tests alternate sleeping, which gives that work time, with
 * idling the main looper, which delivers its callbacks, before they assert.
 */
package com.wx.alarm.ontime.ui.mine

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.gson.JsonParser
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ttapi.LOCAL_SERVER_PROPERTY
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.LocalServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTTTest {

    private lateinit var server: LocalServer

    @Before
    fun startServer() {
        server = LocalServer.start()
        // Set before any screen is built, so the app's requests go to this server.
        System.setProperty(LOCAL_SERVER_PROPERTY, server.baseUrl)
    }

    @After
    fun stopServer() {
        // Cleared so a later test does not pick up the URL of a stopped server.
        System.clearProperty(LOCAL_SERVER_PROPERTY)
        server.stop()
    }

    private fun send(text: String): FeedbackActivityTT {
        val activity = Robolectric.buildActivity(FeedbackActivityTT::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_feedback_content).setText(text)
        activity.findViewById<View>(R.id.tv_feedback_submit).performClick()
        return activity
    }

    /** Runs the main looper until the screen closes or 10 s have passed. */
    private fun waitUntilFinishing(activity: FeedbackActivityTT) {
        // The 10 s cap turns a post that never completes into a failed assert instead of a hung
        // test.
        val end = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            // Runs callbacks posted back from the network thread; the sleep between passes lets
            // that thread progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun typedFeedbackReachesTheServerAndClosesTheScreen() {
        // Leading and trailing spaces are sent on purpose; the server is expected to get the text
        // trimmed.
        val activity = send("  闹钟响得很准  ")
        waitUntilFinishing(activity)

        assertTrue(activity.isFinishing)
        assertEquals(1, server.feedbacks.size)
        val body = JsonParser.parseString(server.feedbacks[0]).asJsonObject
        assertEquals("闹钟响得很准", body["content"].asString)
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyMessageIsRefusedWithoutAPost() {
        val activity = send("   ")
        // Gives a post, if one were made, time to reach the server before the request list is
        // checked.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(activity.isFinishing)
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        // Checks every request the server saw, not only feedback posts.
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun aRefusedPostKeepsTheScreenOpen() {
        // The same data with a backend that answers every feedback with code 500.
        val data = JsonParser.parseString(File(LocalServer.DATA_FILE).readText()).asJsonObject
        data.add("feedback", JsonParser.parseString("""{"code":500,"message":"busy","data":null}"""))
        val file = File.createTempFile("ring-data", ".json").apply { writeText(data.toString()) }
        server.stop()
        server = LocalServer.start(file)
        // Set again because the restarted server may listen on a different base URL; server is
        // reassigned so stopServer stops the new one.
        System.setProperty(LOCAL_SERVER_PROPERTY, server.baseUrl)

        val activity = send("反馈")
        val end = System.currentTimeMillis() + 10_000
        // First waits until the post reaches the server, then idles about one second in 50 passes
        // of 20 ms so the refused answer is handled on the main thread before the asserts.
        while (server.feedbacks.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(1, server.feedbacks.size)
        assertFalse(activity.isFinishing)
        // The typed text stays in the box after the refusal.
        assertEquals("反馈", activity.findViewById<EditText>(R.id.et_feedback_content).text.toString())
        file.delete()
    }
}
