/*
 * Sorts scanned barcode or QR text into one typed result, where AGScanParser.parse is the only
 * public entry point. parse trims the text and tries each format check in a fixed order, and the
 * first check that matches decides the result type. Each private parser turns its own text format
 * into the matching fields of AGScanParsedResult. A parser that throws returns null, so parse
 * moves on to the later checks. Text that matches no check is returned as TEXT.
 */
package com.norbelia.total.scan.parser

import android.net.MailTo
import android.net.Uri
import com.norbelia.total.scan.model.AGScanParsedResult
import com.norbelia.total.scan.model.AGScanType
import com.norbelia.total.utils.AGScanSecurityUtils
import com.norbelia.total.utils.AGScanUtils
import com.google.zxing.BarcodeFormat
import java.util.Locale

/**
 * 二维码类型自动识别器。
 * 优先级：账号认证 > 问卷扫码 > WiFi > vCard > MeCard >
 * tel > sms > mailto > http(s) > 商品条码 > 未知文本。
 */
object AGScanParser {

    /** WiFi QR 解析用：WIFI:S:ssid;T:auth;P:password;H:hidden;; */
    private val WIFI_PAIR_REGEX = Regex("([A-Za-z0-9]+):((?:[^\\\\;]|\\\\.)*);")
    /** 纯数字 8~14 位视为商品条码 */
    private val DIGITS_ONLY_REGEX = Regex("^\\d{8,14}$")

    /**
     * 判断 QR 文本是否为商品条码
     */
    private fun isProductBarcode(text: String, format: BarcodeFormat?): Boolean {
        // A retail barcode format is enough to count as a product, whatever the text holds.
        if (format == BarcodeFormat.EAN_8 ||
            format == BarcodeFormat.EAN_13 ||
            format == BarcodeFormat.UPC_A ||
            format == BarcodeFormat.UPC_E ||
            format == BarcodeFormat.UPC_EAN_EXTENSION
        ) {
            return true
        }
        // The anchors make containsMatchIn test the whole string. For example, "12345678" (8
        // digits) matches, while "1234567" or "1234567a" do not.
        return DIGITS_ONLY_REGEX.containsMatchIn(text)
    }

    /**
     * 判断是否为网页 URL
     */
    private fun isWebUrl(text: String): Boolean {
        val lower = text.lowercase(Locale.ROOT)
        return lower.startsWith("http://") ||
            lower.startsWith("https://") ||
            lower.startsWith("www.")
    }

    /**
     * 解析 mailto: 邮箱内容
     */
    private fun parseEmail(text: String, format: BarcodeFormat?): AGScanParsedResult? {
        return try {
            // A mailto: URI is opaque (no query parameters through Uri); MailTo parses it.
            val mailTo = MailTo.parse("mailto:" + text.substring("mailto:".length))

            AGScanParsedResult(
                rawContent = text,
                type = AGScanType.EMAIL,
                format = format,
                emailAddress = mailTo.to.orEmpty().trim(),
                emailSubject = mailTo.subject.orEmpty().trim(),
                emailBody = mailTo.body.orEmpty().trim()
            )
        } catch (e: Exception) {
            // A null here makes parse skip the EMAIL result and go on to its later checks.
            null
        }
    }

