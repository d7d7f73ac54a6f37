/*
 * Account jobs L15-L25, each reached from the app's start as a signed-in user reaches it: main
 * screen → options menu "My account" → the my-account page → account and security (phone, e-mail,
 * password, WeChat unbind, delete), the profile card (personal info), real name, sign out; with the
 * network stand-in's accounts as the backend; WeChat reports the official-account scan, and the photo
 * picker and uCrop hand back the avatar's image, as they would.
 */
package com.norbelia.earthquake.predict

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.norbelia.stubserver.Account
import com.norbelia.stubserver.StubServer
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.activity.AGAccountAndSafeActivity
import com.norbelia.total.activity.AGPersonalInformationActivity
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.AGUserViewModel
import com.yalantis.ucrop.UCrop
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Each test starts the app afresh through AppStart.launch and ends in stop, so no test relies on
 * what an earlier one left behind. Pages are checked through the stub server's records and
 * AGV2UserUtils' login params, not only through what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * The rule launches no activity of its own. Activities come from Robolectric controllers, and
     * the rule only finds Compose nodes and drives Compose's clock.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The stub server's record of the signed-in user. Tests read its fields after a page acts,
     * because the server is where each change has to land.
     */
    private lateinit var account: Account
    /**
     * The activity that AppStart.launch ended on, used for the options menu. It is never added to
     * opened.
     */
    private lateinit var main: Activity
    /**
     * Controllers that next() built, in start order. next() sends the last one to the background
     * before building another, and opened.last() is the page a test checks with isFinishing.
     */
    private val opened = mutableListOf<ActivityController<Activity>>()

    @After
    fun stop() {
        AnGuo.showRealName(false)
        AppStart.stop()
    }

    /**
     * Labels come from the app's resources, so taps and lookups follow the app's own strings
     * instead of fixed text.
     */
    private fun text(id: Int) = AppStart.app.getString(id)

    /** The app started, a user signed in and the profile fetched as a sign-in does (AGUserViewModel.getUserInfo). */
    private fun signedIn(setup: Account.() -> Unit = {}) {
        main = AppStart.launch()
        // The nickname is what the l22 and l24 tests tap to open the personal-info page. setup
        // runs after it, so a test can still override any field, such as email or password.
        account = AppStart.signIn().apply { nickname = "Quake Fan" }.apply(setup)
        // Uses the session token that signIn stored, so the fetch reaches the stub server as this
        // account.
        ViewModelProvider(main as ComponentActivity)[AGUserViewModel::class.java].getUserInfo()
        // Later steps read the login params, so the test waits until the fetch has filled them for
        // this account's user id.
        compose.waitFor { AGV2UserUtils.getLoginParams()?.user_id == account.userId }
    }

    /**
     * A node needs the label and the matcher at once, so a plain Text with the same words is
     * skipped. onLast fails when nothing matches.
     */
    private fun node(label: String, matcher: SemanticsMatcher = hasClickAction()) = compose.onAllNodes(hasText(label) and matcher).onLast()

    /** Taps the control showing [label] on the newest screen, scrolling to it first. */
    private fun tap(label: String, matcher: SemanticsMatcher = hasClickAction()) {
        // Pages with no scrollable container, or a label outside it, make the scroll throw. The
        // failure is dropped and the tap goes ahead.
        runCatching { compose.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText(label)) }
        // Calls the node's click action directly instead of sending a touch at its bounds.
        node(label, matcher).performSemanticsAction(SemanticsActions.OnClick)
        // Lets the click's work and the app's posts run before the caller's next step.
        compose.idle()
    }

    /**
     * fetchSemanticsNodes returns an empty list rather than throwing, so waitFor can poll this.
     */
    private fun fieldShown(label: String) =
        compose.onAllNodes(hasText(label) and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()

    private fun codeFieldShown() = fieldShown(text(R.string.please_input_verity_code))

    /** Types into the field labelled [label] once its page shows it. */
    private fun type(label: String, value: String) {
        // Waits for the field for up to waitFor's default of 10 s, then replaces the field's whole
        // text.
        compose.waitFor { fieldShown(label) }
        node(label, hasSetTextAction()).performTextReplacement(value)
    }

    /** Opens the activity that [from] started last, the page under it going to the background as on a device. */
    private fun next(from: Activity): Activity {
        // Robolectric hands out each started intent once. If from started nothing, the intent is
        // null and the next lookup throws.
        val intent = shadowOf(from).nextStartedActivity
        // Pauses and stops only the previous page that next() built; on the first call opened is
        // empty and nothing is stopped.
        opened.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup takes the activity through create, start and resume. The controller is recorded so
        // that the following next() can send this page to the background.
        return Robolectric.buildActivity(type, intent).setup().also { opened += it }.get().also { compose.idle() }
    }

    /** Main screen → options menu "My account". */
    private fun myAccount(): Activity {
        // Robolectric delivers the menu item to main as if the user picked it, and the page it
        // starts is then opened with next().
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_about)
        return next(main)
    }

    /**
     * Two hops: the my-account page, then the account-and-security row on it.
     */
    private fun accountAndSafe(): Activity {
        val mine = myAccount()
        tap(text(R.string.account_and_safe))
        return next(mine)
    }

    /** Taps the DialogX button labelled [label] in [activity]'s window, first typing [input] into its field if given. */
    private fun dialogButton(activity: Activity, label: String, input: String? = null) {
        // Depth-first search that returns the first match. isShown also requires every ancestor to
        // be visible, so views in hidden parts of the tree are passed over.
        fun <T : View> find(v: View, match: (View) -> Boolean): T? = when {
            match(v) && v.isShown -> @Suppress("UNCHECKED_CAST") (v as T)
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), match) }
            else -> null
        }
        // Lets the dialog that the preceding tap opened attach to the window before the search.
        compose.idle()
        val root = activity.window.decorView
        // Types into the first shown EditText; the !! fails the test if the dialog has no field.
        input?.let { find<EditText>(root) { it is EditText }!!.setText(it) }
        // The label matches without regard to case. EditText is a TextView and is excluded, so
        // text typed into the field is never taken for the button.
        find<View>(root) { it is TextView && it !is EditText && it.text.toString().equals(label, true) }!!.performClick()
        compose.idle()
    }

    @Test
    fun l15_accountAndSafetyShowsTheAccount() {
        // With an email set, the page has a second account value to show beside the phone from
        // signIn.
        signedIn { email = "fan@example.com" }
        assertTrue(accountAndSafe() is AGAccountAndSafeActivity)
        compose.onAllNodesWithText(account.phone).onLast().assertExists()
        compose.onAllNodesWithText("fan@example.com").onLast().assertExists()
    }

    @Test
    fun l16_changePhoneWithCodeSentToTheNewNumber() {
        signedIn()
        // The modify-phone row starts its own activity, which next() opens.
        next(accountAndSafe().also { tap(text(R.string.modify_phone)) })
        // The number differs from signIn's default of 13800138000, so the check below can only
        // pass after the change.
        type(text(R.string.new_phone_number), "13900139000")
        tap(text(R.string.send_code))
        compose.waitFor { codeFieldShown() }
        // sentCodes.last() is the code the server issued for the send just made.
        type(text(R.string.please_input_verity_code), StubServer.store.sentCodes.last().code)
        tap(text(R.string.submit))
        compose.waitFor { account.phone == "13900139000" }
        // The page has to update the local login params as well as the server and then finish
        // itself.
        compose.waitFor { AGV2UserUtils.getLoginParams()?.phone_number == "13900139000" && opened.last().get().isFinishing }
    }

    @Test
    fun l17_changeEmailWithCodeSentToTheNewAddress() {
        signedIn()
        next(accountAndSafe().also { tap(text(R.string.modify_email)) })
        type(text(R.string.new_email), "new@example.com")
        tap(text(R.string.send_code))
        // The code must go to the new address and not to the account's old one.
        compose.waitFor { StubServer.store.sentCodes.any { it.target == "new@example.com" } && codeFieldShown() }
        type(text(R.string.please_input_verity_code), StubServer.store.sentCodes.last().code)
        // On this page the submit button carries the modify-email label.
        tap(text(R.string.modify_email))
        compose.waitFor { account.email == "new@example.com" }
    }

    @Test
    fun l18_changePasswordOfAnAccountThatHasOne() {
        // Giving the account a password makes the page change an existing one.
        signedIn { password = "old-secret" }
        next(accountAndSafe().also { tap(text(R.string.change_password)) })
        type(text(R.string.new_password), "new-secret")
        tap(text(R.string.confirm))
        compose.waitFor { account.password == "new-secret" && opened.last().get().isFinishing }
    }

    @Test
    fun l19_deleteAccountAfterTypingTheKeyword() {
        signedIn()
        val page = accountAndSafe()
        tap(text(R.string.delete_account))
        // The confirm dialog only goes ahead after its field holds the delete-account text.
        dialogButton(page, text(R.string.ok), input = text(R.string.delete_account))
        // The account must be gone from the server's store and the app signed out.
        compose.waitFor { account !in StubServer.store.accounts && !AGV2UserUtils.isLogin }
        // The account-and-security page closes itself after the deletion.
        assertTrue(page.isFinishing)
    }

    @Test
    fun l20_unbindWechat() {
        signedIn { wechatOpenid = "wx_fan"; wechatNickname = "fan on WeChat" }
        val page = accountAndSafe()
        // Tapping the bound WeChat row asks for confirmation in a dialog.
        tap(text(R.string.wechat))
        dialogButton(page, text(R.string.ok))
        compose.waitFor { account.wechatOpenid.isEmpty() && AGV2UserUtils.getLoginParams()?.wechat_bound == false }
        // The WeChat nickname must no longer appear anywhere on screen.
        assertEquals(0, compose.onAllNodesWithText("fan on WeChat").fetchSemanticsNodes().size)
    }

    @Test
    fun l21_bindWechatOfficialAccountFromThePaywall() {
        signedIn()
        // The tab and button labels come from this app module's resources, not
        // com.norbelia.total.R.
        tap(text(com.norbelia.earthquake.predict.R.string.main_tab_seismograph))
        tap(text(com.norbelia.earthquake.predict.R.string.d2))
        tap(text(R.string.wechat_mp_free_unlock_btn))
        // A scene appears once the app has asked the server for the official account's QR code.
        compose.waitFor { StubServer.store.mpScenes.isNotEmpty() }
        // the user scans the QR with WeChat and follows the official account; WeChat tells the backend
        val scan = URL(StubServer.baseUrl + "/stubserver/wechat/mp/scan").openConnection() as HttpURLConnection
        scan.requestMethod = "POST"
        scan.doOutput = true
        scan.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Sends the first scene the app requested, as a form field.
        scan.outputStream.use { it.write("scene_str=${StubServer.store.mpScenes.keys.first()}".toByteArray()) }
        assertEquals(200, scan.responseCode)
        // The server binds the account at once; the rest only checks that the app notices.
        assertTrue(account.wechatMpBound)
        // the dialog polls the bind status every two seconds and closes once bound
        compose.waitFor { compose.mainClock.advanceTimeBy(500); compose.onAllNodesWithText(text(R.string.wechat_mp_bind_and_free_unlock)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun l22_personalInfoChangesNickname() {
        signedIn()
        // Tapping the nickname on the my-account page's profile card opens personal info. The
        // assertion message shows the actual class if some other page opens.
        val page = next(myAccount().also { tap("Quake Fan") })
        assertTrue(page.javaClass.name, page is AGPersonalInformationActivity)
        // On the info page the nickname row is tapped again to get its edit field.
        tap("Quake Fan")
        node("Quake Fan", hasSetTextAction()).performTextReplacement("Seismo")
        tap(text(R.string.save))
        compose.waitFor { account.nickname == "Seismo" }
    }

    @Test
    fun l23_signOutEndsTheSession() {
        signedIn()
        val mine = myAccount()
        tap(text(R.string.sign_out))
        // The sign-out confirmation is a DialogX dialog in the my-account activity's window.
        dialogButton(mine, text(R.string.ok))
        // The server must also have dropped the session, not only the app.
        compose.waitFor { !AGV2UserUtils.isLogin && StubServer.store.sessions.isEmpty() }
    }

    @Test
    fun l24_expiredSessionSignsOut() {
        signedIn()
        // The token the app holds is now unknown to the server.
        StubServer.store.sessions.clear()
        // Opening the personal-info page is the step after which the app is expected to sign
        // itself out.
        next(myAccount().also { tap("Quake Fan") })
        // The local login params must be cleared too, not just the login flag.
        compose.waitFor { !AGV2UserUtils.isLogin && AGV2UserUtils.getLoginParams() == null }
    }

    @Test
    fun l25_realNameVerification() {
        AnGuo.showRealName()
        signedIn()
        next(myAccount().also { tap(text(R.string.ag_real_name_info_title)) })
        type(text(R.string.ag_real_name_label_name), "张三")
        type(text(R.string.ag_real_name_label_id_number), "11010519491231002X")
        // Ticks the last toggleable control on the page before submitting.
        compose.onAllNodes(isToggleable()).onLast().performClick()
        tap(text(R.string.submit))
        // Both the server's verification time and the app's local flag have to be set.
        compose.waitFor { account.realNameVerifiedAt.isNotEmpty() && AGV2UserUtils.getLoginParams()?.is_real_name_verified == true }
    }

    @Test
    fun l22_personalInfoUploadsACroppedAvatar() {
        signedIn()
        val page = next(myAccount().also { tap("Quake Fan") })
        tap(text(R.string.person_avatar))
        // the photo picker hands back the image the user picked
        val picked = File(page.cacheDir, "picked.png")
        // Writes a 120×80 PNG for the picker's result.
        picked.outputStream().use { Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the request the avatar tap started with the file's URI.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // uCrop (its activity needs the pre-AndroidX support library) hands back a square crop as it would
        var started: Intent? = null
        // nextStartedActivityForResult hands out each intent once. The loop keeps polling until
        // one of them targets UCropActivity.
        compose.waitFor { started = shadowOf(page).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == "com.yalantis.ucrop.UCropActivity" }; started != null }
        val crop = started!!
        // An X-to-Y ratio of 1 means the page asks for a square crop.
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f) / crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f))
        val source = BitmapFactory.decodeFile(crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI, Uri::class.java)!!.path)
        // For the 120×80 source, side is 80, so the crop is 80×80 from the top-left corner,
        // written as JPEG to uCrop's output URI.
        val side = minOf(source.width, source.height)
        val output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI, Uri::class.java)!!
        File(output.path!!).outputStream().use { Bitmap.createBitmap(source, 0, 0, side, side).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        compose.waitFor { account.avatar.isNotEmpty() }
        // The part of the avatar URL after /files/, once URL-decoded, is the key of the upload in
        // the server's file store.
        val key = java.net.URLDecoder.decode(account.avatar.substringAfter("/files/"), Charsets.UTF_8)
        assertTrue(key, key.startsWith("image/avatar_user/") && StubServer.store.extra.files[key]!!.isNotEmpty())
        // The app's stored avatar must match the URL the server saved.
        compose.waitFor { AGV2UserUtils.getLoginParams()?.avatar == account.avatar }
    }
}
