/*
 * Builds a fullscreen dialog around one ImageView each time it is called and shows it over the
 * given activity.
 */
package com.wx.alarm.ontime.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.ImageView

/**
 * Shows an image resource over the whole screen; a tap closes it.
 */
class TTShowBigPhoto(private val activity: Activity, private val resId: Int) {

    fun showDetailPhoto() {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(activity).apply {
            // Scales the whole image to fit the screen, keeping its proportions.
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(resId)
            setOnClickListener { dialog.dismiss() }
        }
        dialog.setContentView(
            image,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // Black fills the screen around the fitted image.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        dialog.show()
    }
}
