/*
 * The contact-customer-service page: a top bar with back and feedback actions over the support QQ
 * and WeChat, each with a copy button, a button that writes an email to the QQ mailbox, and a
 * button that copies a description of this app (name and package) for the support staff. The
 * contacts cached for packageName show at once; fresh ones are fetched and cached on first
 * composition. A failed fetch with nothing cached shows a retry button.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.hjq.toast.Toaster
import com.norbelia.total.R
import com.norbelia.total.utils.AppUtils
import com.norbelia.total.utils.CopyTextUtils
import com.norbelia.total.utils.EmailUtils
import com.norbelia.total.viewmodel.AGContactViewModel

/**
 * Shows the support contacts from AGContactViewModel for packageName, starting from the cached
 * copy and replacing it after each successful fetch. Two remembered states drive the body. contact
 * stays null until a cache hit or a fetch fills it. failed is cleared by the load lambda before
 * each request and set on error. While contact is null the body shows a spinner, or a retry button
 * that reruns the same lambda once a fetch has failed; when a contact exists the body shows its
 * rows. An error after a cached contact is shown only as a toast.
 */
@Composable
fun ContactScreen(
    onBack: () -> Unit,
    onFeedback: () -> Unit,
    viewModel: AGContactViewModel,
    packageName: String
) {
    val context = LocalContext.current
    var contact by remember { mutableStateOf(viewModel.getCachedContact(packageName)) }
    var failed by remember { mutableStateOf(false) }
    // One lambda serves both the first load and the retry button. Both therefore reset failed
    // first, which brings the spinner back while a retry runs.
    val load = {
        failed = false
        viewModel.getQQAndWechat(
            packageName = packageName,
            onSuccess = { contact = it },
            onError = {
                Toaster.show(it)
                failed = true
            }
        )
    }
    // Keyed on packageName, so the fetch runs on first composition and again when the package
    // changes, even when a cached contact is already showing.
    LaunchedEffect(packageName) { load() }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { renderBackArrowIcon() }
            Row(Modifier.weight(1f)) { renderContactCustomerServiceText() }
            IconButton(onClick = onFeedback) { renderFeedbackIcon() }
        }
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Copied to a local val because a delegated state property cannot be smart cast; the
            // local keeps the non-null check valid in the branch below.
            val current = contact
            if (current == null) {
                if (failed) Button(onClick = load) { renderRetryLabel() } else CircularProgressIndicator()
            } else {
                // A missing QQ or WeChat is treated like an empty one, and each row is hidden
                // unless its value is non-empty.
                val qq = current.qq.orEmpty()
                val wechat = current.wechat.orEmpty()
                if (qq.isNotEmpty()) {
                    ContactLine("QQ", qq) {
                        Button(onClick = { CopyTextUtils.copyTextToBoardAndShowOk(context, qq) }) { renderCopyLabel() }
                    }
                }
                if (wechat.isNotEmpty()) {
                    ContactLine(stringResource(R.string.wechat), wechat) {
                        Button(onClick = { CopyTextUtils.copyTextToBoardAndShowOk(context, wechat) }) { renderCopyActionLabel() }
                    }
                }
                if (qq.isNotEmpty()) {
                    val subject = AppUtils.getAppName(context) + " " + stringResource(R.string.contact_customer_service)
                    Button(onClick = { EmailUtils.sendEmail(context, "$qq@qq.com", subject) }) { renderSendEmailLabel() }
                }
            }
            // For an app name A and a package p this reads "A (p)". It shows whether or not
            // contacts have loaded, so it can still be copied when the fetch fails.
            val description = AppUtils.getAppName(context) + " (" + packageName + ")"
            Text(description, color = MaterialTheme.colorScheme.onBackground)
            Button(onClick = { CopyTextUtils.copyTextToBoardAndShowOk(context, description) }) { renderCopyDescriptionRow() }
        }
    }
}

/**
 * Stacks the title over the value on the left, taking all the width the action leaves, and puts
 * the action at the right.
 */
@Composable
private fun ContactLine(title: String, value: String, action: @Composable () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleSmall)
            Text(value, color = MaterialTheme.colorScheme.onBackground)
        }
        action()
    }
}
