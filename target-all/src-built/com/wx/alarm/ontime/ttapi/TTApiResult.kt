package com.wx.alarm.ontime.ttapi

data class TTApiResult<T>(val code: Int, val message: String, var data: T?) {

    /**
     * Throws unless code is 200; a 200 response with null data returns null.
     */
    fun apiData(): T? {
        return if (code != 200) {
            throw TTApiException(code, message)
        } else {
            data?.let { return it }
        }
    }
}
