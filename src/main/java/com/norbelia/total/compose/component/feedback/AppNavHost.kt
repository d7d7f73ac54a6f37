/*
 * Hosts a two-screen feedback flow, a list and a detail view, inside the app theme. Both routes
 * share one AGFeedBackViewModel. Picking a list item stores it in the model as the selected
 * feedback, and the detail route reads it back from the model rather than from navigation
 * arguments. Adding feedback, previewing attachments and deleting the shown feedback are passed up
 * to the caller through callbacks.
 */
package com.norbelia.total.compose.component.feedback

import androidx.compose.foundation.background
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.norbelia.total.bean.FeedbackDto
import com.norbelia.total.bean.FeedbackFiles
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGFeedBackViewModel

@Composable
public fun FeedBackListNavHost(
    model: AGFeedBackViewModel,
    controller: NavHostController,
    onAddFeedback: () -> Unit,
    onFilesSelected: (FeedbackFiles) -> Unit,
    onFeedbackSubmit: (FeedbackDto) -> Unit,
) {
    AGThemeCompose {
        feedBackListNavHostContent(controller, model, onAddFeedback, onFilesSelected, onFeedbackSubmit)
    }
}

@Composable
private fun feedBackListNavHostContent(
    controller: NavHostController,
    model: AGFeedBackViewModel,
    onAddFeedback: () -> Unit,
    onFilesSelected: (FeedbackFiles) -> Unit,
    onFeedbackSubmit: (FeedbackDto) -> Unit,
) {
    // "feedbackList" is the start destination, so it is the first screen shown and the one
    // popBackStack returns to from the detail view.
    NavHost(
        navController = controller,
        startDestination = "feedbackList",
        modifier = Modifier.background(MaterialTheme.colors.background)
    ) {
        composable("feedbackList") {
            // In onItemClick, selectFeedback must run before navigate because the detail route
            // reads model.selectedFeedback when it composes. The conversation list is then
            // refreshed for that selection.
            FeedbackListScreen(
                model = model,
                onItemClick = { feedback ->
                    model.selectFeedback(feedback)
                    controller.navigate("feedbackDetail")
                    model.refreshConversionList()
                },
                onFabClick = onAddFeedback,
                onFileClick = onFilesSelected,
            )
        }
        composable("feedbackDetail") {
            val selectedFeedback = model.selectedFeedback
            // When nothing is selected, the detail route renders no content at all.
            if (selectedFeedback != null) {
                FeedbackDetailScreen(
                    feedBackViewModel = model,
                    dto = selectedFeedback,
                    onBack = { controller.popBackStack() },
                    onShowSwiperImages = onFilesSelected,
                    onShowContactActivity = { feedback -> onFeedbackSubmit(feedback) },
                )
            }
        }
    }
}
