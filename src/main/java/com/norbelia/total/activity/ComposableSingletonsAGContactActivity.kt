/*
 * Holds fixed, parameterless pieces of contact-screen UI: button labels, a bold heading and a few
 * icons. The RowScope extensions are placed as the content of a row-based container such as a
 * button. Their onPrimary text and icon color expects a primary-colored background behind them.
 * The standalone icons use onBackground instead, so they read against the page background. All
 * colors come from the current Material theme, and nothing here keeps any state.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norbelia.total.R

@Composable
internal fun RowScope.renderSendEmailLabel() {
    Text(
        text = stringResource(R.string.send_email),
        color = MaterialTheme.colorScheme.onPrimary
    )
}

@Composable
internal fun renderContactCustomerServiceText() {
    Text(
        text = stringResource(R.string.contact_customer_service),
        fontWeight = FontWeight.Bold
    )
}

@Composable
internal fun renderFeedbackIcon() {
    Icon(
        painter = painterResource(R.drawable.icon_feedback),
        contentDescription = "Feedback",
        tint = MaterialTheme.colorScheme.onBackground
    )
}

/**
 * Puts a send icon, described by the copy-description string, in front of the copy text in one
 * row.
 */
@Composable
internal fun RowScope.renderCopyDescriptionRow() {
    Icon(
        imageVector = Icons.Filled.Send,
        contentDescription = stringResource(R.string.ag_contact_copy_description),
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onPrimary
    )
    // The 8 dp spacer separates the 16 dp icon from its label.
    Spacer(modifier = Modifier.width(8.dp))
    Text(
        text = stringResource(R.string.copy_desc),
        color = MaterialTheme.colorScheme.onPrimary
    )
}

@Composable
internal fun RowScope.renderRetryLabel() {
    Text(
        text = stringResource(R.string.retry),
        color = MaterialTheme.colorScheme.onPrimary
    )
}

@Composable
internal fun renderBackArrowIcon() {
    Icon(
        imageVector = Icons.Filled.ArrowBackIosNew,
        contentDescription = stringResource(R.string.back),
        tint = MaterialTheme.colorScheme.onBackground
    )
}

@Composable
internal fun RowScope.renderCopyLabel() {
    Text(
        text = stringResource(R.string.copy),
        color = MaterialTheme.colorScheme.onPrimary
    )
}

/**
 * Renders the same text and color as renderCopyLabel, so both labels look identical wherever they
 * are used.
 */
@Composable
internal fun RowScope.renderCopyActionLabel() {
    Text(
        text = stringResource(R.string.copy),
        color = MaterialTheme.colorScheme.onPrimary
    )
}
