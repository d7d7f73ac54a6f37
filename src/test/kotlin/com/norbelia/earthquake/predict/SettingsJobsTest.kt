/*
 * Settings jobs C1-C14, each reached from the app's start as a user reaches it: the main screen's
 * options menu opens My account, whose rows open about, update, language, theme, personalised
 * settings, privacy documents, help, contact, feedback (list, detail, reply, delete; a new one
 * with an uploaded image), rating and sharing, youth mode (on and off with a PIN); with youth mode
 * on, checkout opens the youth-mode page instead of paying. The network stand-in answers in-process.
 */
package com.norbelia.earthquake.predict

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.norbelia.stubserver.StubServer
import com.norbelia.stubserver.replyToFeedback
import com.norbelia.stubserver.Feedback
import com.norbelia.total.activity.AGAboutActivity
import com.norbelia.total.activity.AGAboutComposeActivity
import com.norbelia.total.activity.AGContactActivity
import com.norbelia.total.activity.AGFeedBackActivity
import com.norbelia.total.activity.AGFeedbackListActivity
import com.norbelia.total.activity.AGLanguageComposeActivity
import com.norbelia.total.activity.AGPersonalizedSettingActivity
import com.norbelia.total.activity.AGThemeComposeActivity
import com.norbelia.total.activity.WebViewFullActivity
import com.norbelia.total.activity.YouthModActivity
import com.tencent.mmkv.MMKV
import com.norbelia.total.bean.AGUILang
import com.norbelia.total.ui.AGTheme
import com.norbelia.total.ui.getDefaultThemeId
import com.norbelia.total.ui.themeTypeState
import com.norbelia.total.utils.AGPersonalizedUtils
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.MMKVUtils
import com.norbelia.total.viewmodel.AGUserViewModel
import java.io.File
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Each test starts the app as a user does and reaches its page through menus and taps, with
 * StubServer answering in-process; this class uses the junit4 empty compose rule, not the v2 one
 * that SeismographJobsTest takes. Activities are launched by AppStart, so the rule only finds and
 * drives their compose trees.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class SettingsJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Assigned by myAccount and by the tests that launch the app themselves;
     * restartWithServerSettings replaces it with the relaunched activity.
     */
    private lateinit var main: Activity

    /**
     * AppStart.stop runs after every test, whether or not a dialog or a later activity is still
     * open.
     */
    @After
    fun stop() = AppStart.stop()

    /**
     * Resolves through AppStart.app's resources, so after c4 picks a language, labels looked up
     * this way come back in that language.
     */
    private fun text(id: Int) = AppStart.app.getString(id)

    /**
     * Polls until at least one node shows the label; with substring, a node whose text merely
     * contains it also counts.
     */
    private fun waitFor(label: String, substring: Boolean = false) = compose.waitFor {
        compose.onAllNodesWithText(label, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Taps what shows [label] on the newest screen, scrolling to it first. */
    private fun tap(label: String, substring: Boolean = false) {
        // Scrolling throws when there is no scrollable node or the label is not inside it; that
        // failure is dropped and the click is still tried.
        runCatching { compose.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText(label, substring)) }
        // With several matches the last one is clicked; performClick fails the test if nothing
        // matches.
        compose.onAllNodesWithText(label, substring).onLast().performClick()
        compose.idle()
    }

    /** The app started (signed in when asked, the profile fetched as a sign-in does), then menu ▸ My account. */
    private fun myAccount(signedIn: Boolean = false): Activity {
        main = AppStart.launch()
        if (signedIn) {
            AppStart.signIn()
            // Fetches the profile as a sign-in would, then idles so the account page opens with
            // the user already loaded.
            ViewModelProvider(main as ComponentActivity)[AGUserViewModel::class.java].getUserInfo()
            compose.idle()
        }
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_about)
        // AppStart.next returns the activity that main started, here the account page.
        return AppStart.next(main).also { compose.idle() }
    }

    /** Presses OK on the newest DialogX message dialog. */
    private fun confirmDialog() {
        // last throws if no MessageDialog is running, which fails the test at the step that
        // expected a dialog.
        val dialog = BaseDialog.getRunningDialogList().last { it is MessageDialog } as MessageDialog
        // The OK listener is invoked directly with a throwaway View instead of tapping the
        // dialog's button.
        dialog.okButtonClickListener.onClick(dialog, View(AppStart.app))
        compose.idle()
    }

    /** The server's settings change after a first start, and the app starts again, reading them anew. */
    private fun restartWithServerSettings(vararg values: Pair<String, Any>) {
        val app = StubServer.store.apps.first()
        // Numbers stay JSON numbers on the record; every other value is stored as its string form.
        values.forEach { (k, v) -> if (v is Number) app.addProperty(k, v) else app.addProperty(k, v.toString()) }
        // Relaunches through the package's launcher intent; both !! fail the test if there is no
        // launch intent or nothing was started.
        main = AppStart.follow(AppStart.app.packageManager.getLaunchIntentForPackage(AppStart.app.packageName)!!)!!
        // Both fields are compared with the record, so the wait ends only after the relaunch has
        // read the changed settings; it gives up after 10 s.
        compose.waitUntil(10_000) { AnGuoParams.getNetWorkParams()?.version_code == app.get("version_code").asInt &&
            AnGuoParams.getNetWorkParams()?.openHelp == app.get("open_help").asInt }
    }

    @Test
    fun c1_menuOpensMyAccountWithItsGroups() {
        val account = myAccount()
        assertTrue(account is AGAboutComposeActivity)
        // performScrollToNode fails when the row is absent, so this loop asserts that each of the
        // four rows exists.
        for (row in listOf(R.string.contact_customer_service, R.string.feed_back, R.string.language_settings, R.string.about_us)) {
            compose.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText(text(row)))
        }
    }

    @Test
    fun c2_aboutShowsNameVersionAndDocuments() {
        // Taps About us on the account page, then takes the activity that page started.
        val about = myAccount().let { tap(text(R.string.about_us)); AppStart.next(it) }
        assertTrue(about is AGAboutActivity)
        waitFor("Version 1.0 (1)")
        tap(text(R.string.privacy_policy))
        assertTrue(AppStart.next(about) is WebViewFullActivity)
    }

    @Test
    fun c3_aNewerPublishedVersionDownloadsAndInstalls() {
        main = AppStart.launch()
        // version_code 2 is above the 1 shown in c2's version line.
        restartWithServerSettings("version_code" to 2, "version_name" to "1.1.0",
            "down_app_url" to "/files/quake-1.1.0.apk")
        // Serves 4096 bytes at the download path; it.toByte() wraps the index, so the bytes cycle
        // through all 256 values.
        StubServer.store.extra.files["quake-1.1.0.apk"] = ByteArray(4096) { it.toByte() }
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_about)
        val about = AppStart.next(main).let { compose.idle(); tap(text(R.string.about_us)); AppStart.next(it) }
        waitFor("v1.1.0", substring = true)
        tap("v1.1.0", substring = true)
        confirmDialog()
        // The install step shows up as a started intent with the APK MIME type; the wait fails
        // after 10 s otherwise.
        compose.waitUntil(10_000) { shadowOf(about).peekNextStartedActivity()?.type == "application/vnd.android.package-archive" }
    }

    /** The device is on en_US (Robolectric's default). */
    @Test
    fun c4_aPickedLanguageIsAppliedThenFollowingTheSystemGivesTheDevicesBack() {
        val account = myAccount()
        tap(text(R.string.language_settings))
        assertTrue(AppStart.next(account) is AGLanguageComposeActivity)
        tap("Español")
        // The pick is stored under ag_language and applied to the app's configuration at once.
        assertEquals("es", MMKVUtils.get("ag_language", AGUILang::class.java)?.langIsoCode)
        assertEquals("es", AppStart.app.resources.configuration.locales[0].language)
        tap(text(R.string.follow_system_language))
        val stored = MMKVUtils.get("ag_language", AGUILang::class.java)
        // Following the system stores the code "default" together with the device locale, en_US
        // under Robolectric.
        assertEquals("default", stored?.langIsoCode)
        assertEquals(Locale.US, stored?.locale)
        assertEquals(Locale.US, AppStart.app.resources.configuration.locales[0])
    }

    @Test
    fun c5_aTappedThemeBecomesCurrentAndIsStored() {
        val account = myAccount()
        tap(text(R.string.theme_settings))
        assertTrue(AppStart.next(account) is AGThemeComposeActivity)
        tap("Coral")
        // The tapped theme becomes current and its ordinal is kept as the default theme id.
        assertEquals(AGTheme.CORAL_THEME, themeTypeState.value)
        assertEquals(AGTheme.CORAL_THEME.ordinal, getDefaultThemeId())
    }

    @Test
    fun c6_turningPersonalisedPushOffAsksThenStoresIt() {
        val account = myAccount()
        tap(text(R.string.personalized_settings))
        assertTrue(AppStart.next(account) is AGPersonalizedSettingActivity)
        tap(text(R.string.personalized_push))
        // The tap only asks: push stays on until the dialog is confirmed.
        assertTrue(AGPersonalizedUtils.isPersonalizedPushEnabled())
        confirmDialog()
        assertFalse(AGPersonalizedUtils.isPersonalizedPushEnabled())
        // Ads stay on, so the dialog changed push only.
        assertTrue(AGPersonalizedUtils.isPersonalizedAdsEnabled())
    }

    @Test
    fun c7_personalInfoListOpensItsDocument() {
        val account = myAccount()
        tap(text(R.string.personal_information_collection_list))
        val page = AppStart.next(account)
        assertTrue(page is WebViewFullActivity)
        // The document URL ends with the app's package name under /docs/person/.
        assertTrue(page.intent.getStringExtra("url")!!.endsWith("/docs/person/${AppStart.app.packageName}"))
    }

    @Test
    fun c8_helpShowsWhenTheServerTurnsItOn() {
        main = AppStart.launch()
        // open_help is 1 here; the Help row is reached only after this relaunch.
        restartWithServerSettings("open_help" to 1)
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_about)
        val account = AppStart.next(main).also { compose.idle() }
        tap(text(R.string.help))
        assertTrue(AppStart.next(account).intent.getStringExtra("url")!!.contains("/docs/help/"))
    }

    @Test
    fun c9_contactShowsTheServersQqAndCopiesIt() {
        val account = myAccount()
        tap(text(R.string.contact_customer_service))
        val contact = AppStart.next(account)
        assertTrue(contact is AGContactActivity)
        waitFor("10001")
        waitFor("quake_helper")
        // Index 0 is the first Copy button, the QQ row's; the clipboard check expects its number.
        compose.onAllNodesWithText(text(R.string.copy))[0].performClick() // the QQ row's button
        val clipboard = AppStart.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("10001", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun c10_feedbackListDetailReplyAndDelete() {
        val account = myAccount(signedIn = true)
        // single() also checks that the sign-in left exactly one account on the server.
        val user = StubServer.store.accounts.single()
        // The counter is read and then incremented, so the reply to id 1 reaches this entry only
        // when the counter starts at 1.
        StubServer.store.extra.feedback += Feedback(StubServer.store.extra.nextFeedbackId++, user.userId, "Bug",
            "The map does not load", "", emptyList(), System.currentTimeMillis())
        StubServer.store.replyToFeedback(1, "Fixed in the next version")
        tap(text(R.string.feed_back))
        assertTrue(AppStart.next(account) is AGFeedbackListActivity)
        waitFor("The map does not load")
        tap("The map does not load")
        waitFor("Fixed in the next version")
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Thanks")
        tap(text(R.string.send))
        // Two messages: the server's reply added above and the user's Thanks.
        compose.waitUntil(10_000) { StubServer.store.extra.messages.size == 2 }
        assertEquals(listOf("Fixed in the next version", "Thanks"), StubServer.store.extra.messages.map { it.message })
        waitFor("Thanks") // the thread reloads with it
        tapDelete()
        confirmDialog()
        compose.waitUntil(10_000) { StubServer.store.extra.feedback.isEmpty() }
    }

    /** The feedback detail's delete action: the one icon button in its top bar without a label. */
    private fun tapDelete() {
        // Clickable with no description, text or editable text; the last such node is taken as the
        // delete button.
        val unlabelled = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and SemanticsMatcher.keyNotDefined(SemanticsProperties.EditableText)
        compose.onAllNodes(unlabelled).onLast().performClick()
        compose.idle()
    }

    @Test
    fun c11_m10_newFeedbackWithAnUploadedImage() {
        // 2048 bytes, each 7, so the upload is non-empty.
        val shot = File(AppStart.app.cacheDir, "shot.png").apply { writeBytes(ByteArray(2048) { 7 }) }
        val form = feedbackFormWithPicks(shot)
        // The picked image uploads as soon as it is picked, before Submit.
        compose.waitUntil(10_000) { StubServer.store.extra.files.size == 1 }
        // The image count label has moved from 0/5 to 1/5.
        waitFor("1/5")
        tap(text(R.string.submit))
        compose.waitUntil(10_000) { StubServer.store.extra.feedback.isNotEmpty() }
        val sent = StubServer.store.extra.feedback.single()
        assertEquals("Alerts come late", sent.content)
        assertEquals(1, sent.files.size)
        confirmDialog()
        // The form finishes with RESULT_OK after the success dialog is confirmed.
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
    }

    @Test
    fun c11_m10_deletingAPickWhoseUploadFailedKeepsTheOtherUpload() {
        val empty = File(AppStart.app.cacheDir, "empty.png").apply { writeBytes(ByteArray(0)) } // its upload fails
        val shot = File(AppStart.app.cacheDir, "shot.png").apply { writeBytes(ByteArray(2048) { 7 }) }
        feedbackFormWithPicks(empty, shot)
        compose.waitUntil(10_000) { StubServer.store.extra.files.size == 1 }
        // Index 0 is the first pick's thumbnail, the empty file, since it leads the clip.
        compose.onAllNodesWithContentDescription("Delete")[0].performClick() // the empty file's thumbnail
        compose.idle()
        waitFor("1/5")
        // Removing the failed pick leaves the other file's upload on the server.
        assertEquals(1, StubServer.store.extra.files.size) // the shot's upload is still on the server
        tap(text(R.string.submit))
        compose.waitUntil(10_000) { StubServer.store.extra.feedback.isNotEmpty() }
        // The sent feedback carries only the image that uploaded.
        assertEquals(1, StubServer.store.extra.feedback.single().files.size)
    }

    /** The feedback form, opened from the list by a signed-in user, with its text typed and [files] picked as images. */
    private fun feedbackFormWithPicks(vararg files: File): AGFeedBackActivity {
        val account = myAccount(signedIn = true)
        tap(text(R.string.feed_back))
        val list = AppStart.next(account)
        compose.onAllNodesWithContentDescription(text(R.string.add_feedback)).onLast().performClick()
        compose.idle()
        // Takes the started-for-result intent and follows it, so the form runs as a real activity.
        val forResult = shadowOf(list).nextStartedActivityForResult
        val form = AppStart.follow(forResult.intent) as AGFeedBackActivity
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Alerts come late")
        tap("0/5")
        tap(text(R.string.choose_image))
        val picker = shadowOf(form).nextStartedActivityForResult
        // The first file builds the ClipData, with an empty label; the rest are added as further
        // items, giving a multi-pick result.
        val clip = ClipData.newRawUri("", android.net.Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(android.net.Uri.fromFile(it))) }
        // Delivered to the form as the picker's result, as if the user chose these images.
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        compose.idle()
        return form
    }

    @Test
    fun c12_praiseUsOpensTheStorePage() {
        val account = myAccount()
        tap(text(R.string.praise_us))
        val market = shadowOf(account).nextStartedActivity
        // The rating row opens the store's details page for this package.
        assertEquals("market://details?id=${AppStart.app.packageName}", market.dataString)
    }

    @Test
    fun c13_shareAppOpensTheShareSheet() {
        val account = myAccount()
        tap(text(R.string.share_app))
        val chooser = shadowOf(account).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The two-argument getParcelableExtra needs API 33 or later.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(AppStart.app.packageName))
    }

    @Test
    fun c14_youthModeSendsCheckoutToItsPage() {
        // Stored before launch, so the app starts with youth mode already on.
        MMKV.defaultMMKV().encode("youth_mode", true)
        main = AppStart.launch()
        AppStart.signIn()
        ViewModelProvider(main as ComponentActivity)[AGUserViewModel::class.java].getUserInfo()
        compose.idle()
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_vip)
        val vip = AppStart.next(main).also { compose.idle() }
        // The pay label is matched by substring, since the button text holds more than the word.
        tap(text(R.string.pay), substring = true)
        assertTrue(AppStart.next(vip) is YouthModActivity)
        // The account is not VIP, so no payment took place.
        assertTrue(StubServer.store.accounts.single().let { !it.isVip })
    }

    /** Types [pin] into each PIN field of the dialog and confirms. */
    private fun enterPin(pin: String) {
        // The indices are taken once; each step queries the nodes again, since typing can rebuild
        // them.
        compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().indices.forEach {
            compose.onAllNodes(hasSetTextAction())[it].performTextClearance()
            compose.onAllNodes(hasSetTextAction())[it].performTextInput(pin)
        }
        tap(text(R.string.confirm))
    }

    /** 320dp wide: wider, Robolectric loops forever laying out a Compose dialog with a text field. */
    @Test
    @Config(qualifiers = "w320dp-h2000dp")
    fun c14_youthModeTurnsOnAndOffWithTheSamePin() {
        val account = myAccount()
        tap(text(R.string.youth_mode))
        assertTrue(AppStart.next(account).also { compose.idle() } is YouthModActivity)
        tap(text(R.string.youth_mode_description))
        // The new PIN is typed into both fields, entry and confirmation.
        enterPin("1234") // a new PIN, typed twice
        assertTrue(MMKV.defaultMMKV().decodeBool("youth_mode"))
        assertEquals("1234", MMKV.defaultMMKV().decodeString("youth_mode_pin"))
        tap(text(R.string.youth_mode_description))
        // A different PIN shows the error and leaves youth mode on.
        enterPin("4321")
        waitFor(text(R.string.youth_mode_pin_error))
        assertTrue(MMKV.defaultMMKV().decodeBool("youth_mode"))
        // The PIN set earlier turns youth mode off.
        enterPin("1234")
        assertFalse(MMKV.defaultMMKV().decodeBool("youth_mode"))
    }
}
