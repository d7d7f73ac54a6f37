/*
 * Builds the about page as a single lazy list with three parts: a header showing the app icon,
 * name and version, then tappable rows, then a footer with the registration number. Each row is an
 * AGAboutBean holding a label, an icon and its own click action, and AGSettingsItem draws it.
 * Whether a row appears depends on checks from AnGuo, UmUtils and AGChannelParamsUtils and on the
 * package name. The caller's AdminParams supply the newest published version for the update row,
 * and `function` is called only from the other-apps row.
 */
package com.norbelia.total.activity.ui.screen

import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.activity.ui.item.AGSettingsItem
import com.norbelia.total.bean.AGAboutBean
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.utils.AGChannelParamsUtils
import com.norbelia.total.utils.AGMarketUtils
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGWebPageUtils
import com.norbelia.total.utils.AppIconUtils
import com.norbelia.total.utils.AppUtils
import com.norbelia.total.utils.PrivacyUserAgreementUtils
import com.norbelia.total.utils.UmUtils

@Composable
fun AGAboutScreen(
    params: AdminParams,
    function: () -> Unit = {},
) {
    val context = LocalContext.current

    // remember keeps these lookups from running again on recomposition; they are read once while
    // the screen stays in composition.
    val appName = remember { AppUtils.getAppName(context) }
    val versionName = remember { AppUtils.getVersionName(context) }
    val versionCode = remember { AppUtils.getVersionCode(context) }

    LazyColumn(
        modifier = Modifier.fillMaxSize()
    ) {
        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 28.dp, bottom = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 76dp rounded tile with 8dp inner padding leaves a 60dp square for the icon.
                Surface(
                    modifier = Modifier.size(76.dp),
                    shape = RoundedCornerShape(20.dp),
                    color = MaterialTheme.colorScheme.surface,
                    shadowElevation = 4.dp
                ) {
                    AppIconUtils.AppIconImage(
                        Modifier
                            .fillMaxSize()
                            .padding(8.dp),
                        appName
                    )
                }

                Spacer(modifier = Modifier.height(14.dp))

                Text(
                    text = appName,
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(6.dp))

                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                ) {
                    // Shows the version name followed by the code in brackets, for example
                    // "Version 1.2.0 (12)".
                    Text(
                        text = "Version $versionName ($versionCode)",
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }

        // The list is built inside the LazyColumn content lambda, so it is rebuilt whenever that
        // lambda runs again. The order of the add calls sets the row order: other apps, privacy
        // policy, user agreement, then update.
        val list = ArrayList<AGAboutBean>().apply {
            if (AnGuo.isShowMoreApps()) {
                // The other-apps row needs all four UmUtils checks to be false and the package
                // name to differ from "com.norbelia.market"; if any one fails, the row is left
                // out.
                if (!UmUtils.isVivo()
                    && !UmUtils.isOppo()
                    && !UmUtils.isYYB()
                    && !UmUtils.isGoogle()
                    && context.packageName != "com.norbelia.market"
                ) {
                    add(
                        AGAboutBean(
                            context.getString(R.string.developers_others_app),
                            R.mipmap.android_app,
                            {
                                // Only this row calls the caller-supplied callback; the default
                                // does nothing, so the row can be tapped without any effect.
                                function()
                            }
                        )
                    )
                }
            }
            // The privacy-policy and user-agreement rows share this condition, so both appear
            // together or neither does.
            if (!UmUtils.isGoogle()) {
                add(
                    AGAboutBean(
                        context.getString(R.string.privacy_policy),
                        R.mipmap.poilcy,
                        {
                            PrivacyUserAgreementUtils.openPrivacyPolicy(context)
                        }
                    )
                )
            }

            if (!UmUtils.isGoogle()) {
                add(
                    AGAboutBean(
                        context.getString(R.string.user_agreement),
                        R.mipmap.user_agreement,
                        {
                            PrivacyUserAgreementUtils.openUserAgreement(context)
                        }
                    )
                )
            }

            // The label compares the server's version_code with the installed code, read directly
            // from AppUtils. For example, server 12 and installed 10 gives "⬆️ <new_version>
            // v<version_name>", while equal or lower values show the already_exist text. The row's
            // icon and click action do not change with this comparison.
            if (!AGChannelParamsUtils.isChannelPackageName()) {
                add(
                    AGAboutBean(
                        if (params.version_code > AppUtils.getVersionCode(context)) {
                            "⬆️ ${context.getString(R.string.new_version)} v${params.version_name}"
                        } else {
                            context.getString(R.string.already_exist)
                        },
                        R.mipmap.update,
                        {
                            // When isGoogle is true, tapping opens the market page; otherwise
                            // AGMarketUtils downloads the APK described by params.
                            if (UmUtils.isGoogle()) {
                                AGSettingPageUtils.goMarket(context)
                            } else {
                                AGMarketUtils.downLoadApk(context, params)
                            }
                        }
                    )
                )
            }
        }

        // One lazy item is emitted per entry, indexed into the list built above, so the number of
        // rows always matches list.size.
        items(list.size) { index ->
            val itemData = list[index]
            AGSettingsItem(itemData)
        }

        // TextUtils.isEmpty returns true for both null and an empty string, so the registration
        // row appears only when the channel parameter holds text.
        val icp = AGChannelParamsUtils.getParams("registration_number")
        val icpExist = !TextUtils.isEmpty(icp)
        // The footer Column is always emitted, so its 24dp of vertical padding stays at the end of
        // the list even when nothing is shown inside it.
        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // The row is clickable as a whole, so tapping either the number or the chevron
                // calls AGWebPageUtils.openICP.
                if (icpExist && !UmUtils.isGoogle()) {
                    Row(
                        modifier = Modifier
                            .clickable { AGWebPageUtils.openICP(context) },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Text(
                            text = icp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                            fontSize = 12.sp
                        )
                        // The chevron is a cue that the row can be tapped, and its
                        // contentDescription gives it a spoken label for accessibility services.
                        Image(
                            imageVector = Icons.Filled.ChevronRight,
                            contentDescription = stringResource(R.string.icp_number),
                            modifier = Modifier
                                .size(14.dp)
                                .alpha(0.6f)
                        )
                    }
                }
            }
        }
    }
}
