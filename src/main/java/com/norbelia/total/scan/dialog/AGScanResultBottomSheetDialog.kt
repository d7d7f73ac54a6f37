/*
 * Shows the outcome of one scan in a bottom sheet: a round icon and title chosen by scan type, a
 * scrollable card with that type's parsed fields, and a column of buttons that hand the data to
 * other apps, the clipboard, a web page or a Wi-Fi connector. The single parsedResult given at
 * construction drives all three parts, and each part branches on its type with a `when` whose else
 * arm treats every unlisted type as plain text. The base sheet pulls bottomContent, which lays out
 * the parts in order. Almost every button fires its action and then calls dismiss(), after which
 * onDismiss runs the caller's optional callback.
 */
package com.norbelia.total.scan.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.ContactPhone
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentManager
import com.norbelia.total.R
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.scan.model.AGScanParsedResult
import com.norbelia.total.scan.model.AGScanType
import com.norbelia.total.scan.utils.AGWifiConnector
import com.norbelia.total.ui.COLOR_579647
import com.norbelia.total.utils.AGWebPageUtils
import com.norbelia.total.utils.CopyTextUtils
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.WaitDialog
import java.net.URLEncoder
import androidx.compose.foundation.layout.RowScope
import com.norbelia.total.ui.COLOR_WHITE

/**
 * 根据扫码结果的类型，动态渲染不同的UI与操作按钮。
 */
