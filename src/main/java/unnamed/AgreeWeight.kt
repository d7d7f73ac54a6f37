/*
 * Shows a bordered card holding an optional checkbox and a consent sentence with two underlined,
 * tappable links to the privacy policy and the user agreement. The checked state lives in the
 * caller's MutableState: the checkbox writes to it, and its value drives a scale animation. Accent
 * colors are derived from the luminance of the theme's surface and primary colors. Taps on the
 * text are resolved through string annotations into calls on PrivacyUserAgreementUtils.
 */
package unnamed

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.utils.PrivacyUserAgreementUtils

/**
 * 隐私协议勾选前置Compose组件
 */
@Composable
fun PrivacyPolicyCheckbox(
    isChecked: MutableState<Boolean>,
    showCheckbox: Boolean = true
) {
    val scheme = MaterialTheme.colorScheme
    val context = LocalContext.current
    // Grows the checkbox to 110% while it is checked and shrinks it back to 100% when it is
    // cleared.
    val checkboxScale by animateFloatAsState(
        targetValue = if (isChecked.value) 1.1f else 1f,
        label = "checkboxScale"
    )

    // True when the surface luminance is above 0.5; together with the primary luminance, this
    // picks the accent used for the checkbox and the links.
    val isDarkTheme = scheme.surface.luminance() > 0.5f
    // A fixed color replaces primary when isDarkTheme is true and primary luminance is above 0.28,
    // or when isDarkTheme is false and primary luminance is below 0.28; otherwise primary is kept.
    // For example, surface luminance 0.9 and primary luminance 0.4 take the first branch.
    val checkedColorBase = when {
        isDarkTheme && scheme.primary.luminance() > 0.28f ->
            Color(0xFF2563EB)
        !isDarkTheme && scheme.primary.luminance() < 0.28f ->
            Color(0xFF60A5FA)
        else -> scheme.primary
    }
    // Sets the checkmark color against the accent: a fixed color when the accent's luminance
    // exceeds 0.55, and white otherwise.
    val checkboxBackgroundColor = if (checkedColorBase.luminance() > 0.55f) {
        Color(0xFF111827)
    } else {
        Color.White
    }

    val linkColor by animateColorAsState(
        targetValue = checkedColorBase,
        label = "linkColor"
    )
    val uriHandler = LocalUriHandler.current

    // Maps an annotation key to the matching PrivacyUserAgreementUtils call; any other key does
    // nothing. It is remembered once, so it keeps the context captured in the first composition.
    val openExternal: (String) -> Unit = remember {
        { url ->
            when (url) {
                "privacy_policy" -> PrivacyUserAgreementUtils.openPrivacyPolicy(context)
                "user_agreement" -> PrivacyUserAgreementUtils.openUserAgreement(context)
            }
        }
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(
            containerColor = scheme.surface.copy(alpha = 0.5f)
        ),
        elevation = CardDefaults.cardElevation(),
        border = BorderStroke(
            width = 1.dp,
            color = scheme.onSurface.copy(alpha = 0.12f)
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // When showCheckbox is false, only the text is shown and isChecked is never changed
            // here.
            if (showCheckbox) {
                Checkbox(
                    checked = isChecked.value,
                    onCheckedChange = { isChecked.value = it },
                    colors = CheckboxDefaults.colors(
                        checkedColor = checkedColorBase,
                        uncheckedColor = checkedColorBase.copy(alpha = 0.85f),
                        checkmarkColor = checkboxBackgroundColor
                    ),
                    modifier = Modifier.scale(checkboxScale)
                )
            }

            // Each link is wrapped in a "URL" annotation whose item is a key that openExternal
            // understands. Each pop closes that annotation, so the joining word and any later text
            // carry none.
            val linkText = buildAnnotatedString {
                append(stringResource(R.string.login_agree_privacy_policy))
                pushStringAnnotation(tag = "URL", annotation = "privacy_policy")
                withStyle(
                    SpanStyle(
                        color = linkColor,
                        fontWeight = FontWeight.SemiBold,
                        textDecoration = TextDecoration.Underline
                    )
                ) {
                    append(stringResource(R.string.privacy_policy))
                }
                pop()
                append(" ${stringResource(R.string.and)} ")
                pushStringAnnotation(tag = "URL", annotation = "user_agreement")
                withStyle(
                    SpanStyle(
                        color = linkColor,
                        fontWeight = FontWeight.SemiBold,
                        textDecoration = TextDecoration.Underline
                    )
                ) {
                    append(stringResource(R.string.user_agreement))
                }
                pop()
            }

            // weight(1f) lets the text take the row width left after the checkbox, wrapping to at
            // most three lines. The click handler looks up "URL" annotations covering the tapped
            // character offset and opens the first one; taps on plain text find none and do
            // nothing.
            ClickableText(
                text = linkText,
                modifier = Modifier
                    .padding(end = 6.dp)
                    .weight(1f),
                style = TextStyle(
                    color = scheme.onSurface,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Start,
                    lineHeight = 19.sp
                ),
                overflow = TextOverflow.Visible,
                maxLines = 3,
                onClick = { offset ->
                    linkText.getStringAnnotations(tag = "URL", start = offset, end = offset)
                        .firstOrNull()?.let { annotation ->
                            openExternal(annotation.item)
                        }
                }
            )
        }
    }
}
