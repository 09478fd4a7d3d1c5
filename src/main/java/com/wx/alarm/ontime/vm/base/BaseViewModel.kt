package com.wx.alarm.ontime.vm.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Runs the view model's work in coroutines on the main thread; they are cancelled when the view
 * model is cleared.
 */
open class BaseViewModel : ViewModel() {

    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = uiScope.launch { block() }

    override fun onCleared() {
        super.onCleared()
        uiScope.cancel()
    }
}
