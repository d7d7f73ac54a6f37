/*
 * Adapts a per-item key function to index lookups into items; an out-of-range index throws.
 */
package com.norbelia.total.activity.ui.screen

import com.norbelia.total.bean.WeatherCityItem

class WeatherCitySelectorBarItemKey(
    private val key: (WeatherCityItem) -> Any,
    private val items: List<WeatherCityItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
