/*
 * Holds a survival kit entry as a key paired with a label resource id.
 */
package com.norbelia.earthquake.predict.ui.screens

internal data class SurvivalKitItem(val key: String, val labelRes: Int)
