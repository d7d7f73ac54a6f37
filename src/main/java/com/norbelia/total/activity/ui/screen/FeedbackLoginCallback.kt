/*
 * Login callback that, on success, opens the feedback list through whichever of its two references
 * is a FragmentActivity.
 */
package com.norbelia.total.activity.ui.screen

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.utils.AGPageUtils

class FeedbackLoginCallback(
    private val context: Context,
    private val activity: Activity
) : LoginCallback {
    override fun onSuccess(userInfo: AGV2UserInfo) {
        // The context is tried first and the activity is the fallback. If neither casts, nothing
        // opens.
        val fragmentActivity = context as? FragmentActivity ?: activity as? FragmentActivity
        fragmentActivity?.let { AGPageUtils.feedBackList(it) }
    }

    override fun onFailure(status: LoginFailedStatus) {
    }
}
