/*
 * A function that ignores its argument and always returns null.
 */
package com.norbelia.earthquake.predict.ui.screens

internal object DefaultItemType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
