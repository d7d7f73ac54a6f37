/*
 * Adapts a per-role key function to an index-based one, for use as a lazy list item key.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.bean.tts.AGRoleProfileBean

internal class RoleListKeyA(
    private val key: (AGRoleProfileBean) -> Any,
    private val items: List<AGRoleProfileBean>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
