/*
 * Wraps a per-role content-type function so a lazy list can ask by index; null results pass
 * through.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.bean.tts.AGRoleProfileBean

internal class RoleListContentTypeB(
    private val contentType: (AGRoleProfileBean) -> Any?,
    private val items: List<AGRoleProfileBean>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
