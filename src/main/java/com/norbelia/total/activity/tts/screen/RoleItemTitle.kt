/*
 * Composable title that shows a role's avatarIcon, then a space, then its roleName, as one Text.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.norbelia.total.bean.tts.AGRoleProfileBean

internal class RoleItemTitle(private val role: AGRoleProfileBean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = "${role.avatarIcon} ${role.roleName}")
    }
}
