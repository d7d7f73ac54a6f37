/*
 * The personal information screen over AGUserViewModel's user: the avatar, which opens the picker
 * and cropper through launchActivity, the nickname, which opens a dialog that saves a new one
 * through the view model, and the phone number as a read-only row.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.norbelia.total.R
import com.norbelia.total.activity.AGPersonalInformationActivity
import com.norbelia.total.viewmodel.AGUserViewModel

@Composable
fun PersonalInformationScreen(
    viewModel: AGUserViewModel,
    launchActivity: () -> Unit,
    activity: AGPersonalInformationActivity,
) {
    // observeAsState has no initial value, so user is null until the LiveData emits. Every row
    // then falls back to empty or default text.
    val user by viewModel.userLiveData.observeAsState()
    // Null means the dialog is closed. A string is the draft nickname and opens the dialog.
    var editingNickname by remember { mutableStateOf<String?>(null) }
    // The fallback chain runs nickname, then nick_name when nickname is empty, then the default
    // label. For example, nickname "" with nick_name "Kit" shows "Kit". A null nickname skips
    // nick_name: the safe call gives null, orEmpty gives "", and the default is shown.
    val nickname = user?.nickname?.ifEmpty { user?.nick_name }.orEmpty()
        .ifEmpty { stringResource(R.string.nick_name_default) }

    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            // Back finishes the hosting activity directly; it does not use a navigation
            // controller.
            IconButton(onClick = { activity.finish() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        }
        item { ProfileInfoSection(this) }
        item {
            // Tapping the avatar row calls launchActivity. The surfaceVariant background fills the
            // circle while the image is empty or loading.
            InfoRow(label = stringResource(R.string.person_avatar), onClick = launchActivity) {
                AsyncImage(
                    model = user?.avatar,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                )
            }
        }
        item {
            // Tapping seeds the draft with the name as displayed, which can be the default label
            // when the user has no nickname.
            InfoRow(label = nickname, onClick = { editingNickname = nickname }) {
                Text(stringResource(R.string.modify), color = MaterialTheme.colorScheme.primary)
            }
        }
        // Passing onClick = null leaves the phone row without a click handler, so it is read-only.
        item { InfoRow(label = stringResource(R.string.current_phone_number), onClick = null) { Text(user?.formatPhone.orEmpty()) } }
        item { SectionSpacer(this) }
    }

    // The dialog exists only while the draft is non-null. Save, Cancel and dismissing all set it
    // back to null. Save sends the trimmed text and closes at once, without waiting for the
    // result. It is disabled for blank drafts such as "   ".
    editingNickname?.let { text ->
        AlertDialog(
            onDismissRequest = { editingNickname = null },
            title = { Text(stringResource(R.string.modify)) },
            text = { OutlinedTextField(value = text, onValueChange = { editingNickname = it }, singleLine = true) },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.changeNickname(text.trim())
                        editingNickname = null
                    },
                    enabled = text.isNotBlank(),
                ) { Text(stringResource(R.string.save)) }
            },
            dismissButton = {
                TextButton(onClick = { editingNickname = null }) { Text(stringResource(R.string.cancel)) }
            },
        )
    }
}

@Composable
private fun InfoRow(label: String, onClick: (() -> Unit)?, value: @Composable () -> Unit) {
    // The row is clickable only when onClick is given. The vertical padding comes after clickable,
    // so it lies inside the touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the label take the width the value slot leaves, which keeps the value at
        // the trailing edge.
        Text(text = label, modifier = Modifier.weight(1f))
        value()
    }
}
