package com.wx.alarm.ontime.ui.alarm.schedule

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.wx.alarm.ontime.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Drives the schedule screens the way a user does: taps, the screens they start, their dialogs. */
object ScheduleTestKit {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val started = ArrayList<ActivityController<*>>()

    fun grantStorage() = shadowOf(app).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    )

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { started.add(it); idle() }

    /** The screen that `from` started last, shown. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return launch(cls, intent).get()
    }

    /** Taps id on form, makes a choice on the screen it starts, saves it and hands the result back. */
    fun <T : Activity> settle(form: Activity, id: Int, cls: Class<T>, save: Int = R.id.tv_right_title, choose: (T) -> Unit) {
        tap(form, id)
        val request = shadowOf(form).nextStartedActivityForResult
        val screen = launch(cls, request.intent).get()
        choose(screen)
        if (save != 0) tap(screen, save)
        shadowOf(form).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    fun tap(view: View) {
        view.performClick()
        idle()
    }

    fun tap(activity: Activity, id: Int) = tap(activity.findViewById<View>(id))

    fun tap(dialog: Dialog, id: Int) = tap(dialog.findViewById<View>(id))

    /** A finger on a box: its listeners see it pressed. */
    fun touch(box: CompoundButton) {
        box.isPressed = true
        tap(box)
        box.isPressed = false
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Every text shown under the view. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Closes the screens the test opened, so none stays registered on EventBus. */
    fun finishAll() {
        for (controller in started) {
            val state = (controller.get() as LifecycleOwner).lifecycle.currentState
            if (state == Lifecycle.State.RESUMED) controller.pause()
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
            if (state != Lifecycle.State.DESTROYED) controller.destroy()
        }
        started.clear()
    }
}
