/*
 * Confirm action for a logout dialog: it signs the user out, then clears the Compose states
 * holding login status and user info.
 */
package com.norbelia.total.activity.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.dialog.common.ViewEntente
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.AGUserViewModel

class LogoutAffirmAction(
    private val actualUserViewModel: AGUserViewModel?,
    private val context: Context,
    private val isLoginState: MutableState<Boolean>,
    private val localUser: MutableState<AGV2UserInfo?>
) : ViewEntente.OnClickAction {
    override fun onAffirm() {
        // Without a view model, sign-out goes straight to AGV2UserUtils.
        if (actualUserViewModel != null) {
            actualUserViewModel.logout(context)
        } else {
            AGV2UserUtils.signOut()
        }
        // Both states reset on either path, so observers recompose into the logged-out view.
        isLoginState.value = false
        localUser.value = null
    }

}
