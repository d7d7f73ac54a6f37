/*
 * Shows a screen for asking for a new gift, with an explanation followed by one of two actions
 * chosen by comparing limitFraction with totalIntegral. When the limit is higher, the
 * user sees both amounts and a button to the points screen. Otherwise, a button opens the feedback
 * form prefilled as a gift suggestion. The activity calls integralRank on its view model at every
 * resume, and the composable reads the values straight from that view model.
 */
package com.norbelia.total.activity.goods

import com.norbelia.total.activity.base.AGBaseActivity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.activity.integral.IntegralActivity
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.AGText33
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.viewmodel.AGNetGiftViewModel
import dagger.hilt.android.AndroidEntryPoint
import unnamed.AGActionButton

@AndroidEntryPoint(AGBaseActivity::class)
class NewGiftSuggestActivity : Hilt_NewGiftSuggestActivity() {

    /**
     * This view model is scoped to this activity through the viewModels delegate and is shared by
     * onResume and the composable.
     */
    val viewModel: AGNetGiftViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity itself is passed to the companion composable, which reaches the view model
        // through it.
        setContent { composeScreen(this) }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only at creation, so the view model is queried again
        // after the user returns from the points or feedback screen.
        viewModel.integralRank()
    }

    companion object {
        @Composable
        fun composeScreen(activity: NewGiftSuggestActivity) {
            AGThemeCompose {
                val context = LocalContext.current
                AGBack(R.string.commit_i_want_gift, columnContent = {
                    AGText33(
                        R.string.new_gift_suggest_des,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                    if (activity.viewModel.limitFraction > activity.viewModel.totalIntegral.longValue) {
                        // This branch is taken only when limitFraction is strictly greater than
                        // the converted total. The current amount fills the first placeholder of
                        // the format and the limit fills the second.
                        AGText33(
                            String.format(
                                stringResource(R.string.new_gift_suggest_limit),
                                activity.viewModel.totalIntegral.longValue.toString(),
                                activity.viewModel.limitFraction.toString()
                            ),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                        )
                        // The button starts IntegralActivity from the composition's local context.
                        AGActionButton(R.string.my_integral, {
                            context.startActivity(Intent(context, IntegralActivity::class.java))
                        })
                    } else {
                        // This branch is reached when the total equals or exceeds limitFraction,
                        // so reaching the limit exactly is enough.
                        AGActionButton(R.string.commit_i_want_gift, {
                            val subject = context.getString(R.string.commit_i_want_gift)
                            val content = context.getString(
                                R.string.i_wnat_gift_required,
                            )
                            // The category reuses the same string resource as the content, while
                            // the gift-suggest category is passed separately as the default.
                            val category = context.getString(R.string.i_wnat_gift_required)
                            val defaultCategory =
                                context.getString(R.string.feedback_category_gift_suggest)
                            // This hands the prefilled subject, content and categories to the
                            // shared feedback helper with selectableCategory turned off.
                            AGSettingPageUtils.feedBack(
                                context,
                                subject = subject,
                                content = content,
                                category = category,
                                defaultCategory = defaultCategory,
                                selectableCategory = false
                            )
                        })
                    }
                })
            }
        }
    }
}
