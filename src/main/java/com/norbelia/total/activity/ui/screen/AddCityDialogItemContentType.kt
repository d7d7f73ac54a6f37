/*
 * Maps a list index to contentType(items[index]), which may be null; invalid indexes throw.
 */
package com.norbelia.total.activity.ui.screen

class AddCityDialogItemContentType(private val contentType: (String) -> Any?, private val items: List<String>):Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
