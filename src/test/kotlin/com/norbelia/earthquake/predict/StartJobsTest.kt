/*
 * Start jobs S1-S3: a first run of the launcher shows the consent page; agreeing stores consent,
 * runs the SDK bootstrap and opens the main screen, declining closes the page; SDK setup waits for
 * consent and then replays what was queued before it.
 */
package com.norbelia.earthquake.predict

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.norbelia.earthquake.predict.activity.MainActivity
import com.norbelia.earthquake.predict.activity.SplashActivity
import com.norbelia.stubserver.StubServer
import com.norbelia.total.AnGuo
import com.norbelia.total.activity.PolicyAgreementActivity
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The a_ to d_ name prefixes fix the run order, so a_s3 runs first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class StartJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This getter reads the Application afresh in each test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** The network stand-in, reached as a debug build reaches a custom server: MMKV ag_custom_base_url read by AnGuo.init. */
    @Before
    fun startStubServer() {
        StubServer.start()
        MMKV.defaultMMKV().encode("ag_custom_base_url", StubServer.baseUrl)
        AnGuo.init(app, true)
    }

    @After
    fun stopStubServer() = AppStart.stop()

    /** The intent the launcher starts on a first run. */
    private fun launchSplash(): Pair<SplashActivity, Intent?> {
        // setup() drives the splash through create, start and resume, and the splash starts its
        // next page during that.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return splash to shadowOf(splash).nextStartedActivity
    }

    @Test
    fun a_s3_initSdkWaitsForConsentThenReplaysQueuedCallbacks() {
        assertEquals(StubServer.baseUrl, ServerUrlConfig.overrideGoBaseUrl)
        val calls = mutableListOf<String>()
        // Without stored consent, the callback is kept rather than run.
        AnGuo.initSdk(app) { calls += "queued" }
        assertEquals(emptyList<String>(), calls)
        assertFalse(AnGuo.isSdkInitialized())
        MMKV.defaultMMKV().encode("agree_privacy", true)
        // Once consent is stored, a second call runs the queued callback first and then its own,
        // in that order.
        AnGuo.initSdk(app) { calls += "now" }
        assertEquals(listOf("queued", "now"), calls)
        assertTrue(AnGuo.isSdkInitialized())
    }

    @Test
    fun b_s1_firstRunShowsConsent() {
        val (splash, next) = launchSplash()
        assertEquals(PolicyAgreementActivity::class.java.name, next?.component?.className)
        // The splash finishes itself after handing on to consent.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun c_s2_declineFinishesWithoutConsent() {
        // The consent page is opened from the intent the splash started; !! fails if the splash
        // started nothing. use closes the scenario at the end.
        ActivityScenario.launch<PolicyAgreementActivity>(launchSplash().second!!).use { scenario ->
            compose.onNodeWithText(app.getString(R.string.read_private_str4)).performClick()
            assertFalse(AnGuo.isAgreePrivacyPolicy())
            // Declining finishes the page without starting any other.
            scenario.onActivity { assertTrue(it.isFinishing); assertNull(shadowOf(it).nextStartedActivity) }
        }
    }

    @Test
    fun d_s2_agreeReachesMainScreen() {
        ActivityScenario.launch<PolicyAgreementActivity>(launchSplash().second!!).use { scenario ->
            compose.onNodeWithText(app.getString(R.string.read_private_str5)).performClick()
            assertTrue(AnGuo.isAgreePrivacyPolicy())
            scenario.onActivity {
                // Agreeing starts the main screen and closes the consent page.
                assertEquals(MainActivity::class.java.name, shadowOf(it).nextStartedActivity?.component?.className)
                assertTrue(it.isFinishing)
            }
        }
    }
}
