/*
 * Robolectric tests of the main screen's drawer menu and the screens behind it: alarm style, data
 * and account removal, about, contact, help notes, the usage animation, the browser launcher and
 * the settings shortcut. start() builds an activity through setup and idles, so posted work has
 * run before asserts. tapDrawerRow lays the menu out by hand, taps a row and returns the intent it
 * started, or null when the row opens a dialog. Several tests set up or check state directly
 * through Config, AlarmClockUtils and AgreementSettings rather than through the screens.
 */
package com.wx.alarm.ontime.ui.mine

import android.app.AlarmManager
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.DeleteDialogTT
import com.wx.alarm.ontime.dialog.DeleteUserDialogTT
import com.wx.alarm.ontime.dialog.TTEarphoneModeDialog
import com.wx.alarm.ontime.ui.MainActivityZs
import com.wx.alarm.ontime.ui.alarm.ring.CoolRingActivityTT
import com.wx.alarm.ontime.ui.alarm.util.AlarmClockUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.home.EmptyActivity
import com.wx.alarm.ontime.ui.web.WebActivityTT
import app.agreement.AgreementSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MineScreensTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup runs the activity up to resumed; a null intent builds it with a default one.
     */
    private inline fun <reified T : android.app.Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }

    private fun click(dialog: Dialog, id: Int) = dialog.findViewById<View>(id).performClick()

    /** Taps drawer row [position] in the main screen and returns what it started. */
    private fun tapDrawerRow(main: MainActivityZs, position: Int): Intent? {
        val menu = main.findViewById<RecyclerView>(R.id.rcv_menu)
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 600, 2000)
        menu.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun eachDrawerRowOpensItsJob() {
        val main = start<MainActivityZs>()
        val menu = main.findViewById<RecyclerView>(R.id.rcv_menu)
        // Eight rows: seven open screens, mapped below, and row 2 opens a dialog instead.
        assertEquals(8, menu.adapter!!.itemCount)
        val opened = mapOf(0 to AlarmStyleActivityTT::class.java, 1 to ProtectActivityTT::class.java,
            3 to CoolRingActivityTT::class.java, 4 to FeedbackActivityTT::class.java,
            5 to WebActivityTT::class.java, 6 to WebActivityTT::class.java, 7 to AboutUsActivityTT::class.java)
        for ((row, screen) in opened) {
            assertEquals(screen.name, tapDrawerRow(main, row)!!.component!!.className)
        }
        // Row 2 starts nothing; it shows the earphone-mode dialog.
        assertNull(tapDrawerRow(main, 2))
        assertTrue(ShadowDialog.getLatestDialog() is TTEarphoneModeDialog)
    }

    @Test
    fun privacyPolicyAndUserAgreementShowTheirShippedTexts() {
        val main = start<MainActivityZs>()
        // Rows 5 and 6 both open the web screen; each must show its title and load page data, not
        // a URL, containing that title as a heading.
        for ((row, title) in listOf(5 to "隐私政策", 6 to "用户协议")) {
            val web = start<WebActivityTT>(tapDrawerRow(main, row))
            assertEquals(title, web.findViewById<TextView>(R.id.tv_title).text.toString())
            val page = shadowOf(web.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadDataWithBaseURL
            assertTrue(page.data.contains("<h3>$title</h3>"))
        }
    }

    @Test
    fun earphoneModeIsKeptInConfig() {
        val main = start<MainActivityZs>()
        tapDrawerRow(main, 2)
        val dialog = ShadowDialog.getLatestDialog()
        // Picking the on button stores 1 in Config.earphone and closes the dialog.
        dialog.findViewById<View>(R.id.rb_earphone_on).performClick()
        assertEquals(1, Config.earphone)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theChosenAlarmStyleIsSavedAndShownAgain() {
        // Tapping the second style stores 1; a fresh screen then marks the first style unselected
        // and the second selected.
        start<AlarmStyleActivityTT>().findViewById<View>(R.id.ll_style_two).performClick()
        assertEquals(1, Config.style)

        val again = start<AlarmStyleActivityTT>()
        val marks = listOf(R.id.iv_style_status_one, R.id.iv_style_status_two).map {
            shadowOf(again.findViewById<ImageView>(it).drawable).createdFromResId
        }
        assertEquals(listOf(R.mipmap.style_unselected, R.mipmap.style_selected), marks)
    }

    /**
     * Stores and schedules one new alarm and checks AlarmManager holds exactly one, returning the
     * manager for later checks.
     */
    private fun armOneAlarm(): AlarmManager {
        val alarm = Config.createNewAlarm()
        AlarmClockUtils.insertAlarm(alarm)
        Config.setupAlarmClock(alarm, 600)
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        assertEquals(1, shadowOf(alarmManager).scheduledAlarms.size)
        return alarmManager
    }

    @Test
    fun removingTheAccountAfterTwoConfirmsWipesTheDataAndCancelsTheAlarms() {
        val alarmManager = armOneAlarm()
        // Non-default style and earphone values make the reset to 0 visible afterwards.
        Config.style = 1
        Config.earphone = 1
        val protect = start<ProtectActivityTT>()

        // Removal asks twice, each time in a new DeleteDialogTT.
        protect.findViewById<View>(R.id.ll_delete).performClick()
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first is DeleteDialogTT)
        click(first, R.id.tv_confirm_sure)
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second is DeleteDialogTT && second !== first)
        click(second, R.id.tv_confirm_sure)
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // After both confirms only the toast has appeared; the stored alarm is still there until
        // the delay passes.
        assertEquals(1, AlarmClockUtils.getAlarmList().size)

        // Advancing the main looper clock by 3 s runs the delayed wipe: alarms deleted and
        // unscheduled, Config reset and the screen finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(AlarmClockUtils.getAlarmList().isEmpty())
        assertTrue(shadowOf(alarmManager).scheduledAlarms.isEmpty())
        assertEquals(0, Config.style)
        assertEquals(0, Config.earphone)
        assertTrue(protect.isFinishing)
    }

    @Test
    fun revokingTheAgreementWipesTheDataButCancelKeepsIt() {
        armOneAlarm()
        AgreementSettings.setAgreementAccepted(true)
        val protect = start<ProtectActivityTT>()

        protect.findViewById<View>(R.id.ll_delete_user).performClick()
        // Cancel is checked first; idling 4 s, longer than the 3 s used after confirming, shows
        // nothing delayed was queued and the alarm stays.
        click(ShadowDialog.getLatestDialog(), R.id.tv_confirm_cancel)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(1, AlarmClockUtils.getAlarmList().size)

        protect.findViewById<View>(R.id.ll_delete_user).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is DeleteUserDialogTT)
        // Confirming revokes the agreement and, after 3 s, clears the stored alarms.
        click(dialog, R.id.tv_confirm_sure)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(AlarmClockUtils.getAlarmList().isEmpty())
        assertFalse(AgreementSettings.isAgreementAccepted())
    }

    @Test
    fun aboutUsShowsTheVersion() {
        val about = start<AboutUsActivityTT>()
        assertEquals("V1.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
    }

    @Test
    fun contactCopiesTheNumber() {
        // The tap puts the number in the clipboard's first item and shows a toast.
        start<ContactActivityTT>().findViewById<View>(R.id.qqfz).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("1000000000", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun helpNotesOpenTheGuideOfTheTappedBrandAndFeedback() {
        val help = start<HelpNotesActivity>()
        // The tapped brand decides the details screen's title and its guide image, read back
        // through the background's resource id.
        help.findViewById<View>(R.id.help_notes_huawei).performClick()
        val details = start<HelpNotesDetailsActivity>(shadowOf(help).nextStartedActivity)
        assertEquals("帮助须知-华为", details.findViewById<TextView>(R.id.tv_title).text.toString())
        val guide = details.findViewById<ImageView>(R.id.help_notes_details_image).background
        assertEquals(R.mipmap.help_huawei, shadowOf(guide).createdFromResId)

        // The right-hand title opens the feedback screen, on both the details and the list screen.
        details.findViewById<View>(R.id.tv_right_title).performClick()
        assertEquals(FeedbackActivityTT::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
        help.findViewById<View>(R.id.tv_right_title).performClick()
        assertEquals(FeedbackActivityTT::class.java.name, shadowOf(help).nextStartedActivity.component!!.className)
    }

    @Test
    fun usageDialogPlaysItsAnimation() {
        val usage = start<UsageDialogActivity>()
        assertTrue((usage.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable).isRunning)
    }

    @Test
    fun systemBrowserOpensTheBrowserOnlyWhenInstalled() {
        // With nothing able to launch the browser package, the screen starts no activity and only
        // finishes.
        val none = start<SystemBrowserActivity>()
        assertNull(shadowOf(none).nextStartedActivity)
        assertTrue(none.isFinishing)

        // Registers a launcher activity for that package in the shadow package manager, so the
        // same screen now starts it and then finishes.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.heytap.browser")
        shadowOf(app.packageManager).addResolveInfoForIntent(launch, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply {
                packageName = "com.heytap.browser"; name = "com.heytap.browser.Main"
            }
        })
        val browser = start<SystemBrowserActivity>()
        assertEquals("com.heytap.browser", shadowOf(browser).nextStartedActivity.component!!.packageName)
        assertTrue(browser.isFinishing)
    }

    @Test
    fun emptyActivityOpensTheSystemSettings() {
        val empty = start<EmptyActivity>()
        // Starts the system settings action and finishes at once.
        assertEquals("android.settings.SETTINGS", shadowOf(empty).nextStartedActivity.action)
        assertTrue(empty.isFinishing)
    }
}
