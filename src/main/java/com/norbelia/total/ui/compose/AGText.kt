/*
 * Renders text through Compose Text with a shared default size of 16 sp. Overloads take a literal
 * String, a string resource id or an AnnotatedString. The colored variants (Red, White, 33, 66,
 * 99) copy the caller's TextStyle with a forced color and delegate to the plain AGText of the same
 * argument type, so size and the other style fields pass through unchanged. The gray variants and
 * the link choose a light or dark color on each recomposition from MaterialTheme.colors.isLight.
 * AGTextLink with an Int resolves the resource and hands it to the String version, which adds the
 * underline and the click handling.
 */
package com.norbelia.total.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.norbelia.total.ui.COLOR_333333
import com.norbelia.total.ui.COLOR_666666
import com.norbelia.total.ui.COLOR_999999
import com.norbelia.total.ui.COLOR_LINK_437392
import com.norbelia.total.ui.COLOR_RED
import com.norbelia.total.ui.COLOR_WHITE

/**
 * Passes style unchanged, so with the default style the color comes from Text's own defaults
 * rather than a fixed value.
 */
@Composable
fun AGText(s: String, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    Text(modifier = modifier, text = s, style = style)
}
@Composable
fun AGText(s: Int, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    // stringResource must run inside composition and resolves against the current configuration,
    // so a locale change shows up on recomposition.
    Text(modifier = modifier, text = stringResource(s), style = style)
}

@Composable
fun AGTextRed(s: Int, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    // copy replaces any color already in the caller's style, so a custom color passed here is
    // ignored; use AGText to keep it.
    AGText(
        s,
        style = style.copy(color = COLOR_RED),
        modifier = modifier
    )
}

@Composable
fun AGTextWhite(s: Int, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    AGText(
        s,
        style = style.copy(color = COLOR_WHITE),
        modifier = modifier
    )
}

@Composable
fun AGText33(s: Int, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    // A light theme gives COLOR_333333, otherwise a fixed dark-theme color; the 66 and 99 variants
    // follow the same pattern with their own pairs.
    AGText(
        s,
        style = style.copy(color = if (MaterialTheme.colors.isLight) COLOR_333333 else Color(0xFFE0E0E0)),
        modifier = modifier
    )
}

@Composable
fun AGText66(s: Int, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    AGText(
        s,
        style = style.copy(color = if (MaterialTheme.colors.isLight) COLOR_666666 else Color(0xFFB0B0B0)),
        modifier = modifier
    )
}

@Composable
fun AGText99(s: Int, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    AGText(
        s,
        style = style.copy(color = if (MaterialTheme.colors.isLight) COLOR_999999 else Color(0xFF888888)),
        modifier = modifier
    )
}


@Composable
fun AGTextRed(s: String, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    AGText(
        s,
        style = style.copy(color = COLOR_RED),
        modifier = modifier
    )
}

@Composable
fun AGTextWhite(s: String, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    AGText(
        s,
        style = style.copy(color = COLOR_WHITE),
        modifier = modifier
    )
}

@Composable
fun AGText33(s: String, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    AGText(
        s,
        style = style.copy(color = if (MaterialTheme.colors.isLight) COLOR_333333 else Color(0xFFE0E0E0)),
        modifier = modifier
    )
}

@Composable
fun AGText66(s: String, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    AGText(
        s,
        style = style.copy(color = if (MaterialTheme.colors.isLight) COLOR_666666 else Color(0xFFB0B0B0)),
        modifier = modifier
    )
}

@Composable
fun AGText99(s: String, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    AGText(
        s,
        style = style.copy(color = if (MaterialTheme.colors.isLight) COLOR_999999 else Color(0xFF888888)),
        modifier = modifier
    )
}

@Composable
fun AGTextLink(
    s: Int, style: TextStyle = TextStyle(fontSize = 16.sp),
    function: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // style, function and modifier are passed by position, so their order must match the String
    // overload's parameter list.
    AGTextLink(s = stringResource(id = s), style, function, modifier)
}

@Composable
fun AGTextLink(
    s: String, style: TextStyle = TextStyle(fontSize = 16.sp),
    function: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Recomputed on every recomposition, so a theme switch recolors the link without any stored
    // state.
    val color = if (MaterialTheme.colors.isLight) COLOR_LINK_437392 else Color(0xFF81D4FA)
    Text(
        text = buildAnnotatedString {
            append(s)
            // length is read after append, so the underline spans exactly the whole string; an
            // empty string gives a zero-length span.
            addStyle(style = SpanStyle(textDecoration = TextDecoration.Underline), start = 0, end = length)
        },
        style = style.copy(color = color),
        modifier = modifier.clickable { function() }
    )
}

/**
 * Span styles inside the AnnotatedString override style for the ranges they cover.
 */
@Composable
fun AGText(string: AnnotatedString, style: TextStyle = TextStyle(fontSize = 16.sp), modifier: Modifier = Modifier) {
    Text(modifier = modifier, text = string, style = style)
}
