/*
 * Shows the user's feedback list in a Compose navigation host and connects its actions to other
 * screens. Adding feedback opens another activity for a result, tapping media opens a video or
 * image preview, and deleting asks for confirmation first. One AGFeedBackViewModel is shared by
 * the host and every callback, so a successful return from the add screen can refresh the same
 * list the host displays.
 */
package com.norbelia.total.activity

import com.norbelia.total.activity.base.AGBaseActivity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import com.norbelia.total.R
import com.norbelia.total.bean.FeedbackDto
import com.norbelia.total.bean.FeedbackFiles
import com.norbelia.total.compose.component.feedback.FeedBackListNavHost
import com.norbelia.total.dialog.AGDialogUtils
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.viewmodel.AGFeedBackViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class AGFeedbackListActivity : Hilt_AGFeedbackListActivity() {

    val viewModel: AGFeedBackViewModel by viewModels()

    /**
     * Registered as a field initializer so it exists before the activity starts, because result
     * launchers registered after that point throw an IllegalStateException.
     */
    val addNewFeedBack: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), ::onFeedbackResult
    )

    @Composable
    private fun composeContent(activity: AGFeedbackListActivity) {
        AGThemeCompose {
            // Remembered so the back stack survives recomposition and the delete callback below
            // acts on the same controller the host uses.
            val controller = rememberNavController()
            FeedBackListNavHost(
                viewModel,
                controller,
                onAddFeedback = {
                    addNewFeedBack.launch(
                        AGSettingPageUtils.feedBackIntent(
                            this@AGFeedbackListActivity, "", "", "",
                            "", getString(R.string.feedback_category_default), false
                        )
                    )
                },
                onFilesSelected = { files: FeedbackFiles ->
                    if (files.isVideo == 1) {
                        AGPageUtils.previewVideo(this@AGFeedbackListActivity, files.qiniuKey)
                    } else
                        AGPageUtils.previewImage(this@AGFeedbackListActivity, files.qiniuKey)
                },
                onFeedbackSubmit = { dto: FeedbackDto ->
                    AGDialogUtils.showConfirmDelete(this@AGFeedbackListActivity) {
                        // The deletion runs only after the user confirms in the dialog, and the
                        // controller call runs only from the view model's completion callback.
                        viewModel.deleteFeedback(dto.id) {
                            controller.popBackStack()
                        }
                    }
                }
            )
        }
    }

    /**
     * 处理反馈的结果
     */
    private fun onFeedbackResult(it: ActivityResult) {
        // Cancelled or failed returns leave the list unchanged, so only RESULT_OK triggers a
        // reload.
        if (it.resultCode == RESULT_OK) {
            viewModel.refreshFeedbackList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setSupportActionBar(null)
        setContent {
            composeContent(this@AGFeedbackListActivity)
        }
    }
}
