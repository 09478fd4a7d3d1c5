/*
 * Drives TimerStopService through EventBus. A posted TimerState.Start makes the service count down
 * on the main looper, update Config.timerState and post states back. The test moves the looper
 * clock forward second by second and checks the posted states, the foreground notification and the
 * final Config flags. JUnit builds a new instance per test, so each test gets a fresh service and
 * collector, and tearDown unregisters the collector and destroys the service.
 */
package com.wx.alarm.ontime.service

import android.os.Looper
import com.wx.alarm.ontime.ui.alarm.timer.bean.TimerState
import com.wx.alarm.ontime.ui.alarm.util.Config
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerStopServiceTest {

    /**
     * Keeps only Running, Paused and Finish. Other states, such as the Start the test posts
     * itself, are filtered out.
     */
    class Answers {
        val states = mutableListOf<TimerState>()

        @Subscribe
        fun onEvent(state: TimerState) {
            if (state is TimerState.Running || state is TimerState.Paused || state is TimerState.Finish) states.add(state)
        }
    }

    private val service = Robolectric.buildService(TimerStopService::class.java).create()
    private val answers = Answers().also { EventBus.getDefault().register(it) }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(answers)
        service.destroy()
    }

    /**
     * Moves the main looper clock forward, running each tick the service posted within that span.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun countdownTicksEachSecondAndReachesFinish() {
        EventBus.getDefault().post(TimerState.Start(2))
        // Start(2) takes effect at once, before any time passes.
        assertEquals(TimerState.Running(2), Config.timerState)
        idle(1)
        assertEquals(TimerState.Running(1), Config.timerState)
        // While counting down, the service has put up a foreground notification.
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        idle(1)
        assertEquals(listOf(TimerState.Running(2), TimerState.Running(1), TimerState.Finish), answers.states)
        assertEquals(TimerState.Finished, Config.timerState)
        assertTrue(Config.timerEnd)
        // Five more seconds bring no new state, so the countdown stopped at Finish.
        idle(5)
        assertEquals(3, answers.states.size)
    }
}
