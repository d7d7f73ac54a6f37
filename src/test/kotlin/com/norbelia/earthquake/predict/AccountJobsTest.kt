/*
 * Account jobs L15-L25, each reached from the app's start as a signed-in user reaches it: main
 * screen → options menu "My account" → the my-account page → account and security, personal
 * info, real name, sign out; with the network stand-in's accounts as the backend.
 */
package com.norbelia.earthquake.predict

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import androidx.lifecycle.ViewModelProvider
import com.norbelia.stubserver.Account
import com.norbelia.stubserver.StubServer
import com.norbelia.total.R
import com.norbelia.total.activity.AGAccountAndSafeActivity
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.AGUserViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var account: Account
    private lateinit var main: Activity

    @After
    fun stop() = AppStart.stop()

    private fun text(id: Int) = AppStart.app.getString(id)

    private fun idle() {
        compose.waitForIdle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        compose.waitForIdle()
    }

    /** The app started, a user signed in and the profile fetched as a sign-in does (AGUserViewModel.getUserInfo). */
    private fun signedIn() {
        main = AppStart.launch()
        account = AppStart.signIn()
        ViewModelProvider(main as androidx.activity.ComponentActivity)[AGUserViewModel::class.java].getUserInfo()
        idle()
    }

    /** Taps the row or button showing [label] on the newest screen, scrolling to it first. */
    private fun tap(label: String) {
        runCatching { compose.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText(label)) }
        compose.onAllNodesWithText(label).onLast().performClick()
        idle()
    }

    /** Follows the activity that [from] started last. */
    private fun next(from: Activity): Activity = AppStart.follow(shadowOf(from).nextStartedActivity)!!

    /** Main screen → options menu "My account". */
    private fun myAccount(): Activity {
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_about)
        return next(main).also { idle() }
    }

    private fun accountAndSafe(): Activity {
        val mine = myAccount()
        tap(text(R.string.account_and_safe))
        return next(mine).also { idle() }
    }

    /** Taps the DialogX button labelled [label] in [activity]'s window. */
    private fun dialogButton(activity: Activity, label: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == label && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(activity.window.decorView)!!.performClick()
        idle()
    }

    @Test
    fun l15_accountAndSafetyShowsTheAccount() {
        signedIn()
        val page = accountAndSafe()
        assertTrue(page is AGAccountAndSafeActivity)
        compose.onAllNodesWithText(account.phone).onLast().assertExists()
    }
}
