/*
 * Shows one feedback entry and its conversation thread, with a reply box fixed to the bottom. The
 * header row comes from feedbackItemRow, and the thread is the view model's conversionPager drawn
 * by AGSwipeRefreshList. The input row sends the draft through createFeedbackConversation. On
 * success the draft is cleared, focus is released and refreshConversionList is called, so a sent
 * message shows up only once that refresh runs. On failure the error text is shown as a toast. The
 * draft lives in remembered local state and is lost when the screen leaves composition.
 */
package com.norbelia.total.compose.component.feedback

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.norbelia.total.R
import com.norbelia.total.bean.ConversationCreateRequest
import com.norbelia.total.bean.FeedbackDto
import com.norbelia.total.bean.FeedbackFiles
import com.norbelia.total.compose.base.AGSwipeRefreshList
import com.norbelia.total.ui.compose.AGBackString
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.norbelia.total.viewmodel.AGFeedBackViewModel
import com.hjq.toast.Toaster

import unnamed.FeedbackItemRow

/**
 * 反馈详细
 * @param onBack () -> Unit
 * @param dto FeedbackDto
 * @param onShowSwiperImages (FeedbackFiles) -> Unit
 * @param onShowContactActivity (FeedbackDto) -> Unit
 */
@Composable
fun FeedbackDetailScreen(
    feedBackViewModel: AGFeedBackViewModel,
    dto: FeedbackDto,
    onBack: () -> Unit,
    onShowSwiperImages: (FeedbackFiles) -> Unit,
    onShowContactActivity: (FeedbackDto) -> Unit
) {
    // The focus manager is captured during composition because the send button's success callback
    // runs later, outside composition, where LocalFocusManager cannot be read.
    val focus = LocalFocusManager.current
    // The draft is read by the text field, the container and the button's enabled flag and colors,
    // so every keystroke recomposes the whole input row.
    val text = remember { mutableStateOf("") }

    // The title joins id and category, e.g. id 42 with category "Bug" gives "ID:42 Bug".
    AGBackString(
        title = "ID:${dto.id} ${dto.category}",
        onBack = onBack,
        interceptBack = true,
        rowContent = {
            IconButton({
                // The top-bar icon hands the whole dto to onShowContactActivity.
                onShowContactActivity(dto)
            }) {
                Icon(Icons.Filled.Delete, null)
            }
        },
        columnContent = {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                FeedbackItemRow(
                    dto,
                    expand = true,
                    onClick = {
                    }, onShowSwiperImages
                )

                val conversionList = feedBackViewModel.conversionPager

                // Modifier.weight(1f) gives the list all the height left after the header and the
                // input row. This keeps the row pinned at the bottom even when the thread is
                // short.
                AGSwipeRefreshList(
                    conversionList,
                    { index, it ->
                        conversationItem(index, it)
                    },
                    Modifier.weight(1f),
                    false
                )


                // 固定输入框到底部
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The container receives the current draft alongside the hint string, and the
                    // OutlinedTextField inside it is the only place the draft is edited.
                    AGPrivacySafeTextFieldContainer(
                        stringResource(R.string.please_input_content),
                        Modifier.weight(1f),
                        text.value
                    ) {
                        OutlinedTextField(
                            value = text.value,
                            onValueChange = {
                                text.value = it
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = {

                            }
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    // The button is disabled only for a completely empty draft, while the click
                    // path checks the trimmed text. Whitespace-only input such as "   " therefore
                    // enables the button but reaches the else branch, which shows the hint toast
                    // instead of sending.
                    Button(
                        onClick = {
                            val message = text.value.trim()
                            if (message.isNotEmpty()) {
                                feedBackViewModel.createFeedbackConversation(
                                    body = ConversationCreateRequest(
                                        feedback_id = dto.id, content = message
                                    ), {
                                        // Clearing the draft here, rather than before the request,
                                        // keeps the typed text in the field when the request
                                        // fails, so it can be sent again.
                                        text.value = ""
                                        focus.clearFocus(true)
                                        // The refresh runs last, after the field is reset, so the
                                        // reloaded list includes the message that was just
                                        // created.
                                        feedBackViewModel.refreshConversionList()
                                    }, { error ->
                                        Toaster.k(error)
                                    }
                                )
                            } else {
                                Toaster.i(R.string.please_input_content)
                            }
                        },
                        enabled = text.value.isNotEmpty(), colors = ButtonDefaults.buttonColors(
                            backgroundColor = if (text.value.isNotEmpty()) MaterialTheme.colors.primary else MaterialTheme.colors.surface,
                            contentColor = if (text.value.isNotEmpty()) MaterialTheme.colors.onPrimary else MaterialTheme.colors.onSurface
                        )
                    ) {
                        Text(stringResource(R.string.send))
                    }

                }
            }
        }
    )

}
