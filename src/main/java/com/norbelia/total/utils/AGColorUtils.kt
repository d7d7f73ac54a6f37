/*
 * Opens a color picker dialog on the given activity, titled with the choose_color string and
 * starting at initialColor, which defaults to the color_main resource.
 */
package com.norbelia.total.utils

import androidx.fragment.app.FragmentActivity
import com.norbelia.total.R
import com.flask.colorpicker.builder.ColorPickerDialogBuilder

object AGColorUtils {
    fun onChooseLightBase(
        activity: FragmentActivity,
        initialColor: Int = activity.getColor(R.color.color_main),
        onSelectedColorFromPicker: (Int) -> Unit
    ) {
        ColorPickerDialogBuilder
            .u(activity)
            .p(activity.getString(R.string.choose_color))
            .h(initialColor)
            .s(true)
            .d(10)
            .n(
                R.string.ui_ok
            ) { dialog, selectedColor, allColors ->
                onSelectedColorFromPicker(selectedColor)
            }
            .l(R.string.ui_cancel, null)
            .c().show()
    }
}
