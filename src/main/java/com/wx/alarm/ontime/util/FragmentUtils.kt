package com.wx.alarm.ontime.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtils {
    /**
     * Shows `to` in the container in place of `from`: `from` is hidden, not removed, and `to` is
     * added (tagged with its position) the first time, else shown again. The transaction is
     * committed, so it runs after the caller returns. Returns the fragment now shown.
     */
    fun switchContent(
        fragmentManager: FragmentManager?,
        from: Fragment?,
        to: Fragment?,
        containerId: Int,
        position: Int,
        allowStateLoss: Boolean
    ): Fragment? {
        if (fragmentManager == null || to == null) return from
        if (from === to) return to
        val transaction = fragmentManager.beginTransaction()
        if (from != null) transaction.hide(from)
        if (to.isAdded) {
            transaction.show(to)
        } else {
            transaction.add(containerId, to, position.toString())
        }
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
        return to
    }
}
