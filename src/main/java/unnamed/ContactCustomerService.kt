/*
 * The contact-customer-service action of a top bar: an icon button with the contact icon that hands
 * the tap to onClick. The icon takes the bar's content color.
 */
package unnamed

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.norbelia.total.R

@Composable
fun ContactCustomerService(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(R.mipmap.contact_white),
            contentDescription = stringResource(R.string.contact_customer_service)
        )
    }
}
