/*
 * Turns a key selector on RolePreset into an index-based key lookup over items.
 */
package com.norbelia.total.activity

internal class RolePresetKeyFunction(
    private val key: RolePreset.() -> Any,
    private val items: List<RolePreset>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return items[index].key()
    }
}
