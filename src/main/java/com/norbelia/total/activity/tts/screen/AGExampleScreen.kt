/*
 * The TTS example library: a top bar with a back arrow and a list of sample texts; tapping a
 * sample hands its text to onSelect (the caller puts it in the text box and navigates back).
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

private val exampleTexts = listOf(
    "Good morning. Today is a fine day to check your emergency kit and your family's meeting point.",
    "When the ground shakes: drop, cover, and hold on until the shaking stops.",
    "Welcome to text to speech. Type any text, pick a voice, and press listen.",
    "Once upon a time, in a small town by the sea, there lived a clockmaker who never slept.",
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AGExampleScreen(controller: NavHostController, onSelect: (String) -> Unit) {
    // The whole screen is a single column: the app bar on top, then the list, which fills the
    // space left below it.
    Column(modifier = Modifier.fillMaxSize()) {
        // The back arrow calls navigateUp on the controller the caller passed in. It pops this
        // library off that controller's back stack and returns to the screen that opened it.
        TopAppBar(
            title = exampleLibLabel,
            navigationIcon = { IconButton(onClick = { controller.navigateUp() }, content = backIcon) },
        )
        // LazyColumn composes only the cards that are on screen. The 12dp padding surrounds the
        // list as a whole, and each card adds its own 6dp of vertical spacing.
        LazyColumn(modifier = Modifier.padding(12.dp)) {
            // Each card captures its own string, so a tap passes the sample text itself to
            // onSelect, not its position. Reordering exampleTexts therefore needs no change here.
            items(exampleTexts) { text ->
                Card(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable { onSelect(text) }) {
                    // This inner padding keeps long samples, such as the clockmaker line, from
                    // touching the card edge when they wrap.
                    Text(text, modifier = Modifier.padding(12.dp))
                }
            }
        }
    }
}
