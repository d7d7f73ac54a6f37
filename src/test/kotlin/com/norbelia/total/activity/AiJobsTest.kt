/*
 * AI jobs A1-A2, reached as a user reaches them: the main screen's options menu "AI assistant"
 * (EarthquakeApp switches AI on), My account's AI row or the points page's AI chip opens the chat,
 * whose history icon opens the history.
 * The network stand-in's model restates the prompt; sessions and points are kept in its store.
 */
package com.norbelia.total.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.utils.AGAiImageHelper
import com.norbelia.total.utils.AGAiTextHelper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.norbelia.earthquake.predict.AppStart
import com.norbelia.earthquake.predict.PayJobSteps
import com.norbelia.stubserver.Account
import com.norbelia.stubserver.StubServer
import com.norbelia.total.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu

/**
 * Each test reaches an AI screen from a freshly launched app. The points and sessions it checks
 * afterwards are read from the account object and the StubServer store, and AppStart is stopped
 * after every test.
 */
@RunWith(RobolectricTestRunner::class)
class AiJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Set by openChat or mainScreen at sign-in. The points checks read it after the server has
     * charged.
     */
    private lateinit var account: Account
    private fun str(id: Int) = AppStart.app.getString(id)

    @After
    fun stop() = AppStart.stop()

    /** Main screen → options menu "AI assistant" → the chat page, for a signed-in user with 100 points. */
    private fun openChat(): AGAiChatActivity {
        val main = AppStart.launch()
        // Each AI reply here costs 10 of these 100 points, as the 90 and 80 checks below show.
        account = AppStart.signIn().apply { points = 100 }
        val menu = RoboMenu(main)
        // The activity inflates its own menu into the RoboMenu. The AI item is then found there
        // and passed to onOptionsItemSelected, as a tap would be.
        main.onCreateOptionsMenu(menu)
        main.onOptionsItemSelected(menu.findItem(R.id.ag_menu_main_ai))
        return AppStart.follow(shadowOf(main).nextStartedActivity!!) as AGAiChatActivity
    }

    private fun send(text: String) {
        // The input is found as the editable node that still shows its placeholder text.
        compose.onNode(hasSetTextAction() and hasText(str(R.string.ai_input_placeholder))).performTextInput(text)
        compose.onNodeWithText(str(R.string.send)).performClick()
        // Waits until a reply that restates the prompt, with the sent text in quotes, has arrived.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("You asked: \"$text\"", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun a1_chatStreamsAReplyUnderAPresetRoleAndCharges() {
        openChat()
        compose.onNodeWithContentDescription(str(R.string.ai_edit_role)).performClick()
        compose.onNodeWithText(str(R.string.ai_role_preset_translator)).performClick()
        compose.onNodeWithText(str(R.string.save)).performClick()
        send("hello there")
        // With the translator role saved, the reply is prefixed in brackets with the first 60
        // characters of that role's description.
        compose.onNodeWithText("[${str(R.string.ai_role_preset_translator_desc).take(60)}] You asked: \"hello there\"", substring = true).assertExists()
        // Regenerate shows on the role and, once the stream ends, on the reply.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(str(R.string.ai_regenerate))).fetchSemanticsNodes().size == 2 }
        // One reply costs 10 points: 100 − 10 = 90.
        assertEquals(90L, account.points)

        // Index 1 is expected to copy the reply, as the clipboard check shows.
        compose.onAllNodes(hasText(str(R.string.ag_common_copy)))[1].performClick()
        val clip = (AppStart.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        assertTrue(clip!!.getItemAt(0).text.startsWith("[${str(R.string.ai_role_preset_translator_desc).take(60)}] You asked"))

        compose.onAllNodes(hasText(str(R.string.ai_regenerate)))[1].performClick()
        // Regenerating charges again (90 − 10 = 80), and the new reply must contain the
        // restates-the-request wording.
        compose.waitUntil(10_000) { account.points == 80L && compose.onAllNodes(hasText("restates the request", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Main screen → options menu "My account" → its AI row. */
    @Test
    fun a1_myAccountRowOpensTheChat() {
        val main = AppStart.launch()
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_about)
        // AppStart.next takes main and returns the My account activity opened from it. That
        // activity's AI row must start the chat.
        val mine = AppStart.next(main)
        compose.onNodeWithText(str(R.string.ai)).performClick()
        assertEquals(AGAiChatActivity::class.java.name, shadowOf(mine).nextStartedActivity?.component?.className)
    }

    /** Main screen → options menu gift → points hub → "Earn points" → the points page's AI chip. */
    @Test
    fun a1_pointsPageChipOpensTheChat() {
        val s = PayJobSteps(compose).apply { start() }
        val hub = s.menu(R.id.ag_menu_main_integral)
        s.tap(str(R.string.earn_points))
        val points = s.next(hub)
        s.tap("AI")
        // Only the recorded intent is checked here, and the chat page itself is not opened.
        assertEquals(AGAiChatActivity::class.java.name, shadowOf(points).nextStartedActivity?.component?.className)
    }

    @Test
    fun a2_historyListsRenamesDeletesAndOpensSessions() {
        val chat = openChat()
        send("first question")
        // A new chat makes the second question start its own session, so the store then holds two
        // sessions.
        compose.onNodeWithContentDescription(str(R.string.ai_new_chat)).performClick()
        send("second question")
        // The second session is the newer one, listed on top; the first is opened in the end.
        StubServer.store.ai.sessions.last().updated = "9999"
        compose.onNodeWithContentDescription(str(R.string.ai_chat_history)).performClick()
        // The history page is started for a result, so the session chosen there returns through
        // the chat's activity result.
        val request = shadowOf(chat).nextStartedActivityForResult
        val history = AppStart.follow(request.intent) as AGAiChatHistoryActivity

        // Both sessions are listed once two rename buttons exist.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(str(R.string.ai_rename_session)).fetchSemanticsNodes().size == 2 }
        // Rows show newest first, as the server lists them; the top one is renamed, then deleted.
        val (top, other) = StubServer.store.ai.sessions.sortedByDescending { it.updated }.map { it.title }
        compose.onAllNodesWithContentDescription(str(R.string.ai_rename_session))[0].performClick()
        // The rename field is the editable, clickable node that holds the top title, and its text
        // is replaced in place.
        compose.onNode(hasSetTextAction() and hasText(top) and hasClickAction()).performTextReplacement("Renamed")
        compose.onNodeWithText(str(R.string.ui_ok)).performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Renamed")).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(str(R.string.delete))[0].performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Renamed")).fetchSemanticsNodes().isEmpty() }
        // After the delete, the store keeps only the other session.
        assertEquals(listOf(other), StubServer.store.ai.sessions.map { it.title })

        compose.onNode(hasText(other) and hasClickAction()).performClick()
        assertTrue(history.isFinishing)
        // Results are not delivered between activities here, so the history's result intent is
        // passed to the chat by hand.
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(history).resultIntent)
        // The reopened session's reply must restate its title, which holds only when a session's
        // title is its first question.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("You asked: \"$other\"", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The main screen of a started app, for a signed-in user with 100 points (the sheets' callers are host apps). */
    private fun mainScreen(): FragmentActivity =
        (AppStart.launch() as FragmentActivity).also { account = AppStart.signIn().apply { points = 100 } }

    @Test
    fun a3_optimiserRewritesTheSelectionInPlace() {
        val main = mainScreen()
        // Selection 8 to 28 covers exactly "the quake was strong", because "Before. " is 8
        // characters and the phrase is 20.
        val edit = EditText(main).apply { setText("Before. the quake was strong. After."); setSelection(8, 28) }
        AGAiTextHelper.showOptimizeDialog(main, edit, "Tidy this")
        compose.onNodeWithText(str(R.string.ai)).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(str(R.string.ai_optimize_apply))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(str(R.string.ai_optimize_apply)).performClick()
        val text = edit.text.toString()
        // The selection is replaced by the reply to "Tidy this", a blank line and the selected
        // text, and the text on either side is kept.
        assertTrue(text, text.startsWith("Before. You asked: \"Tidy this\n\nthe quake was strong\"") && text.endsWith(". After."))
        // One optimisation costs 10 of the 100 points.
        assertEquals(90L, account.points)
    }

    @Test
    fun a4_imageIsSentToAVisionModelAndItsTextHandedBack() {
        val main = mainScreen()
        // A blank 40 by 30 bitmap, whose size the reply is expected to report.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        var applied = ""
        // The callback receives the text the user applies, and the variable stays empty until
        // then.
        AGAiImageHelper.showImageToTextDialog(main, bitmap) { applied = it }
        // The dialog must show the expected model name before AI is tapped.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("stand-in-vision")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(str(R.string.ai)).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(str(R.string.ai_image_apply))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(str(R.string.ai_image_apply)).performClick()
        assertTrue(applied, applied.contains("The image is 40x30 pixels") && applied.contains("stand-in-vision"))
    }
}
