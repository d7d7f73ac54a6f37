/*
 * Converts a per-role content-type function into an index-based one; a null result is passed
 * through unchanged.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.bean.tts.AGRoleProfileBean

internal class RoleListContentTypeC(
    private val contentType: (AGRoleProfileBean) -> Any?,
    private val items: List<AGRoleProfileBean>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
