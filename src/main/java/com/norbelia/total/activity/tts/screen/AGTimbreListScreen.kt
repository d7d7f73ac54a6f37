/*
 * Renders a filterable list of text-to-speech timbres. AGTimbreListScreen reads a nullable State
 * and hands a loaded bean to AGTimbreList. AGTimbreList builds gender, scene and emotion option
 * lists, each headed by an "all" label. It keeps the current choice for each in remembered state
 * and filters bean.data whenever a choice or the bean changes. Each surviving entry becomes an
 * AGTimbreItemBySelect card. Select and preview taps go straight up through the callbacks, and the
 * caller owns playback, supplying the URL being previewed and whether it is playing.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.bean.tts.AGTimbreBaseBean
import com.norbelia.total.bean.tts.AGTimbreBean
import com.norbelia.total.ui.compose.AGSelect

/**
 * Both a tap on the whole card and a tap on the trailing button call onItemSelect with the same
 * bean, so selection has two entry points.
 */
@Composable
fun AGTimbreItemBySelect(
    bean: AGTimbreBaseBean,
    onItemSelect: (AGTimbreBaseBean) -> Unit,
    onPlayPreview: (AGTimbreBaseBean) -> Unit,
    isPreviewPlaying: Boolean,
) {
    val shape = RoundedCornerShape(10.dp)
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onItemSelect(bean) },
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null or empty previewUrl shows a static emoji instead of a button, so
                // onPlayPreview can never fire for such a timbre.
                if (bean.previewUrl.isNullOrEmpty()) {
                    Text(
                        text = "🎙️",
                        modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                        fontSize = 18.sp,
                    )
                } else {
                    IconButton(
                        onClick = { onPlayPreview(bean) },
                    ) {
                        Icon(
                            imageVector = if (isPreviewPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            contentDescription = stringResource(R.string.ag_common_listen),
                            tint = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
                Column(
                    modifier = Modifier.padding(start = 6.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = bean.name,
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    // The subtitle joins timbreType, scene, gender and emotions with " | "
                    // separators.
                    Text(
                        text = bean.timbreType + " | " + bean.scene + " | " + bean.gender + " | " + bean.emotions,
                        color = Color.Gray,
                        fontSize = 11.sp,
                    )
                }
            }
            Button(
                onClick = { onItemSelect(bean) },
            ) {
                Text(
                    text = stringResource(R.string.ag_tts_timbre_select),
                    color = Color.Black,
                )
            }
        }
    }
}

@Composable
fun AGTimbreList(
    bean: AGTimbreBean,
    onItemSelect: (AGTimbreBaseBean) -> Unit,
    onPlayPreview: (AGTimbreBaseBean) -> Unit,
    previewingTimbreUrl: String?,
    isPreviewPlaying: Boolean,
) {
    // These resource labels serve twice: as the first entry of each option list, and as the
    // sentinel that means no filter in the comparisons below.
    val allScene = stringResource(R.string.ag_tts_timbre_all_scene)
    val allEmotion = stringResource(R.string.ag_tts_timbre_all_emotion)
    val allGender = stringResource(R.string.ag_tts_timbre_all_gender)

    // Keyed on bean, so the option lists are rebuilt only when a new bean arrives. The label is
    // inserted only if it is not already first, so scenes [A, B] becomes [All, A, B], but [All, A]
    // stays unchanged.
    val scenes = remember(bean) {
        bean.uniqueRecommendedScenes.toMutableList().apply {
            if (getOrNull(0) != allScene) add(0, allScene)
        }
    }
    val genders = remember(bean) {
        // Gender options come from the data itself, in order of first appearance, with duplicates
        // dropped.
        bean.data.map { it.gender }.distinct().toMutableList().apply {
            if (getOrNull(0) != allGender) add(0, allGender)
        }
    }
    val emotions = remember(bean) {
        bean.uniqueEmotions.toMutableList().apply {
            if (getOrNull(0) != allEmotion) add(0, allEmotion)
        }
    }

    // These selections are not keyed on bean. A choice therefore survives a bean change, and each
    // choice starts at its "all" label.
    var selectedGender by remember { mutableStateOf(allGender) }
    var selectedScene by remember { mutableStateOf(allScene) }
    var selectedEmotion by remember { mutableStateOf(allEmotion) }

    // An item must pass all three tests. For example, gender "Female" with scene and emotion at
    // their "all" labels keeps every female item. Emotion uses contains rather than equality,
    // unlike gender and scene.
    val filtered = remember(selectedGender, selectedScene, selectedEmotion, bean) {
        bean.data.filter { item ->
            val genderOk = selectedGender == allGender || item.gender == selectedGender
            val sceneOk = selectedScene == allScene || item.scene == selectedScene
            val emotionOk = selectedEmotion == allEmotion || item.emotions.contains(selectedEmotion)
            genderOk && sceneOk && emotionOk
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.ag_tts_timbre_select),
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )

        LazyRow(
            modifier = Modifier.padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each AGSelect writes its pick back into its state variable, which changes the
            // filtered key and recomputes the list.
            item { AGSelect(genders, selectedGender) { selectedGender = it } }
            item { AGSelect(scenes, selectedScene) { selectedScene = it } }
            item { AGSelect(emotions, selectedEmotion) { selectedEmotion = it } }
        }

        // weight(1f) gives the list the height left below the title and filter row.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(filtered) { timbre ->
                AGTimbreItemBySelect(
                    bean = timbre,
                    onItemSelect = onItemSelect,
                    onPlayPreview = onPlayPreview,
                    isPreviewPlaying = timbre.previewUrl != null &&
                        timbre.previewUrl == previewingTimbreUrl &&
                        isPreviewPlaying,
                )
            }
        }
    }
}

@Composable
fun AGTimbreListScreen(
    state: State<AGTimbreBean?>,
    onItemSelect: (AGTimbreBaseBean) -> Unit,
    onPlayPreview: (AGTimbreBaseBean) -> Unit,
    previewingTimbreUrl: String?,
    isPreviewPlaying: Boolean,
) {
    // Reading state.value here makes this composable recompose when the State changes.
    val value = state.value

    if (value == null) {
        // 可以显示一个加载状态
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Stays shown until the State holds a non-null bean.
            CircularProgressIndicator()
        }
    } else {
        AGTimbreList(
            bean = value,
            onItemSelect = onItemSelect,
            onPlayPreview = onPlayPreview,
            previewingTimbreUrl = previewingTimbreUrl,
            isPreviewPlaying = isPreviewPlaying,
        )
    }
}
