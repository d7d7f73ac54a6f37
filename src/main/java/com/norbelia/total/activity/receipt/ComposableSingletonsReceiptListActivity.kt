/*
 * Keeps the consignee list screen's fixed composable pieces as values of one object, so
 * recomposition reuses each lambda rather than building a new one. Receiver types fix where each
 * piece can go: LazyItemScope lambdas only fit lazy-list item content, and RowScope lambdas only
 * fit row-style slots such as button content. Text comes from string resources resolved at
 * composition. Colours come from MaterialTheme at the call site: primary for normal actions and
 * error for deletion. Nothing here holds state, so the pieces can be shown in any order or several
 * times.
 */
package com.norbelia.total.activity.receipt

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

/** Shared composable lambdas used by the consignee list screen. */
internal object ComposableSingletonsReceiptListActivity {

    /**
     * Draws the title in onSurface so it contrasts with a surface-coloured bar in both light and
     * dark themes.
     */
    internal val consigneeManagementTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.consignee_management),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * The full-width Box with 16dp padding centres the spinner across the whole list row. With no
     * progress value given, the indicator is indeterminate and keeps spinning until the caller
     * removes this item.
     */
    internal val progressIndicator: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // The fixed 28dp size and 3dp stroke keep the spinner small relative to the row.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 3.dp
            )
        }
    }

    internal val useThisAddressText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.use_this_address),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The Box has no size modifier, so it wraps the 40dp icon. Its centre alignment only shows
     * when the caller gives it a larger minimum size.
     */
    internal val locationIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                Icons.Filled.LocationOn,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }

    /**
     * The padding is on the Text itself, so any background a surrounding container draws extends
     * 6dp beside and 2dp above and below the label.
     */
    internal val defaultAddressText: @Composable () -> Unit = {
        Text(
            stringResource(R.string.default_address),
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * Unlike the list's decorative icons, this one carries a fixed content description for screen
     * readers.
     */
    internal val addIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = "Add Consignee", tint = MaterialTheme.colorScheme.primary)
    }

    internal val addShippingAddressText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.add_shipping_address), fontWeight = FontWeight.Bold)
    }

    /**
     * The 14dp icon, 4dp spacer and 12sp label are laid out side by side by the hosting row.
     * Tinting both in primary marks this as a normal action.
     */
    internal val modifyButton: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Edit,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(stringResource(R.string.modify), fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
    }

    /**
     * Mirrors modifyButton's sizes and spacing but uses the theme's error colour for both icon and
     * label, setting deletion apart visually.
     */
    internal val deleteButton: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Delete,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.error
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(stringResource(R.string.delete), fontSize = 12.sp, color = MaterialTheme.colorScheme.error)
    }

    /**
     * Matches the add-consignee screen's backIcon but is its own value, so this screen does not
     * depend on the other object.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = MaterialTheme.colorScheme.onSurface,)
    }
}
