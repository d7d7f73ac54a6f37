/*
 * Converts a per-role key function into an index-based one by reading the role at that index.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.bean.tts.AGRoleProfileBean

internal class RoleListKeyC(
    private val key: (AGRoleProfileBean) -> Any,
    private val items: List<AGRoleProfileBean>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
