/*
 * Validates and masks 18-character identity numbers and Chinese real names. isValidIdCard and
 * isValidRealName first run the matching normalize function, then apply format, checksum and date
 * rules, and return false at the first rule that fails rather than throwing. The masking helpers
 * and limitRealNameCodePoints work on Unicode code points, so a supplementary character counts as
 * one unit. The object holds only constant lookup tables, so its functions need no set-up and can
 * be called in any order.
 */
package com.norbelia.total.utils

import java.util.Calendar
import java.util.Locale

object AGIdCardValidator {

    /**
     * isValidIdCard compares the first two characters of the normalized id against this set of
     * allowed prefixes.
     */
    private val validProvinceCodes = setOf(
        "11", "12", "13", "14", "15",
        "21", "22", "23",
        "31", "32", "33", "34", "35", "36", "37",
        "41", "42", "43", "44", "45", "46",
        "50", "51", "52", "53", "54",
        "61", "62", "63", "64", "65",
        "71",
        "81",
        "82"
    )

    /**
     * There is one weight per position of the first 17 digits, and the digit at index i is
     * multiplied by weights[i].
     */
    private val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    /**
     * This table is indexed by the weighted sum modulo 11, so it must hold exactly 11 entries; for
     * example, a sum of 13 gives index 2, so the last character must be 'X'.
     */
    private val checkChars = charArrayOf('1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2')

    private fun isChineseHanCodePoint(cp: Int): Boolean {
        // 判断码点是否属于汉字（HAN）脚本，含扩展区汉字
        return Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN
    }

    /**
     * Each code point becomes its own string, so a surrogate pair stays whole; the UTF-16 length
     * is an upper bound on the number of code points, so the list never needs to grow.
     */
    private fun toCodePointStrings(input: String): List<String> {
        val result = ArrayList<String>(input.length)
        var i = 0
        while (i < input.length) {
            val cp = Character.codePointAt(input, i)
            result.add(String(Character.toChars(cp)))
            i += Character.charCount(cp)
        }
        return result
    }

    /**
     * The checks run from cheapest to dearest: length and prefix, then digits and checksum, then
     * the birth date held at positions 6 to 13 as YYYYMMDD. A lowercase 'x' check character passes
     * because normalizeIdCard uppercases the input.
     */
    fun isValidIdCard(raw: String): Boolean {
        val id = normalizeIdCard(raw)
        if (id.length != 18) return false
        if (!validProvinceCodes.contains(id.substring(0, 2))) return false

        var sum = 0
        for (i in 0 until 17) {
            val c = id[i]
            if (c !in '0'..'9') return false
            sum += (c.code - '0'.code) * weights[i]
        }
        val checkChar = id[17]
        val isDigit = checkChar in '0'..'9'
        val isX = checkChar == 'X'
        if (!isDigit && !isX) return false

        val expected = checkChars[sum % 11]
        if (checkChar != expected) return false

        val year = id.substring(6, 10).toIntOrNull() ?: return false
        val month = id.substring(10, 12).toIntOrNull() ?: return false
        val day = id.substring(12, 14).toIntOrNull() ?: return false

        val nowCal = Calendar.getInstance()
        val nowYear = nowCal.get(Calendar.YEAR)
        if (year < 1900 || year > nowYear) return false

        if (month !in 1..12) return false
        if (day !in 1..31) return false

        // With leniency off and fields cleared, an impossible date such as February 30 is rejected
        // instead of rolling into March. The error only appears when a field is computed, which is
        // why the get calls sit inside the try.
        val cal = Calendar.getInstance().apply {
            isLenient = false
            clear()
            set(year, month - 1, day)
        }

        try {
            if (cal.get(Calendar.YEAR) != year ||
                cal.get(Calendar.MONTH) != month - 1 ||
                cal.get(Calendar.DAY_OF_MONTH) != day
            ) return false
        } catch (_: Exception) {
            return false
        }

        // This rejects a birth date later than the current moment within the current year, which
        // the year range check alone lets through.
        if (cal.after(nowCal)) return false

        // Age is a plain year difference, so a difference of exactly 130 still passes whatever the
        // month and day.
        val age = nowYear - year
        return age <= 130
    }

