/*
 * Holds Compose building blocks for a VIP purchase screen inside a Hilt-injected activity.
 * UserInfoCard2 draws a header row from an AGV2UserInfo and, in omni mode, an optional
 * OmniVipInfoResponse whose fields win over the user info's when present and non-blank. When no
 * user info is supplied, the header shows an outlined action button instead of name and status.
 * The remaining members wrap policy labels, the protocol web page and two cards. Each card hands
 * its body to helper composables that receive the accent color, the response or the activity.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.OmniFeaturePolicyView
import com.norbelia.total.bean.OmniVipInfoResponse
import com.norbelia.total.ui.getAccessibleAccentColor
import com.norbelia.total.utils.AGWebPageUtils
import com.norbelia.total.utils.AppIconUtils
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class VipOpenActivity : Hilt_VipOpenActivity() {

    /**
     * The activity is passed in explicitly so the avatar and button click handlers, and the app
     * icon lookup, all act on the same instance.
     */
    @Composable
    fun UserInfoCard2(
        info: AGV2UserInfo?,
        activity: VipOpenActivity,
        isOmniMode: Boolean = false,
        response: OmniVipInfoResponse? = null
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val context = LocalContext.current

            // remember keeps the icon across recompositions, so getAppIcon runs once while this
            // composable stays in the composition rather than on every redraw.
            val icon = remember {
                AppIconUtils.getAppIcon(activity)
            }

            val model = info?.avatar
            Image(
                painter = if (info != null && !model.isNullOrEmpty()) {
                    rememberAsyncImagePainter(
                        ImageRequest.Builder(context)
                            .data(info.avatar)
                            .crossfade(true)
                            .build()
                    )
                } else {
                    rememberAsyncImagePainter(icon)
                },
                contentDescription = "Avatar",
                modifier = Modifier
                    .size(54.dp)
                    .clip(CircleShape)
                    .border(1.5.dp, MaterialTheme.colors.primary.copy(alpha = 0.5f), CircleShape)
                    .clickable { userInfoAvatarClick(activity) },
                contentScale = ContentScale.Crop
            )

            Spacer(
                modifier = Modifier.width(14.dp)
            )

            // weight(1f) lets the text column take all width left after the 54dp avatar and 14dp
            // spacer.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (info != null) {

                    Text(
                        text = info.nickname.ifEmpty {
                            stringResource(R.string.nick_name_default)
                        },
                        color = MaterialTheme.colors.onSurface,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Normal,
                    )

                    Spacer(
                        modifier = Modifier.height(4.dp)
                    )

                    // In omni mode the expiry label prefers the response's status_desc; a null or
                    // blank value falls back to info.omniStatusMessage. Outside omni mode the app
                    // VIP status message is shown unformatted.
                    val desc = if (isOmniMode) {
                        stringResource(
                            R.string.ag_vip_omni_expiry_label,
                            response?.user_omni_vip?.status_desc?.takeIf { it.isNotBlank() } ?: info.omniStatusMessage
                        )
                    } else {
                        info.appVipStatusMessage
                    }
                    Text(
                        text = desc,
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                        fontSize = 13.sp,
                    )

                    if (isOmniMode) {
                        val user = response?.user_omni_vip
                        // The quota line appears if either source marks the user as omni VIP, so a
                        // true info.isOmniVip shows it even when the response is null.
                        val isOmni = info.isOmniVip || (response != null && user != null && user.is_omni_vip)
                        if (isOmni) {
                            // The limit takes the response's monthly_limit first, then a positive
                            // info limit, then 2000. With no response and omni_cloud_quota_limit
                            // of 0, the line gets 2000 as its limit.
                            val limit = response?.user_omni_vip?.cloud_quota?.monthly_limit ?: info.omni_cloud_quota_limit.takeIf { it > 0 } ?: 2000
                            // Remaining points have no positivity check, so with no response quota
                            // this uses the info value even when it is 0.
                            val remain = response?.user_omni_vip?.cloud_quota?.remaining_points ?: info.omni_cloud_quota_remaining
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = stringResource(R.string.ag_vip_omni_quota_status, remain, limit),
                                color = MaterialTheme.colors.primary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }

                } else {


                    // Computed from the primary color and a dark-theme flag (the inverse of
                    // isLight), this one color is used for both the button border and its content.
                    val lightThemeContentColor =
                        getAccessibleAccentColor(
                            MaterialTheme.colors.primary,
                            !MaterialTheme.colors.isLight
                        )
                    Button(
                        onClick = { userInfoActionClick(activity) },
                        shape = RoundedCornerShape(20.dp),
                        border = BorderStroke(1.dp, lightThemeContentColor),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = lightThemeContentColor
                        ),
                        contentPadding = PaddingValues(14.dp, 6.dp)
                    ) {
                        goOpenLabel()
                    }
                }
            }

        }
    }

    /**
     * Renders one policy label on a single line with no wrapping, so a long translation is cut at
     * the edge rather than pushing the layout taller.
     */
    @Composable
    private fun OmniBoundaryAndPoliciesCardPolicyText(view: OmniFeaturePolicyView, color: androidx.compose.ui.graphics.Color) {
        Text(
            text = stringResource(
                if (view.vip_free) R.string.ag_vip_omni_policy_free else R.string.ag_vip_omni_policy_integral
            ),
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 3.dp),
            color = color,
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start,
            softWrap = false,
            maxLines = 1
        )
    }

    /**
     * Opens the protocol URL from the response in a full-screen web page hosted by the given
     * activity.
     */
    private fun openProtocolPage(activity: VipOpenActivity, response: OmniVipInfoResponse) {
        AGWebPageUtils.openFullH5Activity(
            activity,
            response.protocol.url,
        )
    }

    /**
     * The accent is derived once here from the theme and passed to the card body, so every policy
     * element inside shares one color.
     */
    @Composable
    private fun OmniBoundaryAndPoliciesCard(response: OmniVipInfoResponse) {
        val accent = getAccessibleAccentColor(MaterialTheme.colors.primary, !MaterialTheme.colors.isLight)
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {  OmniBoundaryAndPoliciesCard2(accent,response,this@VipOpenActivity)  }
    }

    /**
     * The same literal color tints both the background, at 14% alpha, and the border, at 45%
     * alpha, so the two always match. Elevation 0 keeps the card flat.
     */
    @Composable
    private fun OmniExclusionNoticeCard() {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            backgroundColor = androidx.compose.ui.graphics.Color(0xFFE6A23C).copy(alpha = 0.14f),
            border = BorderStroke(1.dp, androidx.compose.ui.graphics.Color(0xFFE6A23C).copy(alpha = 0.45f)),
            elevation = 0.dp
        ) {  notEligibleWarning()      }
    }
}
