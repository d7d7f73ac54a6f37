/*
 * Misc jobs reached from the app's start: a feedback's image attachment opens the full-screen
 * preview (M6) and its video the player, which shares it (M7); the show-text page (M8, called by
 * the main screen's code); the contact page's e-mail caller API (M12).
 */
package com.norbelia.earthquake.predict

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import com.norbelia.stubserver.Feedback
import com.norbelia.stubserver.StubServer
import com.norbelia.total.activity.AGImagePreviewActivity
import com.norbelia.total.activity.ShowTextActivity
import com.norbelia.total.activity.ui.activity.AGVideoPlayerActivity
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.viewmodel.AGUserViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Runs under Robolectric on a 411dp by 2000dp screen, so long pages lay out more of their rows
 * before any scrolling. Every test starts the app through AppStart and drives its Compose content
 * through the rule below.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class MiscJobsTest {
    /**
     * The empty rule sets no content of its own; it finds nodes in whichever activities AppStart
     * launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * JUnit runs this after every test, passed or failed, so AppStart.stop always follows the
     * test's launch.
     */
    @After
    fun stop() = AppStart.stop()

    /**
     * Reads labels from the app's own resources, so taps and assertions use the strings the pages
     * show.
     */
    private fun text(id: Int) = AppStart.app.getString(id)

    /**
     * Scrolls toward the label, clicks the last node showing it, then idles so the click is
     * processed before the caller looks for the page it started.
     */
    private fun tap(label: String) {
        // onLast throws when nothing on screen scrolls, and performScrollToNode throws when no
        // child matches. Both failures are ignored, so the click below still finds the node when
        // it is already laid out.
        runCatching { compose.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText(label)) }
        compose.onAllNodesWithText(label).onLast().performClick()
        compose.idle()
    }

    /** A signed-in user with one feedback carrying [file] (a file served by the stand-in), on the feedback list. */
    private fun feedbackListWith(name: String, isVideo: Boolean): Activity {
        val main = AppStart.launch()
        val user = AppStart.signIn()
        // With the main activity as owner, the provider returns the AGUserViewModel that activity
        // already holds, so the user-info fetch after sign-in lands in that activity's model.
        ViewModelProvider(main as ComponentActivity)[AGUserViewModel::class.java].getUserInfo()
        // The name keys these 1024 bytes in the server's file table; the attachment URL below ends
        // in /files/ plus the same name.
        StubServer.store.extra.files[name] = ByteArray(1024) { 1 }
        // nextFeedbackId++ uses the current id and then advances it, so feedbacks from separate
        // calls keep distinct ids. The attachment map carries the URL under "key" and the isVideo
        // flag, which is false in m6 and true in m7.
        StubServer.store.extra.feedback += Feedback(StubServer.store.extra.nextFeedbackId++, user.userId, "Bug",
            "See the attachment", "", listOf(mapOf("key" to "${StubServer.baseUrl}/files/$name", "isVideo" to isVideo)),
            System.currentTimeMillis())
        compose.idle()
        // The about menu item opens the account page, whose feedback row is tapped next.
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_about)
        val account = AppStart.next(main).also { compose.idle() }
        tap(text(R.string.feed_back))
        // The list loads from the server after the page opens, so this waits up to 10 seconds for
        // the feedback's text before returning the list page.
        return AppStart.next(account).also {
            compose.waitUntil(10_000) { compose.onAllNodesWithText("See the attachment").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun m6_anImageAttachmentOpensThePreviewAndBackCloses() {
        val list = feedbackListWith("shot.png", isVideo = false)
        compose.onAllNodesWithContentDescription(text(R.string.feedback_image)).onLast().performClick()
        compose.idle()
        val preview = AppStart.next(list)
        assertTrue(preview is AGImagePreviewActivity)
        // The preview receives the attachment's server URL unchanged in the image_uri extra.
        assertEquals("${StubServer.baseUrl}/files/shot.png", preview.intent.getStringExtra("image_uri"))
        compose.onAllNodesWithContentDescription(text(R.string.back)).onLast().performClick()
        // isFinishing is checked straight after the back click, with no extra idling.
        assertTrue(preview.isFinishing)
    }

    @Test
    fun m7_aVideoAttachmentPlaysAndShares() {
        val list = feedbackListWith("clip.mp4", isVideo = true)
        // the label takes its own taps (inside the row, which opens the detail)
        compose.onAllNodesWithText(text(R.string.preview_video), useUnmergedTree = true).onLast().performClick()
        compose.idle()
        val player = AppStart.next(list)
        assertTrue(player is AGVideoPlayerActivity)
        compose.onAllNodesWithContentDescription(text(R.string.share)).onLast().performClick()
        // Sharing starts a chooser rather than the send intent itself; the send intent sits in the
        // chooser's EXTRA_INTENT and is unwrapped on the next line.
        val chooser = shadowOf(player).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared stream is the attachment's server URL, parsed as a Uri.
        assertEquals(Uri.parse("${StubServer.baseUrl}/files/clip.mp4"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }

    @Test
    fun m8_showTextPageShowsItsTitleAndBody() {
        val main = AppStart.launch()
        // Calls the page helper directly, as the main screen's code does, instead of reaching the
        // page through a tap.
        AGPageUtils.showText(main, "Notice", "Aftershocks may follow.")
        assertTrue(AppStart.next(main) is ShowTextActivity)
        compose.onAllNodesWithText("Notice").onLast().assertExists()
        compose.onAllNodesWithText("Aftershocks may follow.").onLast().assertExists()
    }

    @Test
    fun m12_contactPageWritesAnEmailToTheServiceMailbox() {
        val main = AppStart.launch()
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_about)
        val account = AppStart.next(main).also { compose.idle() }
        tap(text(R.string.contact_customer_service))
        val contact = AppStart.next(account)
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text(R.string.send_email)).fetchSemanticsNodes().isNotEmpty() }
        // Registers an activity that answers ACTION_SEND for text/plain in the default category,
        // so a send intent of that type resolves on the test's package manager.
        val mail = ComponentName("org.example.mail", "org.example.mail.Compose") // an e-mail app on the device
        shadowOf(AppStart.app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(AppStart.app.packageManager).addIntentFilterForActivity(mail,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
        tap(text(R.string.send_email))
        // As with sharing, the contact page starts a chooser. Its wrapped intent must carry
        // exactly one recipient, and comparing as a list checks both the count and the value.
        val chooser = shadowOf(contact).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf("10001@qq.com"), send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }
}
