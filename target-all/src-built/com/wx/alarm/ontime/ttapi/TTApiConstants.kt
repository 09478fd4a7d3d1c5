package com.wx.alarm.ontime.ttapi

const val IS_DEBUG = false

/**
 * 域名
 */
      const val debugUrl = "https://t-app-api.alarm-backend.example/"
      const val newUrl = "https://app-api.alarm-backend.example/"

/**
 * 铃声大厅
 */
const val BaseRingUrl = "https://api.kuyinyun.com/"

const val NEW_URL = 1
const val RING_URL = 4

/**
 * Maps a host selector to its base URL; any other value throws
 * UninitializedPropertyAccessException.
 */
fun getHost(type: Int): String {
    return when (type) {
        NEW_URL -> newUrl
        RING_URL -> BaseRingUrl
        else -> null
    }?: throw UninitializedPropertyAccessException("lateinit property host has not been initialized")
}
