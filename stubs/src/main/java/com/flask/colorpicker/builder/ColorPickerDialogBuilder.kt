/*
 * Stand-in for the QuadFlask colour picker's dialog builder
 * (com.flask.colorpicker.builder.ColorPickerDialogBuilder), which no registry here serves. The app
 * calls it only under minified names, kept here: u = with, p = title, h = initial colour,
 * s = show the hex field, d = density, n = OK button, l = cancel button, c = build. The dialog
 * shows the chosen colour, a grid of density x density swatches (hues across; saturation fading
 * down the rows, the last row greys) to tap, and with s(true) a field where a colour is typed as
 * #RRGGBB or #AARRGGBB. OK hands the chosen colour to the listener.
 */
package com.flask.colorpicker.builder

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

class ColorPickerDialogBuilder private constructor(private val context: Context) {
    private var title: String? = null
    private var color = Color.WHITE
    private var hexField = false
    private var density = 8
    private var positive: Pair<Int, ColorPickerClickListener>? = null
    private var negative: Pair<Int, DialogInterface.OnClickListener?>? = null

    fun p(title: String) = apply { this.title = title }

    fun h(initialColor: Int) = apply { color = initialColor }

    fun s(showHexField: Boolean) = apply { hexField = showHexField }

    fun d(density: Int) = apply { this.density = density.coerceIn(2, 20) }

    fun n(textId: Int, listener: ColorPickerClickListener) = apply { positive = textId to listener }

    fun l(textId: Int, listener: DialogInterface.OnClickListener?) = apply { negative = textId to listener }

    fun c(): AlertDialog {
        val px = (context.resources.displayMetrics.density * 28).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(px / 2, px / 2, px / 2, 0)
        }
        val preview = View(context).apply { setBackgroundColor(color) }
        root.addView(preview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px))
        val hex = EditText(context).apply { setSingleLine() }
        var typing = false
        val choose = { chosen: Int ->
            color = chosen
            preview.setBackgroundColor(chosen)
            if (!typing) hex.setText(String.format("#%08X", chosen))
        }
        for (row in 0 until density) {
            val line = LinearLayout(context)
            for (col in 0 until density) {
                val swatch = swatch(row, col)
                line.addView(View(context).apply {
                    setBackgroundColor(swatch)
                    setOnClickListener { choose(swatch) }
                }, LinearLayout.LayoutParams(0, px, 1f))
            }
            root.addView(line)
        }
        if (hexField) {
            hex.setText(String.format("#%08X", color))
            hex.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val typed = try { Color.parseColor(s.toString().trim()) } catch (e: IllegalArgumentException) { return }
                    typing = true
                    choose(typed)
                    typing = false
                }
            })
            root.addView(hex)
        }
        val builder = AlertDialog.Builder(context).setTitle(title).setView(root)
        positive?.let { (textId, listener) ->
            builder.setPositiveButton(textId) { dialog, _ -> listener.onClick(dialog, color, arrayOf(color)) }
        }
        negative?.let { (textId, listener) -> builder.setNegativeButton(textId, listener) }
        return builder.create()
    }

    private fun swatch(row: Int, col: Int): Int {
        val last = density - 1
        if (row == last) {
            val v = 1f - col.toFloat() / last
            return Color.HSVToColor(floatArrayOf(0f, 0f, v))
        }
        val hue = 360f * col / density
        return Color.HSVToColor(floatArrayOf(hue, 1f - row.toFloat() / last, 1f))
    }

    companion object {
        /** with: a builder for a dialog shown on [context]. */
        @JvmStatic
        fun u(context: Context) = ColorPickerDialogBuilder(context)
    }
}
