/*
 * Login jobs L1-L14 and the scan jobs T6-T8, each reached from the app's start as a user reaches
 * it: the main screen's options menu opens My account, its "please log in" card opens the login
 * screen, whose buttons open the login sheet and the other ways in. The network stand-in runs
 * in-process; the codes it "sends" are read from its store as a user reads them from the phone.
 */
package com.norbelia.earthquake.predict

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.utils.AGScanSecurityUtils
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.PackageMappingUtils
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.Tencent
import org.robolectric.shadows.ShadowToast
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import com.norbelia.total.utils.AGBottomDialogUtils
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
import com.norbelia.stubserver.StubServer
import com.norbelia.total.R
import com.norbelia.total.activity.AGLoginActivity
import com.norbelia.total.bottomsheet.AGBindBottomSheetDialog
import com.norbelia.total.bottomsheet.AGLoginBottomSheetDialog
import androidx.compose.ui.semantics.SemanticsActions
import com.norbelia.total.bean.TokenManager
import org.junit.After
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.bean.AGV2UserInfo
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Each test starts the app with AppStart.launch and tears it down with AppStart.stop. It checks
 * results in StubServer.store (accounts, sessions, sent codes, scan tickets) and in TokenManager's
 * token. The tall screen keeps more of each sheet composed at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class LoginJobsTest {
    /**
     * The empty rule starts no activity; it reaches the compositions of the activities that
     * AppStart starts, and its main clock is what settle() advances.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Getters, so each read uses the app and the StubServer store as they are at that moment.
     */
    private val app get() = AppStart.app
    private val store get() = StubServer.store

    @After
    fun stop() = AppStart.stop()

    /** The sheet's submit button (the last node with [id]'s text), scrolled into view and tapped. */
    private fun submit(id: Int) {
        // Requiring a click action as well as the label keeps plain text with the same wording
        // from matching.
        val button = hasText(text(id)) and hasClickAction()
        // The scroll fails when no scrollable container holds the button or it is already
        // composed; that failure is ignored, and the next line still scrolls the node into view.
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(button) }
        compose.onAllNodes(button).onLast().performScrollTo().performClick()
        settle()
    }

    /**
     * Labels come from the app's own resources, so lookups follow the app's current wording.
     */
    private fun text(id: Int) = app.getString(id)
    private fun click(id: Int) {
        val t = text(id)
        // a row of a lazy list that is not composed yet: scroll the list that holds it first
        if (compose.onAllNodesWithText(t).fetchSemanticsNodes().isEmpty()) {
            // firstOrNull stops at the first scrollable container that manages to scroll to the
            // text; the result is discarded, and only the scroll itself matters.
            compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.firstOrNull { i ->
                runCatching { compose.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(hasText(t)) }.isSuccess
            }
        }
        // Waits up to 5 s, because the text may only appear after an answer from StubServer.
        compose.waitFor(5000) { compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
        // Nodes outside any scrollable container cannot be scrolled to; that failure is ignored,
        // and the first match is clicked.
        compose.onAllNodesWithText(t).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        settle()
    }
    /**
     * Runs Android work posted to the main looper for the given time, then advances the compose
     * clock by the same time, then waits for compose to go idle; both clocks have to move for
     * animations and callbacks to finish.
     */
    private fun settle(ms: Long = 600) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        compose.mainClock.advanceTimeBy(ms)
        compose.waitForIdle()
    }
    /**
     * Indexes count every text field on screen in tree order, so an index depends on what is
     * composed at the time.
     */
    private fun field(i: Int): SemanticsNodeInteraction = compose.onAllNodes(hasSetTextAction())[i]
    private fun type(i: Int, s: String) = field(i).apply { runCatching { performScrollTo() } }.performTextInput(s).also { settle(100) }
    /**
     * The last toggleable node on screen is taken as the agreement checkbox.
     */
    private fun agree() = compose.onAllNodes(isToggleable()).onLast().performScrollTo().performClick().also { settle(100) }
    /** The code the stand-in "sent" to [target], once the request has reached it. */
    private fun lastCode(target: String): String {
        // The code request is sent asynchronously, so this waits for it; when several codes went
        // to the same target, last picks the newest.
        compose.waitFor(5000) { store.sentCodes.any { it.target == target } }
        return store.sentCodes.last { it.target == target }.code
    }

    /** Main screen → options menu "My account" → "please log in" → the login screen. */
    private fun loginScreen(settings: () -> Unit = {}): AGLoginActivity {
        val main = AppStart.launch()
        settings()
        // The options-menu item is clicked through Robolectric's shadow, and the main activity
        // then records the account page it starts.
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_about)
        // follow brings up the activity that the main screen asked for; !! fails the test if
        // nothing was started.
        val account = AppStart.follow(shadowOf(main).nextStartedActivity)!!
        settle()
        click(R.string.please_login)
        // The cast fails the test if the account page started anything other than the login
        // screen.
        val login = AppStart.follow(shadowOf(account).nextStartedActivity) as AGLoginActivity
        settle(1000)
        return login
    }

    /** In the sheet: code login with [phone], the code the stand-in sent, then "log in". */
    private fun codeLogin(phone: String) {
        // Switches the sheet to code login, where field 0 takes the phone and field 1 takes the
        // code.
        click(R.string.wechat_priority_code_login)
        type(0, phone)
        agree()
        click(R.string.agree_send)
        type(1, lastCode(phone))
        submit(R.string.login)
    }

    /** The login screen's "phone or e-mail" button opens the sheet (password mode). */
    private fun loginSheet(): AGLoginActivity = loginScreen().also { click(R.string.phone_or_email_login); settle(1000) }

    private fun assertSignedIn(login: Activity) {
        // Waits until the token is set and the login screen is finishing, which is when sign-in
        // has completed.
        compose.waitFor(10000) { TokenManager.getToken().isNotEmpty() && login.isFinishing }
        assertTrue(TokenManager.getToken().isNotEmpty())
        assertTrue(login.isFinishing)
        // The login screen has to hand back a "user_info" extra in its result intent.
        assertNotNull(shadowOf(login).resultIntent?.getSerializableExtra("user_info"))
    }

    @Test
    fun l1_myAccountOpensLoginScreenWithItsWays() {
        loginScreen()
        compose.onNodeWithText(text(R.string.phone_or_email_login)).assertExists()
        compose.onNodeWithText(text(R.string.other_login_ways)).assertExists()
    }

    @Test
    fun l2_smsCodeSignsInAndRegisters() {
        val login = loginSheet()
        codeLogin("13912345678")
        // A new number is registered on first code login, and a dialog offers to set a password;
        // "not now" closes it.
        clickWindowText(text(R.string.not_now))
        assertSignedIn(login)
        // A count of exactly one shows the account was created once and not duplicated.
        assertEquals(1, store.accounts.count { it.phone == "13912345678" })
    }

    @Test
    fun l3_passwordSignsIn() {
        val login = loginSheet()
        // The account is created in StubServer's store after the sheet is open and before the form
        // is submitted.
        store.newAccount().apply { phone = "13700001111"; areaCode = "86"; password = "secret12" }
        type(0, "13700001111")
        type(1, "secret12")
        agree()
        submit(R.string.login)
        assertSignedIn(login)
    }

    @Test
    fun l4_emailRegistersAndSignsIn() {
        val login = emailRegisterForm()
        submit(R.string.register)
        assertSignedIn(login)
        // The stored password is the one typed into the register form.
        assertEquals("secret12", store.accounts.single { it.email == "ann@example.org" }.password)
    }

    /** The sheet closed while the register request is out: its answer, coming to a closed sheet, still signs the new account in. */
    @Test
    fun l4_registerAnsweredAfterTheSheetIsClosedStillSignsIn() {
        val login = emailRegisterForm()
        // The click and the dismiss run in one main-thread turn, so the sheet is already gone when
        // the register answer arrives.
        compose.runOnUiThread { // register tapped and the sheet closed in one main-thread turn
            // Invoking the OnClick semantics action runs the click handler inside this block, with
            // no idling between it and the dismiss.
            compose.onAllNodes(hasText(text(R.string.register)) and hasClickAction()).onLast()
                .fetchSemanticsNode().config[SemanticsActions.OnClick].action!!.invoke()
            // dismissNow removes the sheet synchronously, before the block ends.
            login.supportFragmentManager.fragments.filterIsInstance<AGLoginBottomSheetDialog>().single().dismissNow()
        }
        compose.waitFor(10000) { TokenManager.getToken().isNotEmpty() }
        // The session behind the new token has to belong to ann's account.
        assertEquals(store.accounts.single { it.email == "ann@example.org" }.userId, store.sessions[TokenManager.getToken()])
    }

    /** L4's register form filled in for ann@example.org, ready to submit. */
    private fun emailRegisterForm() = loginSheet().also {
        // On the register form, field 0 takes the e-mail, field 1 the code and field 2 the
        // password.
        click(R.string.register_new_account)
        type(0, "ann@example.org")
        agree()
        click(R.string.agree_send)
        type(1, lastCode("ann@example.org"))
        type(2, "secret12")
    }

    /** Another device, signed in, scans and confirms a ticket through the stand-in (its own API calls). */
    private fun otherDeviceConfirms(ticket: String) {
        // The other device has its own account and session, separate from this device's sign-in.
        val other = store.newAccount().apply { phone = "13600000000" }
        val token = store.newSession(other)
        // Order matters: the ticket is marked scanned before it is confirmed, and each answer body
        // must contain "20000".
        for (step in listOf("scanned", "confirm")) {
            val c = java.net.URL("${StubServer.baseUrl}/api/v2/app/scan/$step").openConnection() as java.net.HttpURLConnection
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Authorization", token)
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.outputStream.use { it.write("ticket=$ticket".toByteArray()) }
            // Reading inputStream sends the request and fails on an HTTP error status.
            assertTrue(c.inputStream.reader().readText().contains("20000"))
        }
    }

    @Test
    fun l10_loginQrSignsInOnceAnotherDeviceConfirms() {
        val login = loginScreen()
        agree()
        // The scan button has no text, only the content description "Scan".
        compose.onNodeWithContentDescription("Scan").performScrollTo().performClick()
        // The app creates the ticket asynchronously; only one is expected, so its key is the
        // ticket.
        compose.waitFor(5000) { store.extra.scans.isNotEmpty() }
        otherDeviceConfirms(store.extra.scans.keys.single())
        compose.waitFor(10000) { TokenManager.getToken().isNotEmpty() }
        assertSignedIn(login)
    }

    /** WeChat and QQ sign-in on, as the backend's app settings turn them on (test code sets them). */
    private fun thirdPartyOn() {
        // Replaces AnGuoParams.params with a copy of the network params, or of default AdminParams
        // when there are none. As loginScreen's settings step, it runs after launch and before the
        // login screen opens.
        AnGuoParams.params = (AnGuoParams.netWorkParams ?: AdminParams())
            .copy(supportWechatLogin = true, pay_wechat_app_id = "wxstub", qq_hulian_app_id = "tencent1101")
    }

    /** The WeChat app's answer to a SendAuth request, handed to WXEntryActivity as WeChat hands it. */
    private fun wechatAnswers(code: String): Activity? {
        val b = Bundle()
        // A success response (errCode 0) carrying the code is serialised into the bundle that
        // MMessageActV2 delivers.
        SendAuth.Resp().apply { errCode = 0; this.code = code }.toBundle(b)
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName; bundle = b; content = "weixin://sendresp?appid=wxstub"
        })
        // The activity the delivery started is taken from Robolectric's record, and the token-key
        // extra is added before it is brought up.
        val intent = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        return AppStart.follow(intent)
    }

    /** A TextView with [label] in any window (DialogX dialogs), clicked. */
    private fun clickWindowText(label: String) {
        @Suppress("UNCHECKED_CAST")
        val roots = Class.forName("android.view.WindowManagerGlobal").let { c ->
            c.getDeclaredField("mViews").apply { isAccessible = true }.get(c.getMethod("getInstance").invoke(null)) as List<View>
        }
        // Depth-first search for the first shown TextView whose text equals the label exactly.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == label && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        compose.waitFor(10000) { roots.any { find(it) != null } }
        // Reversed, so the most recently added window, the one on top, is searched first.
        roots.reversed().firstNotNullOf { find(it) }.performClick()
        settle()
    }

    @Test
    fun l6_wechatAnswerSignsInAKnownWechatUser() {
        loginScreen()
        // By the test data, the code "abc" leads to the openid "wx_abc" on StubServer's side.
        val known = store.newAccount().apply { phone = "13500000000"; wechatOpenid = "wx_abc"; password = "secret12" }
        val entry = wechatAnswers("abc")!!
        compose.waitFor(10000) { entry.isFinishing && TokenManager.getToken().isNotEmpty() }
        assertEquals(known.userId, store.sessions[TokenManager.getToken()])
    }

    @Test
    fun l11_newWechatUserBindsAPhone() {
        val login = loginScreen()
        // No account holds the openid for "newbie", so a bind sheet opens in place of a sign-in.
        wechatAnswers("newbie")
        compose.waitFor(10000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() } // the bind sheet's phone field
        type(0, "13411112222")
        agree()
        click(R.string.send)
        type(1, lastCode("13411112222"))
        // The bind goes ahead once the code is typed; no button is tapped.
        compose.waitFor(10000) { store.accounts.any { it.wechatOpenid == "wx_newbie" } }
        assertEquals("wx_newbie", store.accounts.single { it.phone == "13411112222" }.wechatOpenid)
        assertSignedIn(login)
    }

    /** The bind is refused (another account took the WeChat account meanwhile); once it is free, a new code binds it. */
    @Test
    fun l11_aRefusedBindCanBeSentAgain() {
        val login = loginScreen()
        wechatAnswers("newbie")
        compose.waitFor(10000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Another account claims the same openid after the bind sheet opened and before the code
        // is sent, so the bind is refused.
        val other = store.newAccount().apply { phone = "13500000009"; wechatOpenid = "wx_newbie" }
        type(0, "13411112222")
        agree()
        click(R.string.send)
        type(1, lastCode("13411112222"))
        compose.waitFor(10000) { ShadowToast.getTextOfLatestToast() == "this wechat account is bound to another account" }
        // Freeing the openid lets the next attempt succeed.
        other.wechatOpenid = ""
        // No tap follows, so the bind is sent again from the changed code alone.
        field(1).performTextReplacement("1111") // the test environment's sign-in code
        settle(700)
        compose.waitFor(10000) { store.accounts.single { it.phone == "13411112222" }.wechatOpenid == "wx_newbie" }
        assertSignedIn(login)
    }

    /** The screen turns while the area-code picker is open: the recreated picker, whose pick would go nowhere, closes. */
    @Test
    fun l2_areaCodePickerClosesWhenTheScreenTurns() {
        val login = loginSheet()
        click(R.string.wechat_priority_code_login)
        // "+86" opens the area-code picker, a fragment tagged "country".
        compose.onNodeWithText("+86").performClick()
        settle()
        assertNotNull(login.supportFragmentManager.findFragmentByTag("country"))
        // Recreating through the activity's controller mimics a rotation; get() returns the new
        // activity instance.
        val turned = AppStart.controllers[login]!!.recreate().get() as FragmentActivity
        settle()
        assertNull(turned.supportFragmentManager.findFragmentByTag("country"))
    }

    @Test
    fun l8_qqAnswerSignsInAKnownQqUser() {
        val login = loginScreen(::thirdPartyOn)
        val known = store.newAccount().apply { phone = "13500000002"; qqOpenid = "QQ42"; password = "secret12" }
        agree()
        compose.onNodeWithContentDescription("QQ").performScrollTo().performClick()
        settle()
        // The QQ button has to start an activity for result whose action is Tencent.ACTION_LOGIN.
        val ask = shadowOf(login).nextStartedActivityForResult
        assertEquals(Tencent.ACTION_LOGIN, ask.intent.action)
        // The result carries QQ's JSON response; its openid "QQ42" matches the known account.
        shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK,
            Intent().putExtra(Tencent.EXTRA_RESPONSE, """{"ret":0,"openid":"QQ42","access_token":"at","expires_in":"3600"}"""))
        compose.waitFor(10000) { TokenManager.getToken().isNotEmpty() }
        assertEquals(known.userId, store.sessions[TokenManager.getToken()])
    }

    /** QQ's openid is new to the stand-in: the bind sheet opens; closed, a second tap uses QQ's still-valid session and opens it again. */
    @Test
    fun l8_secondQqTapWithAValidSessionOpensTheBindSheetAgain() {
        val login = loginScreen(::thirdPartyOn)
        agree()
        compose.onNodeWithContentDescription("QQ").performScrollTo().performClick()
        settle()
        // The openid "QQ7" belongs to no account, so a bind sheet opens.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(Tencent.EXTRA_RESPONSE, """{"ret":0,"openid":"QQ7","access_token":"at","expires_in":"3600"}"""))
        // The sheet is looked up by a fragment tag equal to its class's simple name.
        val sheet = AGBindBottomSheetDialog::class.java.simpleName
        compose.waitFor(10000) { login.supportFragmentManager.findFragmentByTag(sheet) != null }
        // Cancel is reached by content description, and closing the sheet must remove its
        // fragment.
        compose.onNodeWithContentDescription(text(R.string.cancel)).performClick()
        settle()
        assertNull(login.supportFragmentManager.findFragmentByTag(sheet))
        // No second result is delivered, so the sheet can only reopen from the session already
        // held.
        compose.onNodeWithContentDescription("QQ").performScrollTo().performClick()
        compose.waitFor(10000) { login.supportFragmentManager.findFragmentByTag(sheet) != null }   // no second trip to QQ
    }

    @Test
    fun l9_oneKeyLoginShowsItsFailure() {
        val login = loginScreen()
        // One-key login is hidden until the view model reports support, which the next line
        // forces.
        compose.onNodeWithText(text(R.string.local_one_key_login_desc)).assertDoesNotExist()
        login.agThirtyViewModel.isSupportOneKeyLogin.value = true
        agree()
        click(R.string.local_one_key_login_desc)
        // The failure is shown as a toast, and the token stays empty.
        assertEquals(text(R.string.one_key_loign_failed_please_check), ShadowToast.getTextOfLatestToast())
        assertTrue(TokenManager.getToken().isEmpty())
    }

    @Test
    fun l14_testDirectLoginSignsIn() {
        val login = loginScreen()
        click(R.string.test_login_vip)
        assertSignedIn(login)
        // Test login creates or uses exactly one account, with phone 13000000000.
        assertEquals(1, store.accounts.count { it.phone == "13000000000" })
    }

    /** My account, signed in, and its rows. */
    private fun myAccount(): FragmentActivity {
        val main = AppStart.launch()
        // signIn returns the signed-in account, whose id and phone go into the saved profile.
        val user = AppStart.signIn()
        // the profile that a sign-in stores on the device
        AGV2UserUtils.saveLoginParams(AGV2UserInfo(account = user.userId, phone = user.phone))
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_about)
        // The longer settle gives the account page time to load its rows.
        return (AppStart.follow(shadowOf(main).nextStartedActivity) as FragmentActivity).also { settle(1500) }
    }

    /** The camera scans [content]: the scan page's answer reaches the page that asked for it. */
    private fun scan(page: Activity, content: String) {
        click(R.string.ag_scan_entry_title)
        // The scan entry starts an activity for result, and the scanned content is delivered back
        // in the "SCAN_RESULT" extra.
        val ask = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(ask.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", content))
        settle(1500)
    }

    @Test
    fun t7_scanningAnAccountQrSignsThisDeviceIn() {
        val page = myAccount()
        val owner = store.newAccount().apply { phone = "13300000000"; nickname = "Owner" }
        val token = store.newSession(owner)
        // The token is cleared, so a matching token afterwards can only come from scanning the
        // owner's QR.
        TokenManager.setToken("")
        // The QR content is built from the app key, the owner's token, user id, nickname and
        // phone.
        val qr = AGScanSecurityUtils.generateEncryptedAuthUri(PackageMappingUtils.getAppKey(), "app", token, owner.userId, "Owner", owner.phone)
        scan(page, qr)
        clickWindowText(text(R.string.ag_scan_confirm_login))
        compose.waitFor(10000) { TokenManager.getToken() == token }
        assertEquals(token, TokenManager.getToken())
    }

    @Test
    fun t8_myQrCodeShowsTheAccountCode() {
        myAccount()
        click(R.string.ag_scan_my_qrcode)
        // The QR image is found through a content description equal to the entry's label.
        compose.waitFor(10000) { compose.onAllNodesWithContentDescription(text(R.string.ag_scan_my_qrcode)).fetchSemanticsNodes().isNotEmpty() }
        // The expired-retry text must be absent, so a valid code is shown.
        compose.onNodeWithText(text(R.string.qrcode_expired_click_retry)).assertDoesNotExist()
    }

    @Test
    fun l12_bindEmailWithItsCode() {
        val main = AppStart.launch()
        val user = AppStart.signIn()
        // The bind-email sheet is opened directly, with an empty callback.
        AGBottomDialogUtils.showBindEmail(main as FragmentActivity) {}
        settle()
        AppStart.controllers[main]!!.recreate() // the screen turns: the framework recreates the sheet
        settle()
        // Field 0 takes the e-mail and field 1 takes the code, as the sheet recreated after the
        // turn shows them.
        type(0, "bea@example.org")
        click(R.string.send)
        type(1, lastCode("bea@example.org"))
        click(R.string.bind_now)
        // user is StubServer's own account object, so its email changes when the bind is stored.
        compose.waitFor(10000) { user.email.isNotEmpty() }
        assertEquals("bea@example.org", user.email)
    }

    /** The [i]th text field of the page whose screen shows [title] (other pages stay composed behind it). */
    private fun pageField(title: Int, i: Int) =
        compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isRoot() and hasAnyDescendant(hasText(text(title)))))[i]
    /**
     * Only text fields in a window whose root also shows the page title are counted, so fields of
     * pages behind it are skipped.
     */
    private fun typeOn(title: Int, i: Int, s: String) = pageField(title, i).performTextInput(s).also { settle(100) }

    /** A POST to the stand-in as another party (the WeChat app, another device) makes it; returns the answer. */
    private fun post(path: String, form: String, token: String = ""): String {
        // Raw token in the Authorization header, form-encoded body; reading the response sends the
        // request.
        val c = java.net.URL("${StubServer.baseUrl}$path").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Authorization", token)
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(form.toByteArray()) }
        return c.inputStream.reader().readText()
    }

    @Test
    fun l5_forgotPasswordResetsByPhoneCode() {
        loginSheet()
        val user = store.newAccount().apply { phone = "13711112222"; areaCode = "86"; password = "oldpass1" }
        click(R.string.forgot_password_question)
        // The sheet's reset form takes the phone, the code and a password.
        type(0, user.phone)
        agree()
        click(R.string.agree_send)
        type(1, lastCode(user.phone))
        type(2, "whatever1")
        submit(R.string.reset_password)
        // Submitting the sheet's reset starts a separate reset page, which the test brings up.
        val page = AppStart.follow(shadowOf(AppStart.app).nextStartedActivity)!!
        settle()
        // Clearing sent codes makes lastCode return the page's new code, not the one sent for the
        // sheet.
        store.sentCodes.clear()
        // The page's fields are phone, code, new password and repeated password, in that order.
        typeOn(R.string.forget_password, 0, user.phone)
        click(R.string.send)
        typeOn(R.string.forget_password, 1, lastCode(user.phone))
        typeOn(R.string.forget_password, 2, "newpass9")
        typeOn(R.string.forget_password, 3, "newpass9")
        click(R.string.submit)
        // The final password is the page's "newpass9", not the one typed in the sheet.
        compose.waitFor(10000) { user.password == "newpass9" && page.isFinishing }
        assertEquals("newpass9", user.password)
    }

    @Test
    fun l7_wechatQrSignsInOnceWechatAuthorizes() {
        loginScreen(::thirdPartyOn)
        val known = store.newAccount().apply { phone = "13500000001"; wechatOpenid = "wx_scan"; password = "secret12" }
        agree()
        click(R.string.wechat_one_key_login)
        // The WeChat QR button makes the app create a scan ticket whose clientType is "wechat".
        compose.waitFor(10000) { store.extra.scans.values.any { it.clientType == "wechat" } }
        val scene = store.extra.scans.values.single { it.clientType == "wechat" }
        // Authorising that ticket with the known account's openid is what lets the app sign in.
        assertTrue(post("/stubserver/wechat/scan/authorize", "scene_id=${scene.id}&openid=wx_scan").contains("authorized"))
        compose.waitFor(10000) { TokenManager.getToken().isNotEmpty() }
        assertEquals(known.userId, store.sessions[TokenManager.getToken()])
    }

    @Test
    fun l13_setPasswordAfterFirstCodeLogin() {
        loginSheet()
        codeLogin("13912340000")
        // After the first code login, "set now" on the password dialog opens the set-password
        // page.
        clickWindowText(text(R.string.set_now))
        // error() fails the test with a message if no page was started.
        val page = AppStart.follow(shadowOf(AppStart.app).nextStartedActivity ?: error("no set-password page"))!!
        settle()
        typeOn(R.string.please_set_password, 0, "newpass1")
        typeOn(R.string.please_set_password, 1, "newpass1")
        click(R.string.confirm)
        val user = store.accounts.single { it.phone == "13912340000" }
        // Waits until the password is stored and the page is finishing.
        compose.waitFor(10000) { user.password.isNotEmpty() && page.isFinishing }
        assertEquals("newpass1", user.password)
    }

    @Test
    fun t6_scannedTicketIsAuthorizedForTheOtherDevice() {
        val page = myAccount()
        // A web client creates the ticket with no token; it is the only ticket, so single() finds
        // it.
        post("/api/v2/app/scan/create", "client_type=web&app_name=Web")
        val ticket = store.extra.scans.values.single()
        scan(page, "${StubServer.baseUrl}/scan/login?ticket=${ticket.id}")
        // Scanning the ticket's URL moves its status to "scanned"; confirming then moves it to
        // "authorized".
        compose.waitFor(10000) { ticket.status == "scanned" }
        click(R.string.ag_scan_auth_confirm)
        compose.waitFor(10000) { ticket.status == "authorized" }
        // The authorised ticket has to carry the user id of this device's session.
        assertEquals(store.sessions[TokenManager.getToken()], ticket.userId)
    }
}
