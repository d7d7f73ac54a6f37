/*
 * Builds the More Features page: a titled back scaffold holding a lazy list of settings rows. The
 * rows are assembled during composition from up to three entries. Each entry is included only when
 * the running app's package allows it, and the last one also needs a visibility flag and store
 * checks. AGSettingsItem then renders them in the order they were added.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.activity.ui.item.AGSettingsItem
import com.norbelia.total.bean.AGAboutBean
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.utils.MoreFunctionPageUtils
import com.norbelia.total.utils.UmUtils

@Composable
fun AGMoreFunctionScreen(finishPage: () -> Unit) {
    // The context supplies the package name tested below and is captured by each row's click
    // lambda.
    val context = LocalContext.current

    AGBack(titleRes = R.string.more_features,
        columnContent = {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background)
            ) {
                // The list is rebuilt whenever this block recomposes, so every condition is read
                // again each time.
                val aboutItems = mutableListOf<AGAboutBean>()
                // An entry is hidden when the current app is the one it would open
                if (context.packageName != "com.system.android.weather") {
                    aboutItems.add(
                        AGAboutBean(
                            context.getString(R.string.weather_location),
                            R.mipmap.weather_icon_1,
                            { MoreFunctionPageUtils.openWeather(context) }
                        ))
                }
                if (context.packageName != "com.norbelia.calculator") {
                    aboutItems.add(
                        AGAboutBean(
                            context.getString(R.string.currency_conversion),
                            R.mipmap.currency_1,
                            { MoreFunctionPageUtils.openCurrency(context) }
                        ))
                }
                // The third entry needs AnGuo.isShowMoreApps to be true, all four UmUtils checks
                // to be false, and a package other than the market one. Its click only calls
                // finishPage.
                if (AnGuo.isShowMoreApps()) {
                    if (!UmUtils.isVivo() && !UmUtils.isOppo() && !UmUtils.isYYB() && !UmUtils.isGoogle() && context.packageName != "com.norbelia.market") {
                        aboutItems.add(
                            AGAboutBean(
                                context.getString(R.string.developers_others_app),
                                R.mipmap.android_app,
                                { finishPage() }
                            ))
                    }
                }

                // For example, running in the calculator package with the flag off leaves only the
                // weather entry, so one row shows.
                items(aboutItems.size) { index ->
                    val item = aboutItems[index]
                    AGSettingsItem(item)
                }
            }
        })
}
