/*
 * Checks that QuakeDataService.fetchAllFeeds falls back to what QuakeStore cached, both when
 * StubServer is down and when the consent flag is false. Before each test, setup writes the
 * consent flag and the feed base URL into the default MMKV instance, so the first fetch can reach
 * StubServer. The single test relies on a strict order: a live fetch fills the cache, a fetch with
 * the server stopped must return that same bundle, and a fetch after restarting with consent
 * withdrawn must return it too.
 */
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** E2 feed sync's error paths: a failed sync keeps the cache, and nothing is fetched without consent. */
@RunWith(RobolectricTestRunner::class)
class FeedSyncTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        StubServer.start()
        // MMKV has to be initialised before defaultMMKV() is used on the next two lines.
        MMKV.initialize(context)
        MMKV.defaultMMKV().encode("agree_privacy", true)
        MMKV.defaultMMKV().encode("quake_feed_base_url", StubServer.baseUrl)
        AGBase.mDebug = true
    }

    @After
    fun stop() = StubServer.stop()

    @Test
    fun e2_aFailedSyncKeepsTheCacheAndWithoutConsentNothingIsFetched() = runBlocking {
        val store = QuakeStore(context)
        // This live fetch fills the cache, and its bundle is the baseline that every later result
        // is compared against.
        val first = QuakeDataService.fetchAllFeeds(store).bundle
        StubServer.stop()
        val offline = QuakeDataService.fetchAllFeeds(store)
        assertFalse(offline.fetchedLive)
        // Both the returned bundle and the stored cache must still equal the first bundle, so a
        // failed sync leaves the cache untouched.
        assertEquals(first, offline.bundle)
        assertEquals(first, store.loadQuakeCache())

        StubServer.start()
        // The URL is written again after the restart so the stored key holds the restarted
        // server's current baseUrl.
        MMKV.defaultMMKV().encode("quake_feed_base_url", StubServer.baseUrl)
        MMKV.defaultMMKV().encode("agree_privacy", false)
        // A new QuakeStore still yields the first bundle, so the cache is held outside the earlier
        // instance.
        val noConsent = QuakeDataService.fetchAllFeeds(QuakeStore(context))
        assertFalse(noConsent.fetchedLive)
        assertEquals(first, noConsent.bundle)
    }
}
