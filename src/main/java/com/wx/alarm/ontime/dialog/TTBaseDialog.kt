package com.wx.alarm.ontime.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.wx.alarm.ontime.R

/**
 * A dialog built from a layout: getContentViewId() gives it, init() wires its views, and the
 * window is setWidthScale() of the screen width. The enter animation, if any, runs on show; the
 * exit animation, if any, runs before the dialog goes away.
 */
abstract class TTBaseDialog(context: Context) : Dialog(context, R.style.MyDialog) {
    private var exiting = false

    abstract fun getContentViewId(): Int

    abstract fun init()

    abstract fun setEnterAnim(): AnimatorSet?

    abstract fun setExitAnim(): AnimatorSet?

    /** The dialog's width as a share of the screen width, e.g. 0.8f. */
    abstract fun setWidthScale(): Float

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        val width = (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt()
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        init()
    }

    override fun show() {
        super.show()
        setEnterAnim()?.start()
    }

    override fun dismiss() {
        if (exiting) return
        val exit = setExitAnim()
        if (exit == null || !isShowing) {
            super.dismiss()
            return
        }
        exiting = true
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                exiting = false
                super@TTBaseDialog.dismiss()
            }
        })
        exit.start()
    }
}
