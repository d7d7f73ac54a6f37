package com.norbelia.total.net.retrofit.constant

import com.norbelia.total.AGBase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/**
 * The setting the network stand-in rests on: an override set at run time wins over the built-in
 * hosts in debug and release alike, for every name that reads the main (Go) backend.
 */
class ServerUrlConfigTest {

    @After
    fun releaseMode() {
        AGBase.mDebug = false
    }

    @Test
    fun overrideWinsOverTheDebugAndReleaseHosts() {
        AGBase.mDebug = true
        val testHost = ServerUrlConfig.ANGUO_GO_BASE_URL
        AGBase.mDebug = false
        assertNotEquals(testHost, ServerUrlConfig.ANGUO_GO_BASE_URL)

        ServerUrlConfig.overrideBaseUrl = "http://127.0.0.1:8765"
        for (debug in listOf(true, false)) {
            AGBase.mDebug = debug
            assertEquals("http://127.0.0.1:8765", ServerUrlConfig.ANGUO_GO_BASE_URL)
            assertEquals("http://127.0.0.1:8765", ServerUrlConfig.ANGUO_BASE_URL)
            assertEquals("http://127.0.0.1:8765", ServerUrlConfig.getOverrideGoBaseUrl())
        }
    }
}
