package com.norbelia.earthquake.predict

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.norbelia.earthquake.predict.data.QuakeDataService
import com.norbelia.earthquake.predict.data.QuakeStore
import com.norbelia.stubserver.StubServer
import com.norbelia.total.AGBase
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** E2 feed sync against the network stand-in, reached through the feed base-URL setting. */
@RunWith(RobolectricTestRunner::class)
class FeedSyncTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        StubServer.start()
        MMKV.initialize(context)
        MMKV.defaultMMKV().encode("agree_privacy", true)
        MMKV.defaultMMKV().encode("quake_feed_base_url", StubServer.baseUrl)
        AGBase.mDebug = true
    }

    @After
    fun stop() = StubServer.stop()

    @Test
    fun e2_syncFetchesAllFeedsParsesEachFormatAndKeepsTheCache() = runBlocking {
        val store = QuakeStore(context)
        val result = QuakeDataService.fetchAllFeeds(store)
        assertTrue(result.fetchedLive)
        val bundle = result.bundle
        assertEquals(5, bundle.cencList.size)
        val lushan = bundle.cencList.first()
        assertEquals("cenc_cenc-sichuan-1", lushan.id)
        assertEquals("Sichuan Ya'an Lushan", lushan.location)
        assertEquals(5.1, lushan.magnitude, 0.0)
        assertEquals(14.0, lushan.depthKm, 0.0)
        assertFalse(lushan.isReviewed)
        // USGS asks for M4.0 and up: the M3.8 Alaska record stays out.
        assertEquals(setOf("usgs_cenc-sichuan-1", "usgs_cenc-yunnan-1", "usgs_cenc-taiwan-1", "usgs_us-japan-1", "usgs_us-chile-1", "usgs_us-indonesia-1"), bundle.usgsList.map { it.id }.toSet())
        assertEquals(setOf("CENC-EEW", "SC-EEW", "FJ-EEW"), bundle.eewList.map { it.sourceTag }.toSet())
        assertEquals(bundle, store.loadQuakeCache())
    }

    @Test
    fun e2_aFailedSyncKeepsTheCacheAndWithoutConsentNothingIsFetched() = runBlocking {
        val store = QuakeStore(context)
        val first = QuakeDataService.fetchAllFeeds(store).bundle
        StubServer.stop()
        val offline = QuakeDataService.fetchAllFeeds(store)
        assertFalse(offline.fetchedLive)
        assertEquals(first, offline.bundle)
        assertEquals(first, store.loadQuakeCache())

        StubServer.start()
        MMKV.defaultMMKV().encode("quake_feed_base_url", StubServer.baseUrl)
        MMKV.defaultMMKV().encode("agree_privacy", false)
        val noConsent = QuakeDataService.fetchAllFeeds(QuakeStore(context))
        assertFalse(noConsent.fetchedLive)
        assertEquals(first, noConsent.bundle)
    }
}
