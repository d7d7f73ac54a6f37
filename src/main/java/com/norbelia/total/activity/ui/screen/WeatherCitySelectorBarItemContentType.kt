/*
 * Resolves the content type for items[index] through contentType, which may return null; an
 * invalid index throws.
 */
package com.norbelia.total.activity.ui.screen

import com.norbelia.total.bean.WeatherCityItem

class WeatherCitySelectorBarItemContentType(
    private val contentType: (WeatherCityItem) -> Any?,
    private val items: List<WeatherCityItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
