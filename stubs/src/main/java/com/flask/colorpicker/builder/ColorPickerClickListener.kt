/*
 * Stand-in for the QuadFlask colour picker's button listener
 * (com.flask.colorpicker.builder.ColorPickerClickListener), which no registry here serves.
 */
package com.flask.colorpicker.builder

import android.content.DialogInterface

fun interface ColorPickerClickListener {
    fun onClick(dialog: DialogInterface, lastSelectedColor: Int, allColors: Array<Int?>)
}
