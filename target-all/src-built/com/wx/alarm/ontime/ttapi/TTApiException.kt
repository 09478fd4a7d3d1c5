package com.wx.alarm.ontime.ttapi

/**
 * Thrown by TTApiResult.apiData when the server code is not 200, carrying that code.
 */
class TTApiException(var code: Int, override var message: String) : RuntimeException()
