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

/**
 * When this system property holds a base URL (the local stand-in server of stubs/server, for the
 * tests and the start command), both hosts are replaced by it.
 */
const val LOCAL_SERVER_PROPERTY = "ttapi.local.server"

const val NEW_URL = 1
const val RING_URL = 4

/**
 * Maps a host selector to its base URL; any other value throws
 * UninitializedPropertyAccessException.
 */
fun getHost(type: Int): String {
    val localServer = System.getProperty(LOCAL_SERVER_PROPERTY)
    return when (type) {
        NEW_URL -> localServer ?: newUrl
        RING_URL -> localServer ?: BaseRingUrl
        else -> null
    }?: throw UninitializedPropertyAccessException("lateinit property host has not been initialized")
}
