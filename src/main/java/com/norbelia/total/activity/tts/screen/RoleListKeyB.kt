/*
 * Wraps a per-role key function so a lazy list can ask for keys by index instead.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.bean.tts.AGRoleProfileBean

internal class RoleListKeyB(
    private val key: (AGRoleProfileBean) -> Any,
    private val items: List<AGRoleProfileBean>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
