/*
 * Drives the app's tool pages end to end under Robolectric, and each test reaches a page the way a
 * user does. Each test starts the app through AppStart, then asserts on Compose nodes, started
 * intents, running dialogs, scheduled work or posted notifications. Robolectric records calls to
 * startActivity instead of performing them, so the helpers read
 * shadowOf(activity).nextStartedActivity and pass that intent to AppStart.follow to get the next
 * screen. Scanner results are injected with receiveResult, shaped like the ZXing scan intent. A
 * test that scans several times must pass one main screen to scan, so all its results land on the
 * same screen.
 */
package com.norbelia.total

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.zxing.client.android.Intents
import androidx.startup.AppInitializer
import androidx.work.WorkManager
import androidx.work.WorkManagerInitializer
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.norbelia.earthquake.predict.AppStart
import com.norbelia.earthquake.predict.activity.MainActivity
import com.norbelia.total.activity.AGCurrencyActivity
import com.norbelia.total.activity.AGMoreFunctionComposeActivity
import com.norbelia.total.activity.AGScanActivity
import com.norbelia.total.activity.SplashWeatherActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.scan.model.AGScanType
import com.norbelia.total.scan.parser.AGScanParser
import com.norbelia.total.utils.AGV2UserUtils
import com.tencent.mmkv.MMKV
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tools from the app's start (T1-T5, T9, T10): the main screen's More features entry opens the
 * weather page, the currency converter and the developer's other apps; the options menu's scan
 * (signed in) opens the scanner, whose result comes back as the camera hands it on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ToolsJobsTest {
    /**
     * An empty rule launches nothing itself. It finds Compose nodes in whichever activities
     * AppStart has started, so a test must launch before it queries any node.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Every test launches through AppStart, so AppStart.stop runs after each one, whether it
     * passed or failed.
     */
    @After
    fun stop() = AppStart.stop()

    /**
     * Picks the More features menu item and follows the intent it records, and fails unless the
     * result is the Compose More features page.
     */
    private fun moreFeatures(): Activity {
        val main = AppStart.launch()
        shadowOf(main).clickMenuItem(MainActivity.MORE_FEATURES_ITEM)
        val more = AppStart.follow(shadowOf(main).nextStartedActivity)!!
        assertTrue(more is AGMoreFunctionComposeActivity)
        return more
    }

    /** Taps a More features row and opens the page it starts. */
    private fun openRow(more: Activity, label: String): Activity {
        compose.onNodeWithText(label).performClick()
        // The click only records an intent on the More features activity. Following it yields the
        // page it starts, and the !! fails when nothing was started.
        return AppStart.follow(shadowOf(more).nextStartedActivity)!!
    }

    /**
     * Polls for up to ten seconds until some node's text contains the given text, which gives
     * fetched content time to arrive. It throws a timeout otherwise.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** A scan that the camera would return to the main screen (of a started app, signed in). */
    private fun scan(text: String, main: Activity = AppStart.launch().also { AppStart.signIn() }): Activity {
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_scan)
        val scanIntent = shadowOf(main).nextStartedActivity
        assertEquals(AGScanActivity::class.java.name, scanIntent.component?.className)
        // The scanner is not run, so main receives what it would send back: RESULT_OK and an
        // intent whose Intents.Scan.RESULT extra holds the scanned text.
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, text))
        return main
    }

    @Test
    fun t9_moreFeaturesListsWeatherCurrencyAndOtherApps() {
        moreFeatures()
        compose.onNodeWithText("Weather location").assertExists()
        compose.onNodeWithText("Currency conversion").assertExists()
        compose.onNodeWithText("Developers others app").assertExists()
    }

    @Test
    fun t1_weatherPageShowsTheWeatherWhereTheDeviceIs() {
        // Location permissions are granted and a last known network fix is planted before the page
        // opens, so the weather page has a position to read.
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 30.66; longitude = 104.06 }
        shadowOf(AppStart.app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location)
        val weather = openRow(moreFeatures(), "Weather location")
        assertTrue(weather is SplashWeatherActivity)
        waitForText("℃")
    }

    @Test
    fun t3_currencyConvertsWithTheServedRatesAndCopyIsGated() {
        val currency = openRow(moreFeatures(), "Currency conversion")
        assertTrue(currency is AGCurrencyActivity)
        waitForText("US Dollar")
        // Only one editable node is expected on the page. Typing 10 at the served rate of 7.12
        // gives 10 × 7.12 = 71.2.
        compose.onNode(hasSetTextAction()).performTextInput("10")
        compose.onNodeWithText("Result: 71.2").assertExists() // 10 USD in CNY at 7.12
        compose.onNodeWithText("Copy").performClick()
        // For an unpaid user, Copy is answered by a DialogX CustomDialog, and the wait ends once
        // one is running.
        compose.waitUntil(10_000) { BaseDialog.getRunningDialogList().any { it is CustomDialog } } // unpaid: the paywall
    }

    @Test
    fun t4_aScannedCodeComesBackToTheMainScreenAndMeetsTheGate() {
        // With this unpaid account, the scanned link must bring up the CustomDialog paywall.
        scan("https://example.org/page")
        compose.waitUntil(10_000) { BaseDialog.getRunningDialogList().any { it is CustomDialog } } // unpaid: the paywall
    }

    @Test
    fun t5_paidScansDialAPhoneNumberAndWriteAnEmailOrSms() {
        AGV2UserUtils.saveLoginParams(AGV2UserInfo(user_id = "1", vip_level = 4)) // test code sets paid
        // The paid login parameters are stored first. scan then launches and signs in, and returns
        // the main screen that the later scans reuse.
        val main = scan("tel:10086")
        waitForText("Scan type phone")
        compose.onNodeWithText("Scan button dial phone").performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10086", dial.dataString)

        scan("mailto:desk@quake.example?subject=Drill&body=Ready", main)
        waitForText("Scan type email")
        compose.onNodeWithText("Scan button send email").performClick()
        val send = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, send.action)
        // The query is split off: the mailto data keeps only the address, while subject and body
        // go into EXTRA_SUBJECT and EXTRA_TEXT.
        assertEquals("mailto:desk@quake.example", send.dataString)
        assertEquals("Drill" to "Ready", send.getStringExtra(Intent.EXTRA_SUBJECT) to send.getStringExtra(Intent.EXTRA_TEXT))
        // Without a query too, the code is an e-mail.
        assertEquals(AGScanType.EMAIL to "ops@quake.example", AGScanParser.parse("mailto:ops@quake.example").let { it.type to it.emailAddress })
        // An upper-case scheme (alphanumeric-mode QR codes) is an e-mail too.
        assertEquals(AGScanType.EMAIL to "ops@quake.example", AGScanParser.parse("MAILTO:ops@quake.example").let { it.type to it.emailAddress })

        scan("sms:13800138000?body=Meet%20at%20the%20field", main)
        waitForText("Scan type SMS")
        compose.onNodeWithText("Scan button send SMS").performClick()
        val sms = shadowOf(main).nextStartedActivity
        // The sms scheme is sent on as smsto, and the percent-encoded body arrives decoded, with
        // %20 as spaces, in the sms_body extra.
        assertEquals("smsto:13800138000" to "Meet at the field", sms.dataString to sms.getStringExtra("sms_body"))
        assertEquals(AGScanType.SMS to "13800138000", AGScanParser.parse("sms:13800138000").let { it.type to it.smsNumber })
        // A Wi-Fi code's first field (here the name, with an escaped ';') is read as the others are.
        assertEquals("Shelter;East" to "blanket77", AGScanParser.parse("WIFI:S:Shelter\\;East;T:WPA;P:blanket77;;").let { it.wifiSsid to it.wifiPassword })

        // The screen turns while a result shows: the recreated sheet, without its scan, closes.
        scan("Muster point B", main)
        // The plain-text type line confirms the result sheet is showing before the screen turns.
        waitForText("Scan type text")
        // The controller AppStart keeps for main performs the recreation. Idling the main looper
        // then runs the queued fragment work before the tag is looked up.
        val turned = AppStart.controllers[main]!!.recreate().get() as FragmentActivity
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(turned.supportFragmentManager.findFragmentByTag("AGScanResultBottomSheetDialog"))
    }

    @Test
    fun t10_otherAppsOpenTheDevelopersPage() {
        val more = moreFeatures()
        compose.onNodeWithText("Developers others app").performClick()
        // The row starts a VIEW intent with the developer page address directly from the More
        // features activity, so nothing is followed.
        val page = shadowOf(more).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://vip.example/#/omni-vip", page.dataString)
    }

    @Test
    fun t2_weatherSwitchSchedulesTheDailyNotificationThatOpensTheWeatherPage() {
        // Robolectric runs no manifest ContentProvider: start WorkManager as androidx.startup's provider does.
        AppInitializer.getInstance(AppStart.app).initializeComponent(WorkManagerInitializer::class.java)
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The flag is cleared first, so the tap on the daily-weather switch turns it on and
        // schedules the work.
        MMKV.defaultMMKV().encode("WEATHER_OPEN_NOTIFICATION", false)
        openRow(moreFeatures(), "Weather location")
        compose.onNodeWithText(AppStart.app.getString(R.string.open_deaily_weather)).performClick()
        // single() also requires exactly one work item under the unique name, so a double enqueue
        // fails here.
        val daily = WorkManager.getInstance(AppStart.app).getWorkInfosForUniqueWork("weather_notification_work").get().single()
        // A period of 24 hours is 86,400,000 ms.
        assertEquals(TimeUnit.HOURS.toMillis(24), daily.periodicityInfo!!.repeatIntervalMillis)
        val notifications = shadowOf(AppStart.app.getSystemService(NotificationManager::class.java))
        compose.waitUntil(10_000) { compose.waitForIdle(); notifications.getNotification(1001) != null } // the immediate run (WorkManager starts a worker on the main thread)
        val notification = notifications.getNotification(1001)
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT)!!.contains("°C"))
        // The last intent saved in the content PendingIntent is the one a tap would send, and it
        // must target the weather page.
        val tap = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(SplashWeatherActivity::class.java.name, tap.component?.className)
    }
}
