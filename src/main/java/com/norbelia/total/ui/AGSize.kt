/*
 * Inserts an empty square spacer that is `size` dp on each side, used as a fixed gap.
 */
package com.norbelia.total.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SizeBox(size: Int) {
    Spacer(modifier = Modifier.size(size.dp))
}

/** Receiver form of [SizeBox], as `3.SizeBox()`. */
@JvmName("sizeBoxOf")
@Composable
fun Int.SizeBox() = SizeBox(this)
