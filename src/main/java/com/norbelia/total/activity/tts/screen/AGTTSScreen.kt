/*
 * Maps three routes onto one shared view model. "home" shows the main text screen, "example"
 * replaces the editor text with a picked sample, and "timbre-list" selects or previews a voice.
 * Both pickers return with navigateUp once a choice is made.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.TextFieldValue
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.viewmodel.AGTTSViewModel

@Composable
fun AGTTSScreen(
    model: AGTTSViewModel,
    controller: NavHostController,
    activity: AGBaseActivity
) {
    // "home" is the start destination, so the other routes are only reached from it and pop back
    // to it.
    NavHost(controller, "home") {
        composable("home") {
            AGTTSTextMain(model = model, controller = controller, activity = activity)
        }

        composable("example") {
            AGExampleScreen(controller) { text ->
                model.text.value = TextFieldValue(text)
                controller.navigateUp()
            }
        }
        composable("timbre-list") {
            AGTimbreListScreen(
                state = model.timbreListData,
                onItemSelect = { timbre ->
                    if (model.isDialogueMode.value) {
                        model.updateDialogueTimbre(model.activeDialogueIndex.value, timbre)
                    } else {
                        model.currentTimbre.value = timbre
                    }
                    controller.navigateUp()
                },
                onPlayPreview = { timbre -> model.playPreviewTimbre(timbre) },
                previewingTimbreUrl = model.previewingTimbreUrl.value,
                isPreviewPlaying = model.isPreviewPlaying.value
            )
        }
    }
}
