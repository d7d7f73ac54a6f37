/*
 * Shows the text-to-speech screen inside a Compose page with a back title bar, whose right side is
 * a tappable chip showing the user's userIntegral count. onCreate initialises the view model once
 * before setting content. The same activity-scoped view model is passed to AGTTSScreen along with
 * a nav controller and the activity. The count is refetched on every onResume and right after the
 * integral page is opened, so returning from login or from that page refreshes the chip.
 */
package com.norbelia.total.activity.tts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.tts.screen.AGTTSScreen
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.ui.compose.AGBackString
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.StatusBarUtil
import com.norbelia.total.viewmodel.AGTTSViewModel

class AGTTSActivity : AGBaseActivity() {

    override val actionBarAndStatusBar: ActionBarAndStatusBar get() {
        // No platform action bar is used because AGBackString draws the title bar inside the
        // Compose content.
        return ActionBarAndStatusBar.NoActionBar
    }

    val viewModel by viewModels<AGTTSViewModel>()

    companion object {
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        fun start(context: Context) {
            val intent = Intent(context, AGTTSActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.white(this)
        // Called before setContent so the view model is set up before AGTTSScreen first composes;
        // it runs again whenever the activity is recreated.
        viewModel.init()
        setContent {
            AGThemeCompose {
                // Remembered across recompositions so AGTTSScreen receives the same controller
                // each time.
                val navController = rememberNavController()
                AGBackString(
                    title = stringResource(R.string.ag_tts_title),
                    rowContent = {
                        val userIntegral = viewModel.userIntegral.value
                        Surface(
                            shape = RoundedCornerShape(16.dp),
                            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
                            modifier = Modifier
                                .padding(end = 12.dp)
                                .clickable {
                                    // A tap while logged out opens the login flow instead of the
                                    // integral page. A tap while logged in opens that page and
                                    // requests the count again.
                                    if (!AGV2UserUtils.isLogin()) {
                                        AGLoginMigrationHelper.login(this@AGTTSActivity)
                                    } else {
                                        AGSettingPageUtils.openIntegral(this@AGTTSActivity)
                                        viewModel.fetchUserIntegral()
                                    }
                                }
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                            ) {
                                val integer = userIntegral
                                // A null count falls back to the empty-text resource, which takes
                                // no argument. A count such as 120 is passed as the single format
                                // argument of ag_tts_user_integral.
                                val integerText = if (integer != null) {
                                    stringResource(
                                        R.string.ag_tts_user_integral,
                                        integer,
                                    )
                                } else {
                                    stringResource(
                                        R.string.ag_tts_user_integral_empty,
                                    )
                                }
                                Text(
                                    text = integerText,
                                    color = MaterialTheme.colorScheme.primary,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }

                    },
                    onBack = {
                        finish()
                    },
                    columnContent = {
                        AGTTSScreen(
                            model = viewModel,
                            controller = navController,
                            activity = this@AGTTSActivity
                        )
                    }
                )
            }
        }

    }

    /**
     * Refreshes each time the activity returns to the foreground, including the first start, so
     * the chip reflects changes made on the integral or login pages.
     */
    override fun onResume() {
        super.onResume()
        viewModel.fetchUserIntegral()
    }
}
