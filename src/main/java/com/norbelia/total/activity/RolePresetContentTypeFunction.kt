/*
 * Maps a list index to its preset's content type through the given selector; the result may be
 * null.
 */
package com.norbelia.total.activity

internal class RolePresetContentTypeFunction(
    private val contentType: RolePreset.() -> Any?,
    private val items: List<RolePreset>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return items[index].contentType()
    }
}
