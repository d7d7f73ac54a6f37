/*
 * Shows a settings screen with two switches, one for personalized push and one for personalized ad
 * recommendations, each backed by a flag stored through AGPersonalizedUtils. The entry composable
 * reads both flags once into remembered MutableState holders. It passes them and the activity to
 * the private content composable inside AGBack. Switching on writes the state and the stored flag
 * at once. Switching off first shows a confirmation MessageDialog and writes both only when its OK
 * button is pressed. The switches display the remembered state, so it and the stored flags must
 * always be changed together.
 */
package com.norbelia.total.activity.ui.screen

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.AGSwitchItems
import com.norbelia.total.utils.AGPersonalizedUtils
import com.kongzue.dialogx.dialogs.MessageDialog

/**
 * 个性化设置页面：个性化推送与个性化广告推荐开关
 */
@Composable
fun AGPersonalizedSettingScreen(activity: Activity) {
    // remember keeps the holder across recompositions, so the stored flag is read only on first
    // composition; changes made to it elsewhere while this screen stays composed are not shown.
    val personalizedPushEnabled =
        remember { mutableStateOf(AGPersonalizedUtils.isPersonalizedPushEnabled()) }
    val personalizedAdsEnabled =
        remember { mutableStateOf(AGPersonalizedUtils.isPersonalizedAdsEnabled()) }

    // The content lambda's receiver is passed on as `this`, so the private composable can call
    // ColumnScope members while laying out inside AGBack.
    AGBack(
        titleRes = R.string.personalized_settings,
        columnContent = {
            AGPersonalizedSettingContent(
                activity,
                personalizedPushEnabled,
                personalizedAdsEnabled,
                this
            )
        },
    )
}

/**
 * The MutableState parameters are the caller's holders, so every write made here recomposes the
 * switches on the parent screen as well.
 */
@Composable
private fun AGPersonalizedSettingContent(
    activity: Activity,
    personalizedPushEnabled: MutableState<Boolean>,
    personalizedAdsEnabled: MutableState<Boolean>,
    columnScope: ColumnScope
) {
    with(columnScope) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(horizontal = 16.dp),
        ) {
            item {
                renderSpacerBelowCard(this)
            }
            item {
                // 个性化设置卡片
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                ) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // checked is read from the state, not from the switch, so a tap that turns
                        // it off still shows it as on until the dialog is confirmed.
                        AGSwitchItems(
                            labelRes = R.string.personalized_push,
                            checked = personalizedPushEnabled.value,
                            onCheckedChange = { checked ->
                                if (!checked) {
                                    // Only the OK button has a handler; choosing the other button
                                    // leaves both the state and the stored flag true.
                                    MessageDialog.show(
                                        activity.getString(R.string.turn_off_reminders),
                                        activity.getString(R.string.personalized_push_turn_off_desc),
                                        activity.getString(R.string.confirm_to_close),
                                        activity.getString(R.string.talk_about_it_later)
                                    ).setOkButton { _, _ ->
                                        personalizedPushEnabled.value = false
                                        AGPersonalizedUtils.setPersonalizedPushEnabled(false)
                                        false
                                    }
                                } else {
                                    // Enabling needs no confirmation, so the state and the stored
                                    // flag are set in the same callback.
                                    personalizedPushEnabled.value = true
                                    AGPersonalizedUtils.setPersonalizedPushEnabled(true)
                                }
                            },
                            title = stringResource(R.string.personalized_push_desc)
                        )

                        // 分隔线
                        Divider(
                            modifier = Modifier.padding(horizontal = 16.dp),
                            thickness = 0.5.dp,
                            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f)
                        )

                        // Follows the same flow as the push switch but uses the ad state, its
                        // stored flag and its own dialog text.
                        AGSwitchItems(
                            labelRes = R.string.personalized_ad_recommendations,
                            checked = personalizedAdsEnabled.value,
                            onCheckedChange = { checked ->
                                if (!checked) {
                                    MessageDialog.show(
                                        activity.getString(R.string.turn_off_reminders),
                                        activity.getString(R.string.personalized_ad_recommendations_desc1),
                                        activity.getString(R.string.confirm_to_close),
                                        activity.getString(R.string.talk_about_it_later)
                                    ).setOkButton { _, _ ->
                                        personalizedAdsEnabled.value = false
                                        AGPersonalizedUtils.setPersonalizedAdsEnabled(false)
                                        false
                                    }
                                } else {
                                    personalizedAdsEnabled.value = true
                                    AGPersonalizedUtils.setPersonalizedAdsEnabled(true)
                                }
                            },
                            title = stringResource(R.string.personalized_ad_recommendations_desc)
                        )
                    }
                }
            }

            item {
                renderPushDescriptionCard(this)
            }
        }
    }
}
