/*
 * Composable title for adding a line with a preset role, shown as a plus sign followed by the
 * preset's avatarIcon and roleName.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.norbelia.total.bean.tts.AGRoleProfileBean

internal class AddPresetLineTitle(
    private val preset: AGRoleProfileBean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("+ ${preset.avatarIcon} ${preset.roleName}")
    }
}