class AGScanResultBottomSheetDialog(
    private val parsedResult: AGScanParsedResult = AGScanParsedResult("", AGScanType.TEXT),
    private val onDismissAction: (() -> Unit)? = null
) : AGComposeBottomRightCloseSheetDialog() {

    /**
     * The framework recreates the sheet (rotation, process restore) through the defaults, without
     * the scan it showed, so a recreated sheet closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    /**
     * The base sheet reads this getter to get its content. Each read returns a new lambda with
     * ColumnScope as receiver, which is why renderBottomContent is written as a ColumnScope
     * extension.
     */
    override val bottomContent: @Composable (ColumnScope.() -> Unit)
        get() = { renderBottomContent() }

    /**
     * Runs whenever the dialog is dismissed, including the dismiss() that follows each action
     * button below. The base handling runs first and the caller's callback runs last, so the
     * callback sees a sheet that has already finished its own teardown.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback is optional. When it is null, nothing beyond the base dismissal happens.
        onDismissAction?.invoke()
    }

    /**
     * Picks a color set from the system theme and then stacks four parts: the icon, the title with
     * its badge, the detail card and the buttons. Spacers of 10, 14, 20 and 12 dp separate them.
     * Only the container and text colors depend on the theme. The badge color is the same in both
     * themes.
     */
    @Composable
    private fun ColumnScope.renderBottomContent() {
        // Read during composition, so switching the system theme recomposes the sheet with the
        // other color set. For example, in dark mode the card background takes the first of the
        // two values below.
        val isDark = isSystemInDarkTheme()
        val defaultContainerColor = if (isDark) Color(0xFF25262B) else Color(0xFFF5F7FA)
        val defaultTextColor = if (isDark) Color(0xFFEEEEEE) else Color(0xFF1E2022)
        val secondaryTextColor = if (isDark) Color(0xFF9E9E9E) else Color(0xFF757575)
        val vipColor = Color(0xFFFFB300)

        // Derived again on every composition, purely from the type, so a given type always gets
        // the same icon, colors and title.
        val typePresentation = getTypePresentation(parsedResult.type)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 1. 扫码类型图标 (专业向量)
            Box(
                modifier = Modifier
                    .size(54.dp)
                    .clip(CircleShape)
                    .background(typePresentation.iconBgColor),
                contentAlignment = Alignment.Center
            ) {
                // The icon is decorative (no content description), because the title text below
                // names the same type for accessibility services.
                Icon(
                    imageVector = typePresentation.icon,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = typePresentation.iconTint
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // 2. 类型名称
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // titleRes is a string resource id from getTypePresentation, resolved in the
                // current locale.
                Text(
                    text = stringResource(id = typePresentation.titleRes),
                    color = defaultTextColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )

                // Keeps the badge 8 dp clear of the title inside the Row.
                Spacer(modifier = Modifier.width(8.dp))

                // VIP 标签
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(vipColor.copy(alpha = 0.15f))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    // The badge is drawn for every scan type with no condition. Its box uses the
                    // same vipColor at 15% alpha as its background, so the text and the fill share
                    // one hue.
                    Text(
                        text = stringResource(id = R.string.ag_scan_vip_badge),
                        color = vipColor,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }

            // Separates the title row from the detail card.
            Spacer(modifier = Modifier.height(14.dp))

            // 3. 内容详情展示卡片
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(defaultContainerColor)
                    .padding(14.dp)
            ) {
                // The card clips, fills and pads the area, and the content inside gets the theme
                // text colors because the card background also follows the theme.
                renderDetailContent(parsedResult, defaultTextColor, secondaryTextColor)
            }

            // Separates the detail card from the action buttons.
            Spacer(modifier = Modifier.height(20.dp))

            // 4. 操作按钮区
            renderActionButtons(parsedResult)

            // Bottom padding below the last button row.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }

    /**
     * Bundles everything that varies with scan type in the header: the vector icon, the circle
     * fill, the icon tint and the string id of the title. It is private and only built by
     * getTypePresentation.
     */
    private data class TypePresentation(
        val icon: ImageVector,
        val iconBgColor: Color,
        val iconTint: Color,
        val titleRes: Int
    )

    /**
     * Maps a scan type to its header look. URL and PHONE share the same fill and tint and differ
     * only in icon and title. The else arm catches any type not listed, so a type added to
     * AGScanType shows as text here unless it is also added. The same applies to the `when` blocks
     * in renderDetailContent and renderActionButtons, which must stay in step with this one.
     */
    private fun getTypePresentation(type: AGScanType): TypePresentation {
        return when (type) {
            AGScanType.URL -> TypePresentation(
                Icons.Filled.Language,
                Color(0xFFE8F5E9),
                COLOR_579647,
                R.string.ag_scan_type_url
            )

            AGScanType.WIFI -> TypePresentation(
                Icons.Filled.Wifi,
                Color(0xFFE3F2FD),
                Color(0xFF1976D2),
                R.string.ag_scan_type_wifi
            )

            AGScanType.CONTACT -> TypePresentation(
                Icons.Filled.ContactPhone,
                Color(0xFFFFF3E0),
                Color(0xFFF57C00),
                R.string.ag_scan_type_contact
            )

            AGScanType.PHONE -> TypePresentation(
                Icons.Filled.Call,
                Color(0xFFE8F5E9),
                COLOR_579647,
                R.string.ag_scan_type_phone
            )

            AGScanType.SMS -> TypePresentation(
                Icons.Filled.Message,
                Color(0xFFF3E5F5),
                Color(0xFF7B1FA2),
                R.string.ag_scan_type_sms
            )

            AGScanType.EMAIL -> TypePresentation(
                Icons.Filled.AlternateEmail,
                Color(0xFFE0F7FA),
                Color(0xFF0097A7),
                R.string.ag_scan_type_email
            )

            AGScanType.PRODUCT -> TypePresentation(
                Icons.Filled.ShoppingCart,
                Color(0xFFFFEBEE),
                Color(0xFFD32F2F),
                R.string.ag_scan_type_product
            )

            else -> TypePresentation(
                Icons.Filled.TextFields,
                Color(0xFFECEFF1),
                Color(0xFF455A64),
                R.string.ag_scan_type_text
            )
        }
    }

    @Composable
    private fun renderDetailContent(
        result: AGScanParsedResult,
        primaryColor: Color,
        secondaryColor: Color
    ) {
        // The scroll state is remembered, so the scroll position survives recomposition. The card
        // scrolls only when its text is taller than the space the sheet gives it.
        val scrollState = rememberScrollState()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each branch shows only the fields that type carries. Optional lines are added
            // together with their 4 dp spacer, so an absent field leaves no gap.
            when (result.type) {
                AGScanType.URL -> {
                    // A null URL renders as an empty line. Long links are cut at four lines with
                    // an ellipsis, but the buttons still use the full string.
                    Text(
                        text = result.url ?: "",
                        color = COLOR_579647,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 4
                    )
                }

                AGScanType.WIFI -> {
                    // The SSID is inserted into a format string resource. A null SSID fills it
                    // with an empty string.
                    Text(
                        text = stringResource(
                            id = R.string.ag_scan_wifi_ssid_label,
                            result.wifiSsid ?: ""
                        ),
                        color = primaryColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // When the encryption is null, only this label shows "WPA". The connector call
                    // in renderActionButtons still receives the raw, possibly null, value.
                    Text(
                        text = stringResource(
                            id = R.string.ag_scan_wifi_security_label,
                            result.wifiEncryption ?: "WPA"
                        ),
                        color = secondaryColor,
                        fontSize = 13.sp
                    )
                    // The password line and its spacer are omitted when the password is null or
                    // empty. The same test decides whether the copy-password button appears.
                    if (!result.wifiPassword.isNullOrEmpty()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = stringResource(
                                id = R.string.ag_scan_wifi_password_label,
                                result.wifiPassword
                            ),
                            color = secondaryColor,
                            fontSize = 13.sp
                        )
                    }
                }

                AGScanType.CONTACT -> {
                    // With no name, the generic contact title stands in, so the card never starts
                    // with a blank bold line.
                    Text(
                        text = result.contactName ?: stringResource(id = R.string.ag_scan_type_contact),
                        color = primaryColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Phone, email and company each appear only when non-empty, in that fixed
                    // order, each preceded by its own spacer.
                    if (!result.contactPhone.isNullOrEmpty()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = result.contactPhone ?: "",
                            color = secondaryColor,
                            fontSize = 14.sp
                        )
                    }
                    if (!result.contactEmail.isNullOrEmpty()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = result.contactEmail ?: "",
                            color = secondaryColor,
                            fontSize = 13.sp
                        )
                    }
                    if (!result.contactCompany.isNullOrEmpty()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = result.contactCompany ?: "",
                            color = secondaryColor,
                            fontSize = 13.sp
                        )
                    }
                }

                AGScanType.PHONE -> {
                    // A phone scan has a single field, so it gets the largest bold text of any
                    // branch.
                    Text(
                        text = result.phoneNumber ?: "",
                        color = primaryColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                AGScanType.SMS -> {
                    // The number and its spacer appear only when present. The message line is
                    // always drawn, empty when null, and is capped at four lines.
                    if (!result.smsNumber.isNullOrEmpty()) {
                        Text(
                            text = result.smsNumber ?: "",
                            color = primaryColor,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                    Text(
                        text = result.smsMessage ?: "",
                        color = secondaryColor,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 4
                    )
                }

                AGScanType.EMAIL -> {
                    // The address is always drawn, even if empty. The subject follows only when
                    // present. The body is not shown here, but the send button does pass it to the
                    // mail app.
                    Text(
                        text = result.emailAddress ?: "",
                        color = primaryColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    if (!result.emailSubject.isNullOrEmpty()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = result.emailSubject ?: "",
                            color = secondaryColor,
                            fontSize = 13.sp
                        )
                    }
                }

                AGScanType.PRODUCT -> {
                    // The barcode uses 1 sp letter spacing so long digit runs stay readable. The
                    // caption below repeats the product type title.
                    Text(
                        text = result.productBarcode ?: "",
                        color = COLOR_579647,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 1.sp
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = stringResource(id = R.string.ag_scan_type_product),
                        color = secondaryColor,
                        fontSize = 12.sp
                    )
                }

                else -> {
                    // textContent falls back to rawContent, which has to be a non-null String for
                    // Text to accept it. Up to eight lines show before the ellipsis.
                    Text(
                        text = result.textContent ?: result.rawContent,
                        color = primaryColor,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 8
                    )
                }
            }
        }
    }

    @Composable
    private fun renderActionButtons(result: AGScanParsedResult) {
        // Captured once per composition and used by every click lambda below, so the actions run
        // against the hosting activity rather than this fragment, which is being dismissed.
        // requireActivity throws if the fragment is not attached.
        val activity = requireActivity()
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Every branch has one filled primary button, 46 dp tall, and optional 44 dp outlined
            // secondary buttons. Where two secondaries share a Row, weight(1f) on each splits the
            // width left after the 10 dp gap evenly.
            when (result.type) {
                AGScanType.URL -> {
                    // A null URL becomes an empty string, shared by all three URL actions.
                    val url = result.url ?: ""
                    Button(
                        onClick = {
                            AGWebPageUtils.openUrl(activity, url)
                            dismiss()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp),
                        shape = RoundedCornerShape(23.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = COLOR_579647)
                    ) {
                        Text(text = stringResource(id = R.string.ag_scan_btn_open_in_browser))
                    }
                    // Two equal-width secondary actions for the same URL.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Unlike the filled button, this goes through openInSystemBrowser, an
                        // ACTION_VIEW intent, so whichever installed app claims the link opens it.
                        OutlinedButton(
                            onClick = {
                                openInSystemBrowser(activity, url)
                                dismiss()
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(44.dp),
                            shape = RoundedCornerShape(22.dp)
                        ) {
                            Text(text = stringResource(id = R.string.ag_scan_btn_open_in_app))
                        }
                        // Copies the full URL, not the ellipsized text shown in the card.
                        OutlinedButton(
                            onClick = {
                                CopyTextUtils.copyTextToBoardAndShowOk(activity, url)
                                dismiss()
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(44.dp),
                            shape = RoundedCornerShape(22.dp)
                        ) {
                            Text(text = stringResource(id = R.string.ag_scan_btn_copy_link))
                        }
                    }
                }

                AGScanType.WIFI -> {
                    // The wait dialog goes up before the connect call, and both callbacks take it
                    // down, so the connector has to call exactly one of them or the wait dialog
                    // stays on screen. Only success dismisses the sheet. On failure the sheet
                    // stays open with its connect and copy buttons still there. A null SSID is
                    // passed as an empty string, while the password and encryption are passed as
                    // they are.
                    Button(
                        onClick = {
                            WaitDialog.show(activity.getString(R.string.ag_scan_wifi_connecting))
                            AGWifiConnector.connectToWifi(
                                context = activity,
                                ssid = result.wifiSsid ?: "",
                                password = result.wifiPassword,
                                encryption = result.wifiEncryption,
                                onSuccess = {
                                    WaitDialog.dismiss()
                                    Toaster.i(R.string.ag_scan_wifi_connect_success)
                                    dismiss()
                                },
                                onError = { msg ->
                                    WaitDialog.dismiss()
                                    Toaster.i(R.string.ag_scan_wifi_connect_failed)
                                }
                            )
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp),
                        shape = RoundedCornerShape(23.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = COLOR_579647)
                    ) {
                        Text(text = stringResource(id = R.string.ag_scan_btn_connect_wifi))
                    }
                    // Same non-empty test as the password line in the card, so a copy button never
                    // appears for a password the user cannot see.
                    if (!result.wifiPassword.isNullOrEmpty()) {
                        OutlinedButton(
                            onClick = {
                                CopyTextUtils.copyTextToBoardAndShowOk(activity, result.wifiPassword)
                                dismiss()
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(44.dp),
                            shape = RoundedCornerShape(22.dp)
                        ) {
                            Text(text = stringResource(id = R.string.ag_scan_btn_copy_wifi_password))
                        }
                    }
                }

                AGScanType.CONTACT -> {
                    // All contact fields, including title and address that the card does not show,
                    // go into the insert intent. The sheet closes whether or not the contacts app
                    // could be opened.
                    Button(
                        onClick = {
                            saveContactToSystem(activity, result)
                            dismiss()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp),
                        shape = RoundedCornerShape(23.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = COLOR_579647)
                    ) {
                        Text(text = stringResource(id = R.string.ag_scan_btn_save_contact))
                    }
                    // The dial button appears only with a phone number, and it is passed to
                    // dialPhone unchanged.
                    if (!result.contactPhone.isNullOrEmpty()) {
                        OutlinedButton(
                            onClick = {
                                dialPhone(activity, result.contactPhone)
                                dismiss()
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(44.dp),
                            shape = RoundedCornerShape(22.dp)
                        ) {
                            Text(text = stringResource(id = R.string.ag_scan_btn_dial_phone))
                        }
                    }
                }

                AGScanType.PHONE -> {
                    // A null number becomes an empty string, so the dialer opens with an empty
                    // "tel:" URI.
                    val phone = result.phoneNumber ?: ""
                    Button(
                        onClick = {
                            dialPhone(activity, phone)
                            dismiss()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp),
                        shape = RoundedCornerShape(23.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = COLOR_579647)
                    ) {
                        Text(text = stringResource(id = R.string.ag_scan_btn_dial_phone))
                    }
                }

                AGScanType.SMS -> {
                    // Null number and message both become empty strings. With an empty number the
                    // messaging app opens with no recipient filled in.
                    Button(
                        onClick = {
                            sendSms(activity, result.smsNumber ?: "", result.smsMessage ?: "")
                            dismiss()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp),
                        shape = RoundedCornerShape(23.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = COLOR_579647)
                    ) {
                        Text(text = stringResource(id = R.string.ag_scan_btn_send_sms))
                    }
                }

                AGScanType.EMAIL -> {
                    // Nulls become empty strings. The body, which the card never shows, is passed
                    // along as the mail text.
                    Button(
                        onClick = {
                            sendEmail(
                                activity,
                                result.emailAddress ?: "",
                                result.emailSubject ?: "",
                                result.emailBody ?: ""
                            )
                            dismiss()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp),
                        shape = RoundedCornerShape(23.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = COLOR_579647)
                    ) {
                        Text(text = stringResource(id = R.string.ag_scan_btn_send_email))
                    }
                }

                AGScanType.PRODUCT -> {
                    // A null barcode becomes an empty string, shared by the compare, search and
                    // copy actions.
                    val code = result.productBarcode ?: ""
                    Button(
                        onClick = {
                            val compareUrl = "https://search.jd.com/Search?keyword=${URLEncoder.encode(code, "UTF-8")}"
                            AGWebPageUtils.openUrl(activity, compareUrl, activity.getString(R.string.ag_scan_btn_product_compare))
                            dismiss()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp),
                        shape = RoundedCornerShape(23.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = COLOR_579647)
                    ) {
                        Text(text = stringResource(id = R.string.ag_scan_btn_product_compare))
                    }
                    // Search and copy split the second row equally.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The same encoded barcode goes into a web search query, titled with this
                        // button's label.
                        OutlinedButton(
                            onClick = {
                                val searchUrl = "https://www.baidu.com/s?wd=${URLEncoder.encode(code, "UTF-8")}"
                                AGWebPageUtils.openUrl(activity, searchUrl, activity.getString(R.string.ag_scan_btn_product_search))
                                dismiss()
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(44.dp),
                            shape = RoundedCornerShape(22.dp)
                        ) {
                            Text(text = stringResource(id = R.string.ag_scan_btn_product_search))
                        }
                        OutlinedButton(
                            onClick = {
                                CopyTextUtils.copyTextToBoardAndShowOk(activity, code)
                                dismiss()
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(44.dp),
                            shape = RoundedCornerShape(22.dp)
                        ) {
                            Text(text = stringResource(id = R.string.ag_scan_btn_copy_barcode))
                        }
                    }
                }

                else -> {
                    // This uses the same fallback as the card, so what is copied, searched or
                    // shared is exactly the text the card shows before any ellipsis.
                    val text = result.textContent ?: result.rawContent
                    // For plain text, copying is the primary action.
                    Button(
                        onClick = {
                            CopyTextUtils.copyTextToBoardAndShowOk(activity, text)
                            dismiss()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp),
                        shape = RoundedCornerShape(23.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = COLOR_579647)
                    ) {
                        Text(text = stringResource(id = R.string.ag_scan_btn_copy_text))
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // URLEncoder escapes reserved characters so the text stays one query
                        // value. For example, "a&b c" becomes "a%26b+c", so the '&' cannot start a
                        // new parameter.
                        OutlinedButton(
                            onClick = {
                                val searchUrl = "https://www.baidu.com/s?wd=${URLEncoder.encode(text, "UTF-8")}"
                                AGWebPageUtils.openUrl(activity, searchUrl, activity.getString(R.string.ag_scan_btn_search_web))
                                dismiss()
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(44.dp),
                            shape = RoundedCornerShape(22.dp)
                        ) {
                            Text(text = stringResource(id = R.string.ag_scan_btn_search_web))
                        }
                        // Hands the text to shareText, which opens the system share chooser.
                        OutlinedButton(
                            onClick = {
                                shareText(activity, text)
                                dismiss()
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(44.dp),
                            shape = RoundedCornerShape(22.dp)
                        ) {
                            Text(text = stringResource(id = R.string.share))
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts an ACTION_VIEW intent for the URL. FLAG_ACTIVITY_NEW_TASK lets the intent start even
     * from a non-activity context. Any exception, such as ActivityNotFoundException when no app
     * handles the URI, ends in a toast instead of a crash.
     */
    private fun openInSystemBrowser(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Toaster.i(R.string.network_error_tip)
        }
    }

    /**
     * ACTION_INSERT with the contacts content type opens the system new-contact editor, prefilled
     * from the extras below. Failures end in a toast, and the caller still dismisses the
     * sheet afterwards.
     */
    private fun saveContactToSystem(context: Context, parsed: AGScanParsedResult) {
        try {
            val intent = Intent(Intent.ACTION_INSERT).apply {
                type = ContactsContract.Contacts.CONTENT_TYPE
                putExtra(ContactsContract.Intents.Insert.NAME, parsed.contactName)
                putExtra(ContactsContract.Intents.Insert.PHONE, parsed.contactPhone)
                putExtra(ContactsContract.Intents.Insert.EMAIL, parsed.contactEmail)
                putExtra(ContactsContract.Intents.Insert.COMPANY, parsed.contactCompany)
                putExtra(ContactsContract.Intents.Insert.JOB_TITLE, parsed.contactTitle)
                putExtra(ContactsContract.Intents.Insert.POSTAL, parsed.contactAddress)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Toaster.i(R.string.network_error_tip)
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user places the call.
     * The "tel:" URI is built by plain string concatenation, with no encoding of the number.
     */
    private fun dialPhone(context: Context, phone: String?) {
        try {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * The "smsto:" URI addresses the message, and the "sms_body" extra pre-fills its text in the
     * messaging app. Exceptions end in a toast.
     */
    private fun sendSms(context: Context, number: String, body: String) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number")).apply {
                putExtra("sms_body", body)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Toaster.i(R.string.network_error_tip)
        }
    }

    /**
     * A "mailto:" URI with ACTION_SENDTO limits the handlers to mail apps. Subject and body travel
     * as the standard EXTRA_SUBJECT and EXTRA_TEXT extras.
     */
    private fun sendEmail(context: Context, email: String, subject: String, body: String) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")).apply {
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, body)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Toaster.i(R.string.network_error_tip)
        }
    }

    /**
     * Wraps an ACTION_SEND text/plain intent in a chooser titled with the share string. Unlike the
     * other helpers, it adds no FLAG_ACTIVITY_NEW_TASK; the caller passes the hosting activity as
     * the context.
     */
    private fun shareText(context: Context, text: String) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, text)
            }
            val chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.share))
            context.startActivity(chooserIntent)
        } catch (e: Exception) {
        }
    }

    /**
     * Entry point for callers, so they do not construct the dialog themselves.
     */
    companion object {
        /**
         * Each call builds a new instance with its own result and callback, so calling it twice
         * shows two sheets.
         */
        fun show(
            fragmentManager: FragmentManager,
            parsedResult: AGScanParsedResult,
            onDismissAction: (() -> Unit)? = null
        ) {
            val dialog = AGScanResultBottomSheetDialog(
                parsedResult = parsedResult,
                onDismissAction = onDismissAction
            )
            // The fixed tag lets the FragmentManager find the sheet again by name.
            dialog.show(fragmentManager, "AGScanResultBottomSheetDialog")
        }
    }
}

/*
 * Supplies the label text for each action button in the scan result bottom sheet, one composable
 * per action, each showing a single string resource in one of two looks. Prominent actions use 15
 * sp bold white text, and secondary actions use 13 or 14 sp text in the inherited colour. Every
 * function takes a RowScope, so its signature matches a RowScope.() -> Unit content slot.
 */
// 扫描结果底部弹出框（Compose层）中各按钮的文字
@Composable
fun copyLink(scope: RowScope) {
    // No colour is set, so the material Text falls back to the surrounding LocalContentColor, and
    // the enclosing button decides the tint.
    Text(
        fontSize = 13.sp,
        text = stringResource(R.string.ag_scan_btn_copy_link),
    )
}

@Composable
fun productCompare(scope: RowScope) {
    // The fixed white does not follow the surrounding content colour, so this label stays white on
    // any background it is placed on.
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_product_compare),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun copyBarcode(scope: RowScope) {
    Text(
        fontSize = 13.sp,
        text = stringResource(R.string.ag_scan_btn_copy_barcode),
    )
}

@Composable
fun openInApp(scope: RowScope) {
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_open_in_app),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun copyText(scope: RowScope) {
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_copy_text),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun dialPhoneCompact(scope: RowScope) {
    // Uses the same string as dialPhone but at 14 sp in the inherited colour, so a caller can pick
    // the plain style instead of the bold white one.
    Text(
        fontSize = 14.sp,
        text = stringResource(R.string.ag_scan_btn_dial_phone),
    )
}

@Composable
fun copyPassword(scope: RowScope) {
    // At 14 sp, this label sits between the 13 sp secondary labels and the 15 sp prominent ones.
    Text(
        fontSize = 14.sp,
        text = stringResource(R.string.ag_scan_btn_copy_password),
    )
}

@Composable
fun openInBrowser(scope: RowScope) {
    Text(
        fontSize = 13.sp,
        text = stringResource(R.string.ag_scan_btn_open_in_browser),
    )
}

@Composable
fun connectWifi(scope: RowScope) {
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_connect_wifi),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun saveContact(scope: RowScope) {
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_save_contact),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun dialPhone(scope: RowScope) {
    // Shares its string resource with dialPhoneCompact, so changing that resource changes both
    // labels.
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_dial_phone),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun productSearch(scope: RowScope) {
    Text(
        fontSize = 13.sp,
        text = stringResource(R.string.ag_scan_btn_product_search),
    )
}

@Composable
fun sendEmail(scope: RowScope) {
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_send_email),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun sendSms(scope: RowScope) {
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_send_sms),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun searchWeb(scope: RowScope) {
    Text(
        fontSize = 13.sp,
        text = stringResource(R.string.ag_scan_btn_search_web),
    )
}

@Composable
fun share(scope: RowScope) {
    // Like the other 13 sp labels, it takes its colour from the enclosing content.
    Text(
        fontSize = 13.sp,
        text = stringResource(R.string.ag_scan_btn_share),
    )
}
