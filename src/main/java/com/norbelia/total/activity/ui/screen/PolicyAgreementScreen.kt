/*
 * Renders a full-screen consent screen: the app's icon and name, a scrollable card of agreement
 * text with three tappable links, and two buttons that report the user's choice through onAgree
 * and onUnAgree. The link text is an annotated string. On a tap, the tagged range under the
 * touched character is looked up and routed to PrivacyUserAgreementUtils, which opens the matching
 * document with the current context. Colours come from the Material theme, except that the main
 * button's colours are chosen from surface luminance so it stays visible on very light themes. The
 * only state held here is the card's scroll position.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.utils.AppIconUtils
import com.norbelia.total.utils.AppUtils
import com.norbelia.total.utils.PrivacyUserAgreementUtils

/**
 * The screen never dismisses itself; it only invokes the caller's lambdas, so navigation after a
 * choice belongs to the caller.
 */
@Composable
fun PolicyAgreementScreen(
    onAgree: () -> Unit,
    onUnAgree: () -> Unit,
) {
    val context = LocalContext.current
    // The same name feeds both the header text and AppIconUtils.AppIconImage.
    val appName = AppUtils.getAppName(context)

    val colors = MaterialTheme.colorScheme

    // A near-white surface (luminance above 0.82) would leave the button barely distinct, so a
    // fixed blue replaces it; for example, a white surface at 1.0 gets the blue, while a dark
    // surface near 0.05 keeps its own colour.
    val ctaBackground = if (colors.surface.luminance() > 0.82f) {
        Color(0xFF2563EB)
    } else {
        colors.surface
    }
    // Dark text is forced only when the chosen background is bright (above 0.65). Otherwise
    // Color.Unspecified leaves ButtonDefaults to supply its default content colour, which is what
    // happens with the fixed blue.
    val ctaContent = if (ctaBackground.luminance() > 0.65f) {
        Color(0xFF111827)
    } else {
        Color.Unspecified
    }
    // Links keep this fixed blue whatever the theme, so they do not follow colors.primary.
    val linkColor = Color(0xFF2563EB)

    // Remembered so the card keeps its scroll position across recompositions.
    val scrollState = rememberScrollState()

    // safeDrawingPadding runs before the fixed padding, so content first clears system bars and
    // cutouts and then gets the extra margin.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .safeDrawingPadding()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The width is capped at 540dp and the Box centres the column on wide screens; fillMaxSize
        // gives the card's weight a bounded height to divide.
        Column(
            modifier = Modifier
                .widthIn(max = 540.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(16.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp, horizontal = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIconUtils.AppIconImage(
                    Modifier
                        .size(56.dp)
                        .clip(RoundedCornerShape(14.dp)),
                    appName,
                )
                Spacer(modifier = Modifier.width(16.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(R.string.welcome),
                        color = colors.onSurfaceVariant,
                        fontSize = 13.sp,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = appName,
                        color = colors.primary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // weight(1f) hands the card all height left after the header, spacers and buttons, so
            // the buttons stay pinned at the bottom and only the card's content scrolls.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = colors.surfaceVariant.copy(alpha = 0.45f),
                ),
            ) {
                // Padding comes before verticalScroll, so the 18dp inset stays fixed while the
                // text scrolls inside it.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(18.dp)
                        .verticalScroll(scrollState),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Fragments are appended in reading order: intro, privacy link, the joining
                    // word, user agreement link, connector, SDK list link, then the closing text.
                    // Each link is pushed and popped as an annotation so its tag covers exactly
                    // its styled span.
                    val annotatedString = buildAnnotatedString {
                        append(stringResource(R.string.read_private_str1))

                        pushStringAnnotation(tag = "TAG_PRIVACY", annotation = "privacy")
                        withStyle(
                            SpanStyle(
                                color = linkColor,
                                fontWeight = FontWeight.Bold,
                                textDecoration = TextDecoration.Underline,
                            ),
                        ) {
                            // Each document title is wrapped in 《》 brackets inside the underlined
                            // span.
                            append("《${stringResource(R.string.privacy_policy)}》")
                        }
                        // This pop closes the string annotation; withStyle already closed the
                        // style. Without it the tag would run on into the following plain text and
                        // make it clickable too.
                        pop()

                        append(stringResource(R.string.read_private_str_and))

                        pushStringAnnotation(tag = "TAG_USER", annotation = "user")
                        withStyle(
                            SpanStyle(
                                color = linkColor,
                                fontWeight = FontWeight.Bold,
                                textDecoration = TextDecoration.Underline,
                            ),
                        ) {
                            append("《${stringResource(R.string.user_agreement)}》")
                        }
                        pop()

                        append(stringResource(R.string.read_private_str2))

                        pushStringAnnotation(tag = "TAG_SDK", annotation = "sdk")
                        withStyle(
                            SpanStyle(
                                color = linkColor,
                                fontWeight = FontWeight.Bold,
                                textDecoration = TextDecoration.Underline,
                            ),
                        ) {
                            append("《${stringResource(R.string.third_party_sdk_list)}》")
                        }
                        pop()

                        append(stringResource(R.string.read_private_str3))
                    }

                    val textStyle = TextStyle(
                        color = colors.onSurface,
                        fontSize = 14.5.sp,
                        lineHeight = 22.sp,
                    )

                    // ClickableText passes the tapped character offset.
                    // getStringAnnotations(offset, offset) lists the annotations covering it, and
                    // the first tag picks the document to open. A tap inside 《privacy》 yields
                    // TAG_PRIVACY and calls openPrivacyPolicy(context). A tap on plain text gives
                    // an empty list, so firstOrNull returns null and nothing happens. The lambda
                    // is rebuilt whenever the text or the context changes.
                    val onClick: (Int) -> Unit = remember(annotatedString, context) {
                        { offset: Int ->
                            annotatedString.getStringAnnotations(offset, offset)
                                .firstOrNull()
                                ?.let { annotation ->
                                    when (annotation.tag) {
                                        "TAG_PRIVACY" -> PrivacyUserAgreementUtils.openPrivacyPolicy(context)
                                        "TAG_SDK" -> PrivacyUserAgreementUtils.openThirdPartySdkList(context)
                                        "TAG_USER" -> PrivacyUserAgreementUtils.openUserAgreement(context)
                                        else -> Unit
                                    }
                                }
                        }
                    }

                    // The style supplies the base colour and size; the link spans override only
                    // colour, weight and decoration.
                    ClickableText(
                        text = annotatedString,
                        style = textStyle,
                        onClick = onClick,
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // The agree button passes onAgree straight through; a 24dp radius on a 48dp height
            // makes it a full pill.
            Button(
                onClick = onAgree,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ctaBackground,
                    contentColor = ctaContent,
                ),
            ) {
                // maxLines = 1 keeps long translations on one line inside the fixed 48dp height
                // instead of letting them wrap and overflow.
                Text(
                    text = stringResource(R.string.read_private_str5),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Declining uses a lower-emphasis text button in default theme colours and invokes
            // onUnAgree.
            TextButton(
                onClick = onUnAgree,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp),
            ) {
                // This label also stays on one line to fit the fixed 42dp height.
                Text(
                    text = stringResource(R.string.read_private_str4),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                )
            }

            // The trailing spacer keeps the decline button off the bottom edge of the padded area.
            Spacer(modifier = Modifier.height(6.dp))
        }
    }
}