    /**
     * A name passes with 2 to 20 code points made only of Han characters and the middle dot, with
     * at least two Han characters. A dot may not start or end the name or follow another dot, so
     * "阿·布" passes and "阿··布" fails.
     */
    fun isValidRealName(raw: String): Boolean {
        val name = normalizeRealName(raw)
        if (name.isEmpty()) return false

        // The name is collected as code points so that an extension-area Han character counts once
        // toward the 2..20 limit.
        val cps = buildList {
            var i = 0
            while (i < name.length) {
                val cp = Character.codePointAt(name, i)
                add(cp)
                i += Character.charCount(cp)
            }
        }

        if (cps.size !in 2..20) return false

        var hanCount = 0
        var prevWasDot = false
        for ((idx, cp) in cps.withIndex()) {
            when {
                cp == '·'.code -> {
                    if (idx == 0 || idx == cps.lastIndex) return false
                    if (prevWasDot) return false
                    prevWasDot = true
                }
                isChineseHanCodePoint(cp) -> {
                    hanCount++
                    prevWasDot = false
                }
                else -> return false
            }
        }

        return hanCount >= 2
    }

    /**
     * The input is cut to at most maxCodePoints code points without normalizing or validating it,
     * so a surrogate pair is never split; a zero or negative limit returns an empty string.
     */
    fun limitRealNameCodePoints(raw: String, maxCodePoints: Int = 20): String {
        if (raw.isEmpty() || maxCodePoints <= 0) return ""
        val sb = StringBuilder(raw.length)
        var count = 0
        var i = 0
        while (i < raw.length && count < maxCodePoints) {
            val cp = Character.codePointAt(raw, i)
            sb.appendCodePoint(cp)
            i += Character.charCount(cp)
            count++
        }
        return sb.toString()
    }

    /**
     * With 18 code points, 4 are kept at each end and 10 asterisks go between. With 10 code
     * points, 2 are kept at each end with 6 asterisks. With 5 or fewer, every code point becomes
     * an asterisk.
     */
    fun maskIdCard(idCard: String): String {
        val id = toCodePointStrings(idCard.trim())
        if (id.isEmpty()) return ""
        return if (id.size >= 14) {
            id.take(4).joinToString("") + "*".repeat(id.size - 8) + id.takeLast(4).joinToString("")
        } else if (id.size >= 6) {
            id.take(2).joinToString("") + "*".repeat(id.size - 4) + id.takeLast(2).joinToString("")
        } else {
            "*".repeat(id.size)
        }
    }

    /**
     * "张三" becomes "张*", and longer names keep their first and last code points with one asterisk
     * for each code point between.
     */
    fun maskRealName(name: String): String {
        val n = toCodePointStrings(name.trim())
        return when (n.size) {
            0 -> ""
            1 -> "*"
            2 -> n[0] + "*"
            else -> n.first() + "*".repeat(n.size - 2) + n.last()
        }
    }

    /**
     * Only spaces and hyphens are removed. Uppercasing with Locale.ROOT turns a trailing 'x' into
     * 'X' whatever the device locale is.
     */
    fun normalizeIdCard(raw: String): String {
        return raw
            .trim()
            .replace(" ", "")
            .replace("-", "")
            .uppercase(Locale.ROOT)
    }

    /**
     * Several dot-like characters, including ASCII '.', are mapped to the middle dot that
     * isValidRealName accepts. Spaces, tabs and line breaks are dropped, but other whitespace
     * inside the name is kept and later fails validation.
     */
    fun normalizeRealName(raw: String): String {
        val s = raw.trim()
        if (s.isEmpty()) return ""
        return s
            .replace("•", "·")
            .replace("・", "·")
            .replace("．", "·")
            .replace(".", "·")
            .replace("●", "·")
            .replace(" ", "")
            .replace("\t", "")
            .replace("\n", "")
            .replace("\r", "")
    }
}
