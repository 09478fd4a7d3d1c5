package com.wx.alarm.ontime.view.roundview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.wx.alarm.ontime.R

/**
 * Gives a view a rounded solid background from its rv_* attributes: rv_isCircle rounds the short
 * ends fully, rv_isSquare keeps it square, otherwise the corners use rv_radius.
 */
class RoundDelegate(private val view: View, context: Context, attrs: AttributeSet?) {
    private val circle: Boolean
    private val square: Boolean
    private val radius: Int
    private val background = GradientDrawable()

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundConstraintLayout)
        circle = ta.getBoolean(R.styleable.RoundConstraintLayout_rv_isCircle, false)
        square = ta.getBoolean(R.styleable.RoundConstraintLayout_rv_isSquare, false)
        radius = ta.getDimensionPixelSize(R.styleable.RoundConstraintLayout_rv_radius, 0)
        background.setColor(ta.getColor(R.styleable.RoundConstraintLayout_rv_backgroundColor, Color.TRANSPARENT))
        ta.recycle()
        background.cornerRadius = radius.toFloat()
        view.background = background
    }

    fun isCircle(): Boolean = circle

    fun isSquare(): Boolean = square

    fun setRadius(radius: Int) {
        background.cornerRadius = radius.toFloat()
    }

    fun resetRadius() {
        background.cornerRadius = radius.toFloat()
    }
}
