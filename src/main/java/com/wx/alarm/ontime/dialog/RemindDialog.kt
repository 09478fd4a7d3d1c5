/*
 * Supplies the layout, a width of 80% of the screen and no animations to TTBaseDialog, which then
 * calls init() to show the message and wire the close button.
 */
package com.wx.alarm.ontime.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.wx.alarm.ontime.R

/**
 * A birthday or commemoration day reminder shown over the screen in front.
 */
class RemindDialog(context: Context, private val message: String) : TTBaseDialog(context) {

    override fun init() {
        findViewById<TextView>(R.id.remind_message).text = message
        findViewById<TextView>(R.id.remind_i_know).setOnClickListener {
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_remind
    }

    /**
     * Returning null makes TTBaseDialog dismiss at once instead of waiting on an exit animation.
     */
    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}
