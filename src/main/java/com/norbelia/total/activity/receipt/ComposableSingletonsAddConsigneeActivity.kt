/*
 * Holds the add-consignee screen's fixed composable lambdas as values of one object, so each
 * lambda is built once and reused on every recomposition rather than re-created. Each Text
 * resolves its label through stringResource during composition, so it follows the current locale
 * and configuration. Each Icon reads its tint from MaterialTheme at the point of use, so it
 * follows whatever theme wraps the caller. None of them hold state, so they can be invoked in any
 * order or more than once.
 */
package com.norbelia.total.activity.receipt

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

/** Shared composable lambdas used by the add-consignee screen. */
internal object ComposableSingletonsAddConsigneeActivity {

    internal val consigneeNameText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.consignee_name)
        )
    }

    internal val phoneNumberHint: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.please_enter_phone_number)
        )
    }

    /**
     * A null contentDescription leaves this icon unannounced by screen readers, treating it as
     * decoration.
     */
    internal val personIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Person, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }

    /**
     * The RowScope receiver means this lambda fits only slots that supply a RowScope, such as a
     * Button's content.
     */
    internal val saveText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save), fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    internal val mobilePhoneHint: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.consignees_mobile_phone_number)
        )
    }

    /**
     * Unlike the other icons, this one has a content description for screen readers, given as a
     * literal rather than a string resource.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = MaterialTheme.colorScheme.onSurface,)
    }

    /**
     * A null contentDescription leaves it unannounced by accessibility services.
     */
    internal val phoneIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Phone, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }

    internal val addressHint: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.please_enter_detailed_address)
        )
    }

    internal val nameHint: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.please_enter_a_name)
        )
    }

    /**
     * Shows the same string resource as addressHint, so editing that resource changes both hints
     * at once.
     */
    internal val addressHintAlt: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.please_enter_detailed_address)
        )
    }
}
