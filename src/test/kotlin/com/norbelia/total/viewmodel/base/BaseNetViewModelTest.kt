package com.norbelia.total.viewmodel.base

import com.norbelia.total.bean.NetResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The rule every repository call of the view models rests on: launchNetRequest hands a 20000
 * answer to onSuccess, any other code to onError with the server's code and message, and a thrown
 * error to onError with code -9.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class BaseNetViewModelTest {

    private class Probe : BaseNetViewModel() {
        fun call(request: suspend () -> NetResponse): String {
            val done = CountDownLatch(1)
            var outcome = ""
            launchNetRequest(
                request = request,
                onSuccess = { outcome = "ok ${it.code}"; done.countDown() },
                onError = { code, msg -> outcome = "error $code $msg"; done.countDown() }
            )
            done.await(5, TimeUnit.SECONDS)
            return outcome
        }
    }

    @Before
    fun mainDispatcher() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun resetMainDispatcher() = Dispatchers.resetMain()

    @Test
    fun successFailureCodeAndThrownErrorTakeTheirPaths() {
        val probe = Probe()
        assertEquals("ok 20000", probe.call { NetResponse(20000, "") })
        assertEquals("error 70003 account deleted", probe.call { NetResponse(70003, "account deleted") })
        assertEquals("error -9 offline", probe.call { throw IOException("offline") })
    }
}
