/*
 * Checks the TT API helpers: how TTApiResult.apiData turns a server code into data or a
 * TTApiException, which host getHost returns for each server constant, and which common headers
 * RetrofitClientTT builds.
 */
package com.wx.alarm.ontime.ttapi

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TTApiTest {

    @Test
    fun apiDataThrowsTheServerCodeUnless200() {
        try {
            // Any code other than 200 throws, carrying the server's code and message; fail() is
            // reached only if nothing was thrown.
            TTApiResult(500, "busy", "x").apiData()
            fail()
        } catch (e: TTApiException) {
            assertEquals(500, e.code)
            assertEquals("busy", e.message)
        }
        assertEquals("ok", TTApiResult(200, "", "ok").apiData())
        // A 200 result with null data returns null instead of throwing.
        assertNull(TTApiResult<String>(200, "", null).apiData())
    }

    @Test
    fun getHostKnowsOnlyTheTwoServers() {
        assertEquals(BaseRingUrl, getHost(RING_URL))
        assertEquals(newUrl, getHost(NEW_URL))
        try {
            // Any key other than RING_URL and NEW_URL ends in an access to an unset lateinit
            // property.
            getHost(2)
            fail()
        } catch (e: UninitializedPropertyAccessException) {
        }
    }

    @Test
    fun commonHeadersCarryTheAppVersionAsDigits() {
        val head = RetrofitClientTT(RING_URL).getCommonHeadParams()!!
        // appver is compared as the Int 10, not as a string.
        assertEquals(10, head["appver"])
        assertEquals("zsnz", head["reqAppSource"])
        assertEquals("", head["channel"])
    }
}
