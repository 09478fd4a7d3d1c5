/*
 * Stand-in for the immersive status-bar helper statusbar.tint.core.StatusBar (a renamed library
 * that Maven Central does not serve): with(activity), setDarkFont, setStatusBarColor, init().
 * init() lets the layout run under the status bar, colours the bar (transparent unless a colour
 * was set) and picks dark or light icons.
 */
package statusbar.tint.core

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class StatusBar private constructor(private val activity: Activity) {
    private var darkFont = false
    private var color = Color.TRANSPARENT

    /** Dark icons and text in the status bar, for a light background. */
    fun setDarkFont(darkFont: Boolean): StatusBar {
        this.darkFont = darkFont
        return this
    }

    fun setStatusBarColor(@ColorRes colorRes: Int): StatusBar {
        color = ContextCompat.getColor(activity, colorRes)
        return this
    }

    fun init() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        var flags = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = if (darkFont) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        window.decorView.systemUiVisibility = flags
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): StatusBar = StatusBar(activity)
    }
}
