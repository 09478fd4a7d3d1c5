package com.wx.alarm.ontime.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class TTBaseFragment : Fragment() {

    /**
     * True once setup has run for the current view. It is reset in onDestroyView so a recreated
     * view gets set up again.
     */
    private var isLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(setJkLayoutResId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }

    abstract fun setJkLayoutResId(): Int

    abstract fun initJkView()
    abstract fun initJkData()

    open fun onFragmentFirstVisible() {
        initJkView()
        initJkData()
    }

    override fun onResume() {
        super.onResume()
        // Setup runs on the first resume while shown. A hidden fragment waits for a later resume.
        if (!isLoaded && !isHidden) {
            onFragmentFirstVisible()
            isLoaded = true
        }
    }

}
