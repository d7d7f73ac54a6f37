/*
 * Renders one dialogue item in a lazy list as a full-width card with rounded corners and the
 * theme's surface color. Its body comes from DialogueLineColumn, given the item, its index, the view
 * model, the activity and the shared role-edit and custom-pause states.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.tts.AGDialogueItemBean
import com.norbelia.total.viewmodel.AGTTSViewModel

/**
 * 创建对话条目卡片内容 DialogueItemCardContent
 * 
 */
internal class DialogueItemCardContent(
    private val items: List<AGDialogueItemBean>,
    private val roleEditTargetIndex: MutableState<Int?>,
    private val viewModel: AGTTSViewModel,
    private val activity: AGBaseActivity,
    private val customPauseIndex: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, i: Int) {
        // Throws if i is not a valid index into items.
        val item = items[i]
        val cardShape = RoundedCornerShape(12.dp)
        // Read from the theme during composition, so the card follows the current color scheme.
        val cardColors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        val cardModifier = Modifier.fillMaxWidth()
        
        // DialogueLineColumn gives the card body as a composable lambda, which Card then runs in
        // its column scope.
        val cardContent: @Composable ColumnScope.() -> Unit = {
            DialogueLineColumn(item, i, roleEditTargetIndex, viewModel, activity, customPauseIndex).run { Content() }
        }
        
        Card(
            modifier = cardModifier,
            shape = cardShape,
            colors = cardColors,
            content = cardContent,
        )
    }
}
