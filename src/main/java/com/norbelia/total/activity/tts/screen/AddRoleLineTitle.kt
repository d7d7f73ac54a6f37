/*
 * Composable title for the add-line choice: a plus sign, then the role's avatarIcon and its
 * roleName, each separated by a space.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.norbelia.total.bean.tts.AGRoleProfileBean

internal class AddRoleLineTitle(private val role: AGRoleProfileBean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = "+ ${role.avatarIcon} ${role.roleName}")
    }
}
