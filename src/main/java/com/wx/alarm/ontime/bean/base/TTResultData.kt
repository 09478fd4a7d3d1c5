package com.wx.alarm.ontime.bean.base

/**
 * The outcome of a repository call: its data, or the exception that stopped it.
 */
sealed class TTResultData<out T : Any> {
    data class Success<out T : Any>(val data: T) : TTResultData<T>()
    data class Error(val exception: Exception) : TTResultData<Nothing>()
}
