/*
 * Text-to-speech jobs A5-A8, reached as a user reaches them: the main screen's options menu gift
 * item opens the points hub, whose "Text to speech" row (EarthquakeApp switches TTS on) opens
 * the speech page. The network stand-in synthesizes with espeak-ng and lame and charges
 * points per character.
 */
package com.norbelia.total.activity

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.norbelia.earthquake.predict.AppStart
import com.norbelia.earthquake.predict.waitFor
import com.norbelia.stubserver.Account
import com.norbelia.stubserver.StubServer
import com.norbelia.total.R
import com.norbelia.total.activity.tts.AGTTSActivity
import java.io.File
import java.net.URL
import javax.sound.sampled.AudioSystem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenu

/**
 * All tests here run on a 411 by 2000 dp screen, and each one starts the app through AppStart and
 * stops it afterwards.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TtsJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Set only by openTts, so the points checks can read the server-side balance.
     */
    private lateinit var account: Account
    /**
     * Formats a string resource with optional arguments, as the full-script button label needs.
     */
    private fun str(id: Int, vararg args: Any) = AppStart.app.getString(id, *args)

    @After
    fun stop() = AppStart.stop()

    /** Main screen → options menu gift → points hub → "Text to speech", for a signed-in user with 500 points. */
    private fun openTts(): AGTTSActivity {
        val main = AppStart.launch()
        account = AppStart.signIn().apply { points = 500 }
        // A bare RoboMenu item carries only the gift id, so this relies on the selection handler
        // telling items apart by id.
        main.onOptionsItemSelected(RoboMenu(main).add(0, R.id.ag_menu_main_integral, 0, ""))
        val hub = AppStart.follow(shadowOf(main).nextStartedActivity!!)!!
        compose.onNodeWithText(str(R.string.text_to_speech)).performClick()
        // Following the hub's recorded intent must yield the speech page itself, which the tests
        // then read through its viewModel.
        return AppStart.follow(shadowOf(hub).nextStartedActivity!!) as AGTTSActivity
    }

    @Test
    fun a5_typedTextIsSynthesizedForPoints() {
        val tts = openTts()
        compose.onNode(hasSetTextAction()).performTextInput("Hello world")
        // Several nodes carry the listen description, and the last of them is tapped.
        compose.onAllNodesWithContentDescription(str(R.string.ag_common_listen)).onLast().performClick()
        compose.waitFor(30_000) { tts.viewModel.currentAudioUrl.value.isNotEmpty() }
        // "Hello world" is 11 characters, so at one point per character 500 − 11 = 489. The same
        // balance must show on the server account and on the page.
        assertEquals(489L, account.points)
        assertEquals(489L, tts.viewModel.userIntegral.value)
        // The audio URL is fetched and must return more than 1000 bytes, which rules out an empty
        // file.
        assertTrue(URL(tts.viewModel.currentAudioUrl.value).readBytes().size > 1000)
    }

    @Test
    fun a5_signedOutListenOpensSignIn() {
        val main = AppStart.launch()
        main.onOptionsItemSelected(RoboMenu(main).add(0, R.id.ag_menu_main_integral, 0, ""))
        val hub = AppStart.follow(shadowOf(main).nextStartedActivity!!)!!
        compose.onNodeWithText(str(R.string.text_to_speech)).performClick()
        val tts = AppStart.follow(shadowOf(hub).nextStartedActivity!!) as AGTTSActivity
        compose.onNode(hasSetTextAction()).performTextInput("Hello")
        compose.onAllNodesWithContentDescription(str(R.string.ag_common_listen)).onLast().performClick()
        // When signed out, tapping listen starts the login page and no audio URL is set.
        assertEquals(AGLoginActivity::class.java.name, shadowOf(tts).nextStartedActivity?.component?.className)
        assertTrue(tts.viewModel.currentAudioUrl.value.isEmpty())
    }

    /** Seconds of sound that lame decodes from an MP3. */
    private fun decodedSeconds(mp3: ByteArray): Double {
        val wav = File.createTempFile("decoded", ".wav")
        // lame reads the MP3 from standard input ("-") and writes a WAV file. Closing the stream
        // ends its input, and waitFor lets it finish before the file is read. The lame binary must
        // be on the PATH.
        ProcessBuilder("lame", "--quiet", "--mp3input", "--decode", "-", wav.path).start().apply { outputStream.use { it.write(mp3) }; waitFor() }
        // Duration is frame count divided by frame rate, so 44,100 frames at 44,100 Hz gives 1.0
        // s. The temp file is deleted afterwards.
        return AudioSystem.getAudioInputStream(wav).use { it.frameLength / it.format.frameRate.toDouble() }.also { wav.delete() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a long role chip takes its real width
    fun a6_aTypedDialogueLineIsSynthesizedAndMerged() {
        val tts = openTts()
        compose.onNodeWithText(str(R.string.ag_tts_multi_role_dialogue)).performClick()
        compose.onNodeWithText(str(R.string.ag_tts_dialogue_add_line)).performClick()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Drop and cover")
        // Counts characters over every dialogue line, including any the page already had. It is
        // taken before synthesis, because that total is what gets charged.
        val chars = tts.viewModel.dialogueList.sumOf { it.text.text.length }
        assertEquals("Drop and cover", tts.viewModel.dialogueList.last().text.text)
        // Each line's role chip names its voice.
        compose.onNodeWithText("\uD83C\uDFAD ${str(R.string.ag_tts_role_narrator)} (${str(R.string.ag_tts_voice_narrator_male)})", substring = true).assertExists()
        // Keys served before synthesis, so any file added afterwards counts as a per-line clip.
        val served = StubServer.store.extra.files.keys.toSet()
        // The label is formatted with an empty argument and trimmed, so a substring match finds
        // the button whatever figure the real label shows.
        compose.onNode(hasText(str(R.string.ag_tts_dialogue_synthesize_full_script, "").trimEnd(), substring = true)).performClick()
        compose.waitFor(60_000) { tts.viewModel.currentAudioFilePath.value.endsWith(".mp3") }
        assertEquals(500L - chars, account.points)
        // The merged script decodes to its three lines and the 0.5 s pause after each.
        val lines = StubServer.store.extra.files.filterKeys { it !in served }.values.sumOf { decodedSeconds(it) }
        // Three lines with a 0.5 s pause after each add 3 × 0.5 = 1.5 s to the clips' total. The
        // 0.3 s tolerance absorbs MP3 decoder padding.
        assertEquals(lines + 1.5, decodedSeconds(File(tts.viewModel.currentAudioFilePath.value).readBytes()), 0.3)
        compose.onNodeWithContentDescription(str(R.string.ag_common_share)).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tts).nextStartedActivity.action)
        // Beside the chip each card keeps its buttons: a tap on copy copies the line.
        val size = tts.viewModel.dialogueList.size
        compose.onAllNodesWithContentDescription(str(R.string.ag_common_copy)).onFirst().assertIsDisplayed().performClick()
        // The copy shows up as one more line in the dialogue list.
        compose.waitFor(5_000) { tts.viewModel.dialogueList.size == size + 1 }
    }

    @Test
    fun a7_pickedVoiceBecomesTheCurrentOne() {
        val tts = openTts()
        // Seven voices must load before the current voice's name can be tapped to open the choice.
        compose.waitUntil(10_000) { tts.viewModel.timbreListData.value?.data?.size == 7 }
        compose.onNodeWithText(tts.viewModel.currentTimbre.value!!.name).performClick()
        compose.onNodeWithText("Lively, female").performClick()
        // The pick is confirmed when the current voice's id becomes the one expected for that
        // name.
        compose.waitUntil(5_000) { tts.viewModel.currentTimbre.value?.timbreId == 101001L }
        compose.onNodeWithText("Lively, female").assertExists()
    }

    @Test
    fun a8_exampleTextFillsTheEditor() {
        val tts = openTts()
        compose.onNodeWithText(str(R.string.ag_tts_example_read)).performClick()
        // The first example containing the phrase is picked, and the editor must then start with
        // its opening words.
        compose.onAllNodesWithText("drop, cover, and hold on", substring = true).onFirst().performClick()
        compose.waitUntil(5_000) { tts.viewModel.text.value.text.startsWith("When the ground shakes") }
    }
}
