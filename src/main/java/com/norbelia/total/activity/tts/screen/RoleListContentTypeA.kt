/*
 * Adapts a per-role content-type function to an index-based one; the result may be null, as the
 * function allows.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.bean.tts.AGRoleProfileBean

internal class RoleListContentTypeA(
    private val contentType: (AGRoleProfileBean) -> Any?,
    private val items: List<AGRoleProfileBean>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
