/*
 * Steps that the VIP and points job tests share: the app started and signed in, the main screen's
 * options menu, taps on what a page shows, the page a tap starts, waiting on the network
 * stand-in, and the buttons of a DialogX dialog.
 */
package com.norbelia.earthquake.predict

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.norbelia.stubserver.Account
import com.norbelia.stubserver.StubServer
import com.norbelia.total.net.api.BaseApi
import com.norbelia.total.utils.AGV2UserUtils
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

class PayJobSteps(private val compose: ComposeTestRule) {
    lateinit var main: Activity
    lateinit var account: Account
    val store get() = StubServer.store

    /** The app started to its main screen with a signed-in user holding [points]. */
    fun start(points: Long = 0): Activity {
        main = AppStart.launch()
        account = AppStart.signIn()
        // The user info a sign-in stores (as JustOneNet.initUserInfo does), which the pages' login checks read.
        AGV2UserUtils.saveLoginParams(runBlocking { BaseApi.v2UserAPi.userInfo() }.data)
        if (points > 0) store.changePoints(account, points, "test points")
        return main
    }

    fun stop() = AppStart.stop()

    fun string(id: Int, vararg args: Any): String = AppStart.app.getString(id, *args)

    /** Taps the options menu item [id] of the main screen and returns the page it opens. */
    fun menu(id: Int): Activity {
        shadowOf(main).clickMenuItem(id)
        compose.waitForIdle()
        return next(main)
    }

    /** The activity that [from] started last, once Compose has handed the tap on. */
    fun next(from: Activity): Activity = compose.waitForIdle().let { AppStart.next(from) }

    /** Taps the first node showing [text] (or containing it with [substring]); the last one, on the newest page, with [last]. */
    fun tap(text: String, substring: Boolean = false, last: Boolean = false) {
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        val nodes = compose.onAllNodesWithText(text, substring)
        val node = if (last) nodes.onLast() else nodes.onFirst()
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    /** Lets the network stand-in answer what the page asked and the page take it in. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) { compose.waitForIdle(); Thread.sleep(50) }
    }

    fun shows(text: String, substring: Boolean = false): Boolean =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(millis: Long = 10_000, condition: () -> Boolean) = compose.waitFor(millis, condition)

    /** Taps the button of a shown DialogX dialog (drawn into [activity]'s window) labelled [text]. */
    fun dialogButton(activity: Activity, text: String) {
        var button: View? = null
        waitFor { button = find(activity.window.decorView, text); button != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))   // the dialog's enter animation, as a user waits for it
        button!!.performClick()
        compose.waitForIdle()
    }

    private fun find(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text && v.isShown) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