    /**
     * 解析 MeCard 格式
     */
    private fun parseMeCard(text: String, format: BarcodeFormat?): AGScanParsedResult? {
        return try {
            // MECARD:N:<name>;TEL:<number>;EMAIL:<address>;ADR:<address>;;
            val body = text.substring(7) // "MECARD:".length
            val parts = body.split(";")
            var name: String? = null
            var phone: String? = null
            var email: String? = null
            var address: String? = null

            for (part in parts) {
                val trimmed = part.trim()
                val upper = trimmed.uppercase(Locale.ROOT)
                when {
                    // A later N field replaces an earlier one, and commas become spaces, so
                    // "N:Doe,John" gives "Doe John".
                    upper.startsWith("N:") -> name = trimmed.substring(2).replace(",", " ").trim()
                    // For TEL, EMAIL and ADR the first field wins, and later repeats are ignored.
                    upper.startsWith("TEL:") -> if (phone == null) phone = trimmed.substring(4).trim()
                    upper.startsWith("EMAIL:") -> if (email == null) email = trimmed.substring(6).trim()
                    upper.startsWith("ADR:") -> if (address == null) address = trimmed.substring(4).trim()
                }
            }

            AGScanParsedResult(
                rawContent = text,
                type = AGScanType.CONTACT,
                format = format,
                contactName = name ?: "",
                contactPhone = phone ?: "",
                contactEmail = email ?: "",
                contactAddress = address ?: ""
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 解析短信内容
     */
    private fun parseSms(text: String, format: BarcodeFormat?): AGScanParsedResult? {
        return try {
            // An smsto body is cut at its first colon, so "smsto:123:a:b" gives number "123" and
            // message "a:b". With no colon, all of it becomes the number and the message is empty.
            if (text.startsWith("smsto:", ignoreCase = true)) {
                val body = text.substring(6)
                val colonIdx = body.indexOf(':')
                val phone = if (colonIdx != -1) body.substring(0, colonIdx) else body
                val message = if (colonIdx != -1) body.substring(colonIdx + 1) else ""
                AGScanParsedResult(
                    rawContent = text,
                    type = AGScanType.SMS,
                    format = format,
                    smsNumber = phone.trim(),
                    smsMessage = message.trim()
                )
            } else {
                // sms: 格式：sms:<number>?body=<text>
                val uri = Uri.parse(text)
                val schemeSpecific = uri.schemeSpecificPart ?: ""
                // The number is the scheme-specific part up to any '?'.
                val address = schemeSpecific.substringBefore('?')
                // An sms: URI is opaque (its getQueryParameter throws), so the body is read from
                // the query after '?'.
                val query = uri.encodedSchemeSpecificPart.substringAfter('?', "")
                val body = Uri.Builder().encodedQuery(query).build().getQueryParameter("body") ?: ""
                AGScanParsedResult(
                    rawContent = text,
                    type = AGScanType.SMS,
                    format = format,
                    smsNumber = address.trim(),
                    smsMessage = body.trim()
                )
            }
        } catch (e: Exception) {
            // A null here sends parse on to the mailto, URL, barcode and text checks.
            null
        }
    }

    /**
     * 解析 vCard 格式
     */
    private fun parseVCard(text: String, format: BarcodeFormat?): AGScanParsedResult? {
        return try {
            var name: String? = null
            var phone: String? = null
            var email: String? = null
            var org: String? = null
            var title: String? = null
            var address: String? = null

            // Each line is checked on its own, and the prefix is compared in upper case so "fn:"
            // and "FN:" both match.
            for (line in text.lines()) {
                val trimmed = line.trim()
                val upper = trimmed.uppercase(Locale.ROOT)
                when {
                    // FN always sets the name, even if an N line came first.
                    upper.startsWith("FN:") -> name = trimmed.substring(3).trim()
                    // N is used only while no name has been found, and its non-blank parts are
                    // joined in reverse order: "N:Doe;John;;;" gives "John Doe".
                    upper.startsWith("N:") -> if (name.isNullOrEmpty()) {
                        name = trimmed.substring(2).split(";").filter { it.isNotBlank() }.reversed()
                            .joinToString(" ").trim()
                    }
                    // Checking only the prefix also takes parameter forms such as
                    // "TEL;TYPE=CELL:123", where the value comes after the first colon ("123").
                    // Only the first such line is kept.
                    upper.startsWith("TEL") -> {
                        val idx = trimmed.indexOf(':')
                        if (idx != -1 && phone == null) phone = trimmed.substring(idx + 1).trim()
                    }
                    upper.startsWith("EMAIL") -> {
                        val idx = trimmed.indexOf(':')
                        if (idx != -1 && email == null) email = trimmed.substring(idx + 1).trim()
                    }
                    // ORG and TITLE are set again on each match, so the last line wins.
                    upper.startsWith("ORG:") -> org = trimmed.substring(4).trim()
                    upper.startsWith("TITLE:") -> title = trimmed.substring(6).trim()
                    upper.startsWith("ADR") -> {
                        val idx = trimmed.indexOf(':')
                        if (idx != -1 && address == null) {
                            // The semicolons between address parts become spaces, so
                            // ";;Street;City;;" trims to "Street City".
                            address = trimmed.substring(idx + 1).replace(";", " ").trim()
                        }
                    }
                }
            }

            AGScanParsedResult(
                rawContent = text,
                type = AGScanType.CONTACT,
                format = format,
                contactName = name ?: "",
                contactPhone = phone ?: "",
                contactEmail = email ?: "",
                contactCompany = org ?: "",
                contactTitle = title ?: "",
                contactAddress = address ?: ""
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 解析 WiFi 配置二维码
     * 格式：WIFI:S:<SSID>;T:<WPA|WEP|nopass>;P:<password>;H:<hidden>;;
     */
    private fun parseWifi(text: String, format: BarcodeFormat?): AGScanParsedResult? {
        return try {
            val pairs = mutableMapOf<String, String>()
            // Each KEY:value; pair found is stored under its upper-cased key, and a later
            // duplicate key overwrites an earlier one. The value may hold backslash-escaped
            // characters, which are unescaped before storing.
            WIFI_PAIR_REGEX.findAll(text.substring("WIFI:".length)).forEach { match ->
                pairs[match.groupValues[1].uppercase(Locale.ROOT)] = unescape(match.groupValues[2])
            }

            AGScanParsedResult(
                rawContent = text,
                type = AGScanType.WIFI,
                format = format,
                wifiSsid = pairs["S"] ?: "",
                wifiPassword = pairs["P"] ?: "",
                wifiEncryption = pairs["T"] ?: "WPA"
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 简单 unescape：处理 \; \: \\ \,
     */
    private fun unescape(value: String): String {
        // The replacements run in order, each over the output of the one before.
        return value
            .replace("\\;", ";")
            .replace("\\:", ":")
            .replace("\\\\", "\\")
            .replace("\\,", ",")
    }

    /**
     * 对 QR 码文本进行分类
     *
     * @param rawContent QR 文本
     * @param format 条码格式（可选）
     * @return 解析结果，若无法识别则返回 [AGScanType.TEXT]
     */
    fun parse(rawContent: String, format: BarcodeFormat? = null): AGScanParsedResult {
        // Only the trimmed text is classified. Every path below returns a result, so a null never
        // leaves this method.
        val content = rawContent.trim()
        if (content.isEmpty()) {
            // The empty case keeps the original untrimmed rawContent, while all other results
            // store the trimmed text.
            return AGScanParsedResult(
                rawContent = rawContent,
                type = AGScanType.TEXT,
                format = format,
                textContent = ""
            )
        }

        // 1. 账号认证协议（最高优先级）
        if (AGScanSecurityUtils.isAccountAuthProtocol(content)) {
            // This check runs before every other check, so matching text is never treated as a URL
            // or as plain text.
            return AGScanParsedResult(
                rawContent = content,
                type = AGScanType.ACCOUNT_AUTH,
                format = format,
                trustedHost = content
            )
        }

        // 2. 云扩展问卷 ticket
        val ticket = AGScanUtils.extractTicket(content)
        // An empty string from extractTicket means no ticket was found, and classification carries
        // on.
        if (ticket.isNotEmpty()) {
            return AGScanParsedResult(
                rawContent = content,
                type = AGScanType.CLOUD_TICKET,
                format = format,
                authTicket = ticket
            )
        }

        // 3. WiFi
        if (content.startsWith("WIFI:", ignoreCase = true)) {
            val wifi = parseWifi(content, format)
            // A failed WiFi parse falls through to the later checks rather than returning early.
            if (wifi != null) return wifi
        }

        // 4. vCard
        if (content.startsWith("BEGIN:VCARD", ignoreCase = true)) {
            val vcard = parseVCard(content, format)
            if (vcard != null) return vcard
        }

        // 5. MeCard
        if (content.startsWith("MECARD:", ignoreCase = true)) {
            val mecard = parseMeCard(content, format)
            if (mecard != null) return mecard
        }

        // 6. tel:
        if (content.startsWith("tel:", ignoreCase = true)) {
            // Unlike the other structured formats, tel: cannot fail and always returns here.
            // Whatever follows the four-character prefix is the number.
            val phone = content.substring(4).trim()
            return AGScanParsedResult(
                rawContent = content,
                type = AGScanType.PHONE,
                format = format,
                phoneNumber = phone
            )
        }

        // 7. sms:
        if (content.startsWith("smsto:", ignoreCase = true) ||
            content.startsWith("sms:", ignoreCase = true)
        ) {
            // Both prefixes go to parseSms, which tells smsto: apart from sms: by itself.
            val sms = parseSms(content, format)
            if (sms != null) return sms
        }

        // 8. mailto:
        if (content.startsWith("mailto:", ignoreCase = true)) {
            val email = parseEmail(content, format)
            if (email != null) return email
        }

        // 9. 网页 URL
        if (isWebUrl(content)) {
            val url = if (content.startsWith("www.", ignoreCase = true)) {
                "http://$content"
            } else {
                content
            }
            return AGScanParsedResult(
                rawContent = content,
                type = AGScanType.URL,
                format = format,
                url = url
            )
        }

        // 10. 商品条码（纯数字 8~14 位或 EAN/UPC 格式）
        if (isProductBarcode(content, format)) {
            // Coming after the URL check, this catches digit-only text and EAN/UPC scans that no
            // earlier check claimed.
            return AGScanParsedResult(
                rawContent = content,
                type = AGScanType.PRODUCT,
                format = format,
                productBarcode = content
            )
        }

        // 11. 未知类型
        return AGScanParsedResult(
            rawContent = content,
            type = AGScanType.TEXT,
            format = format,
            textContent = content
        )
    }
}
