/*
 * The app shell's jobs, each reached from the app's start as a user reaches it: the main screen's
 * tabs (E1), the main-screen bootstrap (S4) and remote settings (M2) against the network stand-in,
 * the AnGuo options menu (S5) and its switches (S9), the exit popup on back (S6), the remote
 * real-name gate (S7), the generic splash (S8), following the system language (S10), the update
 * check and download (M1), crash logs (M3), analytics (M4), the in-app web pages with their auth
 * bridge (M5), and the network monitor and the server switch (M9).
 */
package com.norbelia.earthquake.predict

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.norbelia.earthquake.predict.activity.MainActivity
import com.norbelia.earthquake.predict.R as QuakeR
import com.norbelia.stubserver.StubServer
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.activity.AGAboutComposeActivity
import com.norbelia.total.activity.AGAiChatActivity
import com.norbelia.total.activity.AGRealNameActivity
import com.norbelia.total.activity.PolicyAgreementActivity
import com.norbelia.total.activity.VipOpenActivity
import com.norbelia.total.activity.WebViewFullActivity
import com.norbelia.total.activity.base.AGNewSplashActivity
import com.norbelia.total.activity.integral.IntegralSystemActivity
import com.norbelia.total.bean.AGUILang
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.hander.CrashHandler
import com.norbelia.total.net.JustOneNet
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import com.norbelia.total.plat.plat11.TargetElevenFile
import com.norbelia.total.utils.AGTrialQuotaManager
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AGWebAuthJavascriptInterface
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.MMKVUtils
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {
    /**
     * The empty rule launches no activity of its own. It finds the Compose content of whichever
     * activity AppStart or Robolectric has started, and its waits let asynchronous work land
     * before the assertions run.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This is a getter, so every read asks AppStart.app afresh rather than holding the Application
     * from an earlier test.
     */
    private val app get() = AppStart.app
    private val firstApp get() = StubServer.store.apps.first()

    @After
    fun stop() = AppStart.stop()

    /** The main screen as a user who agreed reaches it; [before] runs once the stand-in is up. */
    private fun mainScreen(before: () -> Unit = {}) = AppStart.launch(before = before) as MainActivity

    /**
     * Robolectric's nextStartedActivity removes the intent it returns from the queue, so a second
     * call sees the next start or null. The result is null when nothing was started.
     */
    private fun nextPage(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun s4_mainScreenBootstrapLoadsParamsUserAndTrialQuota() {
        // This is lateinit because it is assigned only inside the before block, which runs during
        // launch.
        lateinit var userId: String
        mainScreen {
            StubServer.store.trialTotal["earthquake.predict"] = 3
            userId = AppStart.signIn().also { it.nickname = "Quake Fan" }.userId
        }
        // Waits for all three bootstrap results together: the user's login params with the new
        // nickname, the remote params and the trial snapshot.
        compose.waitFor {
            AGV2UserUtils.getLoginParams()?.nickname == "Quake Fan" && AnGuoParams.netWorkParams != null &&
                AGTrialQuotaManager.cachedSnapshot != null
        }
        assertEquals(userId, AGV2UserUtils.getLoginParams()?.user_id)
        assertEquals(3, AGTrialQuotaManager.cachedSnapshot?.remainingCount)
    }

    @Test
    fun e1_tabsSwitchBetweenMonitorSeismographAndGuard() {
        mainScreen()
        compose.onNodeWithText(app.getString(QuakeR.string.main_tab_seismograph)).performClick()
        // Text "k2" appears on the Seismograph tab. The last line of this test checks that it
        // leaves the tree once Guard is selected, so only the selected tab's content is composed.
        compose.onAllNodesWithText("k2").onFirst().assertExists()
        compose.onNodeWithText(app.getString(QuakeR.string.main_tab_guard)).performClick()
        compose.onNodeWithText(app.getString(QuakeR.string.quake_guard_cities)).assertExists()
        compose.onAllNodesWithText("k2").assertCountEquals(0)
    }

    @Test
    fun m2_remoteSettingsReachTheApp() {
        mainScreen {
            firstApp.addProperty("name", "Quake Watch Remote")
            firstApp.addProperty("open_help", 1)
        }
        compose.waitFor { AnGuoParams.netWorkParams?.name == "Quake Watch Remote" }
        // The stored key open_help surfaces as openHelp, so this checks the field mapping as well
        // as the value.
        assertEquals(1, AnGuoParams.netWorkParams?.openHelp)
    }

    @Test
    fun s5_optionsMenuOpensEachPage() {
        val main = mainScreen()
        val pages = mapOf(
            R.id.ag_menu_main_vip to VipOpenActivity::class.java,
            R.id.ag_menu_main_ai to AGAiChatActivity::class.java,
            R.id.ag_menu_main_integral to IntegralSystemActivity::class.java,
            R.id.ag_menu_main_about to AGAboutComposeActivity::class.java,
        )
        // Map iteration keeps insertion order, so the pages are opened in the order listed.
        for ((id, page) in pages) {
            shadowOf(main).clickMenuItem(id)
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(page.name, intent?.component?.className)
            // Follow starts the page from its intent; the page must not be finishing, which would
            // mean it closed itself at once. The !! fails the test if follow returned null.
            assertFalse(AppStart.follow(intent)!!.isFinishing)
        }
    }

    @Test
    fun s9_switchesShapeTheMenu() {
        val main = mainScreen()
        // Each call builds a fresh RoboMenu and lets the activity fill it, so the list reflects
        // the switches as they stand at that moment.
        fun itemIds() = RoboMenu(main).also { main.onCreateOptionsMenu(it) }.let { m -> (0 until m.size()).map { m.getItem(it).itemId } }
        assertTrue(R.id.ag_menu_main_ai in itemIds())
        AnGuo.showAi(false)
        assertFalse(R.id.ag_menu_main_ai in itemIds())

        AnGuo.hideVip()
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_vip)
        // After hideVip, tapping the VIP item's id starts no page at all.
        assertNull(nextPage(main))
    }

    /** The exit popup that back opens on [main]. */
    private fun exitPopup(main: MainActivity): CustomDialog {
        // Goes through the dispatcher as a system back press would, so the activity's back
        // callback decides what shows.
        main.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        // The last CustomDialog in the running list is the newest. last() throws if back opened
        // none.
        return BaseDialog.getRunningDialogList().filterIsInstance<CustomDialog>().last()
    }

    @Test
    fun s6_backShowsExitPopupWhoseRowsOpenPagesOrExit() {
        val main = mainScreen()
        // The about row opens the about page while the main screen stays open.
        exitPopup(main).customView.findViewById<android.view.View>(R.id.rl_da_about).performClick()
        assertEquals(AGAboutComposeActivity::class.java.name, nextPage(main))
        assertFalse(main.isFinishing)

        // A fresh popup is opened for the second row. Its ok row finishes the main screen.
        exitPopup(main).customView.findViewById<android.view.View>(R.id.rl_action_ok).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun s7_remoteRealNameModeForcesVerificationAndCancelExits() {
        val main = mainScreen {
            AppStart.signIn()
            // Mode 2 is set before launch, so the first params response already asks for
            // verification.
            firstApp.addProperty("real_name_mode", 2)
        }
        compose.waitFor { AnGuoParams.netWorkParams?.real_name_mode == 2 }
        // The gate is started only after the params land, so the queued work is drained before
        // reading the started activity.
        compose.waitForIdle()
        // The gate must be started for a result, since cancelling it is what closes the main
        // screen.
        val gate = shadowOf(main).nextStartedActivityForResult
        assertEquals(AGRealNameActivity::class.java.name, gate?.intent?.component?.className)
        assertTrue(gate.intent.getBooleanExtra("extra_real_name_mandatory", false))

        // Delivering RESULT_CANCELED to onActivityResult is enough for the main screen to finish.
        shadowOf(main).receiveResult(gate.intent, Activity.RESULT_CANCELED, null)
        assertTrue(main.isFinishing)
    }

    @Test
    fun s8_genericSplashShowsIconAndNameThenHandsOnToConsentThenMain() {
        AppStart.pointAtStubServer(agreed = false)
        // The main activity's class name travels as an extra; the consent page is expected to pass
        // it on unchanged.
        val named = Intent(app, AGNewSplashActivity::class.java).putExtra("main_activity_name", MainActivity::class.java.name)
        val splash = Robolectric.buildActivity(AGNewSplashActivity::class.java, named).setup().get()
        val name = app.getString(QuakeR.string.app_name)
        compose.onNodeWithText(name).assertExists()
        compose.onNodeWithContentDescription(name).assertExists() // the icon
        val consent = AppStart.next(splash)
        assertTrue(consent is PolicyAgreementActivity)
        assertEquals(MainActivity::class.java.name, consent.intent.getStringExtra("main_activity_name"))

        // Consent is stored directly rather than tapped. The same intent then skips the consent
        // page.
        MMKV.defaultMMKV().encode("agree_privacy", true)
        assertTrue(AppStart.follow(named) is MainActivity)
    }

    /**
     * A first start stores "follow the system"; the phone's language then changes twice as the
     * platform changes it: the new configuration and default locale reach the Application (and
     * Lingver's callback on it) first, then the broadcast.
     */
    @Test
    fun s10_aFirstStartFollowsEachSystemLanguageChange() {
        val main = mainScreen()
        // A first start stores the "default" language code, which means follow the system.
        assertEquals("default", MMKVUtils.get("ag_language", AGUILang::class.java)?.langIsoCode)
        // Locale.setDefault is global to the JVM, so the original value is restored in the finally
        // block to keep it from leaking into later tests.
        val system = Locale.getDefault()
        try {
            for ((qualifiers, locale) in listOf("+de-rDE" to Locale.GERMANY, "+es-rES" to Locale("es", "ES"))) {
                RuntimeEnvironment.setQualifiers(qualifiers)
                Locale.setDefault(locale)
                // Resources.getSystem().configuration already carries the new qualifiers. It is
                // handed to the Application as the platform would, before the broadcast.
                app.onConfigurationChanged(Resources.getSystem().configuration)
                app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
                compose.waitForIdle()
                assertEquals(locale, app.resources.configuration.locales[0])
            }
            // By the end, the main screen opened at the start has been destroyed by the language
            // changes.
            assertTrue(main.isDestroyed)
        } finally {
            Locale.setDefault(system)
        }
    }

    @Test
    fun m1_updateCheckOffersNewVersionAndDownloadsIt() {
        // Byte values wrap through toByte, so the content repeats 0..255: index 300 holds 44. A
        // byte-for-byte check therefore catches truncation or reordering.
        val apk = ByteArray(4096) { it.toByte() }
        val main = mainScreen {
            // Served at /files/quake-9.apk, the path given as down_app_url below.
            StubServer.store.extra.files["quake-9.apk"] = apk
            firstApp.addProperty("version_code", 99)
            firstApp.addProperty("version_name", "9.9.0")
            firstApp.addProperty("update_str", "Faster feeds")
            firstApp.addProperty("down_app_url", "/files/quake-9.apk")
        }
        compose.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Faster feeds", dialog.findViewById<android.widget.TextView>(R.id.tv_update_info).text.toString())
        dialog.findViewById<android.view.View>(R.id.btn_update).performClick()
        // The expected download is the cache path plus the file name taken from the URL.
        val file = File(TargetElevenFile.getCachePath(main), "quake-9.apk")
        compose.waitFor { !dialog.isShowing }
        assertTrue(apk.contentEquals(file.readBytes()))
        // The page started after the download carries the APK MIME type, so it asks the platform
        // to install the file.
        assertEquals("application/vnd.android.package-archive", shadowOf(main).nextStartedActivity?.type)
    }

    @Test
    fun m3_crashIsKeptThenUploaded() {
        mainScreen()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is CrashHandler)
        // runCatching keeps anything the handler throws out of the test.
        runCatching { handler!!.uncaughtException(Thread.currentThread(), IllegalStateException("seismo boom")) }
        compose.waitFor { StubServer.store.logs.any { it.toString().contains("seismo boom") } }
        val dir = File(app.filesDir, "ag_crash_logs")
        // listFiles returns null for a missing directory, which counts as empty here.
        compose.waitFor { dir.listFiles().isNullOrEmpty() }
    }

    /** The server is down when a crash is raised and when its kept log is flushed: the log stays for a later flush. */
    @Test
    fun m3_aCrashLogFlushedWhileTheServerIsDownStaysForTheNextFlush() {
        mainScreen()
        val port = StubServer.port
        StubServer.stop()
        runCatching { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("seismo offline")) }
        // Checks whether any kept crash log still contains the message; orEmpty covers a missing
        // directory.
        val kept = { File(app.filesDir, "ag_crash_logs").listFiles().orEmpty().any { it.readText().contains("seismo offline") } }
        // A fixed sleep is used because there is no state change to wait for when a send fails.
        Thread.sleep(1000) // the crash's own send fails
        JustOneNet.flushOfflineCrashLogs(app)
        Thread.sleep(1000)
        assertTrue(kept())
        StubServer.start(port)
        JustOneNet.flushOfflineCrashLogs(app)
        compose.waitFor { StubServer.store.logs.any { it.toString().contains("seismo offline") } }
        compose.waitFor { !kept() }
    }

    @Test
    fun m4_eventsRaisedOnScreenAreSent() {
        val main = mainScreen()
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_vip)
        AppStart.follow(shadowOf(main).nextStartedActivity)
        // The match relies on the event's JSON carrying "category":"vip" with no spaces.
        compose.waitFor { StubServer.store.logs.any { it.toString().contains("\"category\":\"vip\"") } }
    }

    /** My account, opened from the main screen's menu. */
    private fun myAccount(main: MainActivity): Activity {
        // The about item opens the page this test calls My account.
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_about)
        return AppStart.follow(shadowOf(main).nextStartedActivity)!!
    }

    @Test
    @Config(qualifiers = "w411dp-h4000dp")
    fun m5_webPageGetsTheSignedInUserThroughInjectionAndBridge() {
        // The token is read inside the before block, right after sign-in, so it is the one the web
        // page should receive.
        lateinit var token: String
        val account = myAccount(mainScreen { AppStart.signIn(); token = TokenManager.getToken() })
        compose.onNodeWithText(app.getString(R.string.personal_information_collection_list)).performScrollTo().performClick()
        val page = AppStart.follow(shadowOf(account).nextStartedActivity) as WebViewFullActivity
        val web = page.findViewById<WebView>(R.id.forum_context)
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.contains("person"))
        // Robolectric loads no pages, so the test calls onPageFinished itself to trigger the
        // injection.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        compose.waitForIdle()
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains(token))
        // The bridge must be registered under the name AGNativeAuth.
        val bridge = shadowOf(web).getJavascriptInterface("AGNativeAuth") as AGWebAuthJavascriptInterface
        assertEquals(token, bridge.getAuthToken())
        // A link out to another site: that page gets neither.
        web.evaluateJavascript("0", null)
        shadowOf(web).webViewClient.onPageStarted(web, "https://elsewhere.example/", null)
        shadowOf(web).webViewClient.onPageFinished(web, "https://elsewhere.example/")
        assertEquals("0", shadowOf(web).lastEvaluatedJavascript)
        // The bridge answers an empty string once the page has moved to another host.
        assertEquals("", bridge.getAuthToken())
    }

    @Test
    @Config(qualifiers = "w411dp-h4000dp")
    fun m9_networkDebugFromMyAccountListsTheAppsRequests() {
        val account = myAccount(mainScreen())
        // Waits for the params so that request has been made and logged before the list is opened.
        compose.waitFor { AnGuoParams.netWorkParams != null }
        compose.onNodeWithText(app.getString(R.string.network_debug)).performScrollTo().performClick()
        val intent = shadowOf(account).nextStartedActivity
        assertNotNull(app.packageManager.resolveActivity(intent, 0)) // declared in the manifest
        // The debug page's content root holds a ListView as its first child.
        val list = AppStart.follow(intent)!!.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        val rows = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // Each row starts with status, method and full URL; printing rows on failure shows what
        // was logged instead.
        assertTrue(rows.toString(), rows.any { it.startsWith("200 GET ${StubServer.baseUrl}/api/v2/admin/params") })
    }

    @Test
    @Config(qualifiers = "w411dp-h4000dp")
    fun m9_serverSwitchFromMyAccountStoresTheOtherServer() {
        myAccount(mainScreen())
        compose.onNodeWithText(app.getString(R.string.switch_server_env)).performScrollTo().performClick()
        val dialog = BaseDialog.getRunningDialogList().filterIsInstance<MessageDialog>().last()
        dialog.dialogImpl.btnSelectPositive.performClick()
        val stored = MMKV.defaultMMKV().decodeString("ag_custom_base_url")
        // Switching also updates ServerUrlConfig's live override, not just the stored value.
        assertEquals(ServerUrlConfig.overrideGoBaseUrl, stored)
        assertTrue(stored != StubServer.baseUrl)
        ServerUrlConfig.overrideGoBaseUrl = StubServer.baseUrl
        ServerUrlConfig.overrideBaseUrl = StubServer.baseUrl
    }
}
