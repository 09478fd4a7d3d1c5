/*
 * Runs the app once under Robolectric to see its first screen. It starts LocalServer and points
 * the app at it through LOCAL_SERVER_PROPERTY. It then builds whichever activity the manifest
 * marks as launcher and runs the work the main looper has posted. Finally it prints each visible
 * non-blank text, renders the whole window at 1080 by 2160 into a PNG, and stops the server.
 */
package com.wx.alarm.ontime

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.wx.alarm.ontime.ttapi.LOCAL_SERVER_PROPERTY
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.LocalServer
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): starts the local stand-in server, launches the manifest's launcher
 * activity, prints the texts on the screen and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = LocalServer.start()
        System.setProperty(LOCAL_SERVER_PROPERTY, server.baseUrl)
        val context = RuntimeEnvironment.getApplication()
        // The launcher intent names the activity class, which is loaded by name, so the run needs
        // no fixed screen class.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, Intent(launch)).setup().get()
        // Runs work posted during creation, so texts set after the first frame are printed too.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName} (server ${server.baseUrl})")
        printTexts(root)

        // The decor view is measured and laid out by hand at a fixed phone size, because nothing
        // attaches it to a real display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2160)
        val bitmap = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start.png")
        png.parentFile.mkdirs()
        // For PNG output the quality argument has no effect, since the format is lossless.
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen picture: ${png.absolutePath}")
        server.stop()
    }

    private fun printTexts(view: View) {
        // A hidden view hides its whole subtree, so the walk stops there. Otherwise it goes depth
        // first, in child order.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
