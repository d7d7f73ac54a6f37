/*
 * Composable title for a preset role that renders its avatarIcon and roleName joined by a space,
 * the same text RoleItemTitle builds.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.norbelia.total.bean.tts.AGRoleProfileBean

internal class PresetRoleItemTitle(
    private val preset: AGRoleProfileBean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("${preset.avatarIcon} ${preset.roleName}")
    }
}
