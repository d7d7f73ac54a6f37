/*
 * Builds the text-to-speech screen. It has a tab bar that switches between single-text reading and
 * multi-role dialogue, volume and speed sliders, and buttons that load text from an example page,
 * a picked file or the clipboard. Below those sit a text editor, a voice timbre picker and an
 * action row with play, stop, share, points and clear. All state lives in AGTTSViewModel: the
 * screen reads its state holders, so it recomposes when they change, and writes them back on user
 * input. Playback is stopped when the screen leaves composition and before any navigation, file
 * pick or clipboard paste.
 */
package com.norbelia.total.activity.tts.screen

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.ui.SizeBox
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.norbelia.total.utils.AGTTSPointsUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.SpeedConverter
import com.norbelia.total.viewmodel.AGTTSViewModel
import com.hjq.toast.Toaster
import kotlin.io.readText
import kotlin.io.use
import kotlin.text.Charsets

/**
 * Entry composable for the screen. The controller must know the "example" and "timbre-list"
 * routes. The activity is passed on to handleActionReadText and to the dialogue screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AGTTSTextMain(
    model: AGTTSViewModel,
    controller: NavHostController,
    activity: AGBaseActivity,
) {

    val context = LocalContext.current
    // The Unit key makes fetchUserIntegral run once each time this screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        model.fetchUserIntegral()
    }

    // 页面离开时停止播放
    DisposableEffect(Unit) {
        // onDispose fires when the screen leaves composition, for example on navigating to another
        // route, so audio started here does not keep playing behind it.
        onDispose {
            model.stopAudio()
        }
    }

    // 文件导入 launcher
    val importFileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Everything from opening the URI to decoding the text sits in this try. A failure at any
        // step shows a toast instead of crashing the picker callback.
        try {
            // openInputStream can return null for a URI the resolver cannot open. In that case the
            // import ends silently, with no toast.
            val inputStream = context.contentResolver.openInputStream(uri) ?: return@rememberLauncherForActivityResult
            // use closes the stream even if reading throws. The whole file is read into memory and
            // decoded as UTF-8.
            inputStream.use { stream ->
                val text = stream.bufferedReader(Charsets.UTF_8).readText()
                // A blank file leaves the existing editor text untouched and shows no success
                // toast.
                if (text.isNotBlank()) {
                    // A fresh TextFieldValue puts the cursor at the start. The toast reports the
                    // character count, so a 120-character file shows 120.
                    model.text.value = TextFieldValue(text)
                    Toaster.show(
                        context.getString(R.string.ag_tts_import_success, text.length)
                    )
                }
            }
        } catch (e: Exception) {
            // Exception messages may be null, so an empty string is put into the failure template
            // instead.
            Toaster.show(
                context.getString(R.string.ag_tts_read_file_failed, e.message ?: "")
            )
        }
    }

    // The root column keeps the tab bar and banner fixed on top. Only the content beneath them
    // changes with the mode.
    Column(modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background)) {
        // Tab 切换：单文朗读 / 多角色对话
        TabRow(
            selectedTabIndex = if (model.isDialogueMode.value) 1 else 0,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Both tabs only write isDialogueMode. Reading that state below is what swaps the
            // content on recomposition.
            Tab(
                selected = !model.isDialogueMode.value,
                onClick = { model.isDialogueMode.value = false },
                text = { singleTextReadLabel() },
            )
            Tab(
                selected = model.isDialogueMode.value,
                onClick = { model.isDialogueMode.value = true },
                text = { multiRoleDialogueLabel() },
            )
        }

        // 免责声明条
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.65f),
        ) {
            // The disclosure banner sits on the primary colour at 65% opacity, so it stands apart
            // from the background.
            disclosureBanner()
        }

        // In dialogue mode the whole lower area is delegated. The single-text tree is then
        // removed, along with its remembered values such as the clipboard cooldown timestamp.
        if (model.isDialogueMode.value) {
            AGDialogueModeScreen(model, controller, activity)
        } else {
            // The lazy list holds three items in order: the slider block, the text-source buttons,
            // and the editor with its actions.
            LazyColumn(modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                item {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The volume label truncates the float with toInt, so a slider value
                            // of 7.8 shows as 7.
                            Text(
                                text = stringResource(
                                    R.string.ag_tts_volume,
                                    model.speakVolume.value.toInt()
                                ),
                                modifier = Modifier.width(80.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 13.sp,
                            )
                            // The volume slider is continuous over 0 to 10, with no steps, and
                            // stores the raw float in the model.
                            Slider(
                                value = model.speakVolume.value,
                                onValueChange = { model.speakVolume.value = it },
                                valueRange = (0f..10f),
                                modifier = Modifier.weight(1f)
                            )
                        }

                        Spacer(modifier = Modifier.height(4.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The label runs the raw slider value through SpeedConverter.argToReal
                            // and formats the result to two decimals with the default locale. The
                            // model keeps only the raw value.
                            Text(
                                text = stringResource(
                                    R.string.ag_tts_speed,
                                    String.format(
                                        "%.2f",
                                        SpeedConverter.argToReal(model.speed.value)
                                    )
                                ),
                                modifier = Modifier.width(80.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 13.sp,
                            )
                            // The speed slider spans -2 to 2, so the stored argument can be
                            // negative. Its meaning as a rate comes only from SpeedConverter.
                            Slider(
                                value = model.speed.value,
                                onValueChange = { model.speed.value = it },
                                valueRange = (-2f..2f),
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
                item {
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The focus manager is read here so the paste button can drop focus from
                        // the text field.
                        val focusManager = LocalFocusManager.current
                        // remember keeps the last accepted paste time across recompositions.
                        // Because it starts at 0 and elapsedRealtime counts from boot, the first
                        // tap passes the cooldown.
                        val lastClickAtMs = remember { mutableLongStateOf(0L) }
                        val clipboardCooldownMs = 800L
                        // Audio is stopped before leaving for the example route, so playback does
                        // not overlap with that page.
                        Button(onClick = {
                            model.stopAudio()
                            controller.navigate("example")
                        }) { exampleReadLabel() }
                        Button(onClick = {
                            model.stopAudio()
                            importFileLauncher.launch("text/*")
                        }) { importFileLabel() }
                        // Focus is cleared first, so the keyboard and field focus are dropped
                        // before the text value is replaced.
                        Button(onClick = {
                            focusManager.clearFocus()
                            model.stopAudio()
                            if (!AnGuo.isAgreePrivacyPolicy()) {
                                // Without privacy-policy agreement the clipboard is never read,
                                // and the tap ends with no message.
                                return@Button
                            }
                            val now = SystemClock.elapsedRealtime()
                            if (now - lastClickAtMs.longValue < clipboardCooldownMs) {
                                return@Button
                            }
                            lastClickAtMs.longValue = now
                            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                            val clipData = clipboardManager?.primaryClip
                            if (clipData != null && clipData.itemCount > 0) {
                                // Only the first clip item is used. Items with no text, such as
                                // URIs, give an empty string and are skipped.
                                val text = clipData.getItemAt(0).text?.toString().orEmpty()
                                if (text.isNotBlank()) {
                                    model.text.value = TextFieldValue(text)
                                    // 粘贴成功时给轻提示
                                    Toaster.show(R.string.ag_tts_clipboard_pasted)
                                }
                            }
                        }) { clipboardLabel() }
                    }
                }
                item {
                    Column(modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.background)) {

                        // The wrapper gets the placeholder and the plain text of model.text, while
                        // the field inside edits the full value.
                        AGPrivacySafeTextFieldContainer(placeholder = stringResource(R.string.ag_tts_input_placeholder), modifier = Modifier
                            .fillMaxWidth(), value = model.text.value.text) {
                            // Binding the whole TextFieldValue keeps the cursor and selection
                            // across recompositions. The field has a fixed height of 150 dp and
                            // scrolls inside that height.
                            OutlinedTextField(modifier = Modifier
                                .height(150.dp)
                                .fillMaxWidth(),
                                value = model.text.value,
                                onValueChange = { model.text.value = it },
                                placeholder = { inputPlaceholderLabel() },
                            )
                        }

                        // Fixed gap between the editor and the timbre row.
                        SizeBox(10)

                        LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically){
                            item {
                                // With no timbre chosen, a plain button leads to the list. Once
                                // one is set, its item card opens the same "timbre-list" route
                                // when tapped.
                                val timbre = model.currentTimbre.value
                                if (timbre != null) {
                                    AGTimbreItemByScreen(model, timbre) {
                                        controller.navigate("timbre-list")
                                    }
                                } else {
                                    Button(onClick = {
                                        controller.navigate("timbre-list")
                                    }) { selectVoiceTimbreTitle() }
                                }

                            }
                        }

                        // The action row only appears for non-empty text, so clearing the field
                        // hides play, share and points together.
                        if(model.text.value.text.isNotEmpty()) {
                            Row(modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 10.dp),
                                verticalAlignment = Alignment.CenterVertically) {

                                // isSpeaking toggles this slot between the play button and the
                                // stop button.
                                if (!model.isSpeaking.value) {
                                    // Inside this row the text is already non-empty, so enabled is
                                    // always true here.
                                    IconButton(
                                        onClick = {
                                            model.handleActionReadText(
                                                activity,
                                                model.text.value.text
                                            )
                                        },
                                        enabled = model.text.value.text.isNotEmpty(),
                                    ) {
                                        // Tapping hands the activity and current text to
                                        // handleActionReadText, which decides how reading
                                        // proceeds.
                                        listenIcon()
                                    }
                                } else {
                                    IconButton(
                                        onClick = { model.stopAudio() },
                                    ) {
                                        stopIcon()
                                    }
                                }

                                // The share button appears only once currentAudioUrl holds a
                                // value. It sends that URL as plain text through a system chooser.
                                if (model.currentAudioUrl.value.isNotEmpty()) {
                                    IconButton(onClick = {
                                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                                            type = "text/plain"
                                            // The resource string is a format template, and the
                                            // audio URL fills its placeholder.
                                            putExtra(
                                                Intent.EXTRA_TEXT,
                                                String.format(
                                                    context.getString(R.string.ag_tts_share_speech_text),
                                                    model.currentAudioUrl.value,
                                                )
                                            )
                                        }
                                        context.startActivity(
                                            Intent.createChooser(
                                                shareIntent,
                                                context.getString(R.string.ag_tts_share_speech_title)
                                            )
                                        )
                                    }) {
                                        shareIcon()
                                    }
                                }

                                // The weighted spacer pushes the points column and the clear
                                // button to the right edge.
                                Spacer(modifier = Modifier.weight(1f))

                                Column {
                                    // The count is String.length, which counts UTF-16 characters
                                    // rather than words. For example, "你好 world" counts as 8.
                                    val wordCount = model.text.value.text.length
                                    // The points shown come from AGTTSPointsUtils for that
                                    // character count. They are recomputed on every recomposition.
                                    val pointsNeeded = AGTTSPointsUtils.calculateTTSPoints(wordCount)
                                    Text(
                                        text = stringResource(
                                            R.string.ag_tts_words_points, wordCount, pointsNeeded
                                        ),
                                        color = MaterialTheme.colorScheme.secondary,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.Bold,
                                    )

                                    // 全能会员显示剩余额度（仅云端服务）
                                    val userInfo = AGV2UserUtils.getLoginParams()
                                    // The remaining cloud quota appears only for a logged-in omni
                                    // VIP who is not an app-only VIP.
                                    if (userInfo != null && userInfo.isOmniVip && !userInfo.isAppOnlyVip) {
                                        Text(
                                            text = stringResource(
                                                R.string.ag_tts_omni_quota_hint,
                                                userInfo.omni_cloud_quota_remaining
                                            ),
                                            color = MaterialTheme.colorScheme.outline,
                                            fontSize = 11.sp,
                                        )
                                    }
                                }

                                // Setting an empty value makes the row's visibility check fail on
                                // the next recomposition, which removes this row.
                                Button(onClick = {
                                    model.text.value = TextFieldValue("")
                                },){
                                    clearLabel()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
