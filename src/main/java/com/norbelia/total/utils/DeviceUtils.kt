/*
 * Collects device-identity and app-environment helpers in one singleton. Each raw identifier is
 * looked up in three places in turn: a volatile in-memory field, then an MMKV key, then a live
 * read. The live read happens only after the privacy-policy flag is set and, unless the caller
 * skips the check, only while the app is in the foreground; a valid live value is written back to
 * both caches. getUniqueDeviceId calls these readers in priority order under a lock, ends with a
 * hardware-derived fallback, and saves the winner under its own "DeviceId" key. The remaining
 * functions are independent wrappers over PackageManager, Build and Intent launches.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.FileProvider
import com.norbelia.total.AGBase
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.tracker.AppTracker
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.tencent.mmkv.MMKV
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

object DeviceUtils {

    private const val TAG = "DeviceUtils"
    /**
     * Guards the slow path of getUniqueDeviceId so that waiting threads see the id another thread
     * just stored; the fast path reads MMKV without taking it.
     */
    private val deviceIdLock = Any()
    /**
     * Per-source cache keys, kept apart from the "DeviceId" key used by getStoredDeviceId, so each
     * raw source is cached on its own.
     */
    private const val KEY_CACHED_RAW_ANDROID_ID = "CachedRawAndroidId"
    private const val KEY_CACHED_RAW_OAID = "CachedRawOAID"
    private const val KEY_CACHED_RAW_WIDEVINE_ID = "CachedRawWidevineId"

    @Volatile private var cachedRawAndroidId: String? = null
    @Volatile private var cachedRawOAID: String? = null
    @Volatile private var cachedRawWidevineId: String? = null
    
    // 视为无效的设备 ID
    fun getFilter() = arrayListOf(
        "00000000-0000-0000-0000-000000000000"
    )

    /**
     * Null or empty text is ignored, and the clipboard keeps its previous contents.
     */
    fun copyTextToBoard(context: Context, text: String?) {
        if (!text.isNullOrEmpty()) {
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.text = text
        }
    }

    /**
     * Delegates unchanged to getUniqueDeviceId, so it carries the same privacy and foreground
     * rules.
     */
    @Deprecated("")
    fun getSafeDeviceId(context: Context): String? {
        return getUniqueDeviceId(context)
    }

    /**
     * Always returns an empty string, whatever the context.
     */
    @Deprecated("")
    fun getImei(context: Context): String {
        return ""
    }

    /**
     * Checks the privacy flag here and again inside the reader; both checks return "" before
     * consent.
     */
    fun getAndroidId(context: Context): String {
        if (!AnGuo.isAgreePrivacyPolicy()) return ""
        return getRawAndroidId(context)
    }

    /**
     * Public entry that keeps the foreground check, so a cache miss while in the background yields
     * "".
     */
    fun getRawAndroidId(context: Context): String {
        return readRawAndroidIdInternal(context, skipForegroundCheck = false)
    }

    /**
     * Cached values are returned before the foreground check, so an id read once in the foreground
     * is still returned in the background. skipForegroundCheck is true only when getUniqueDeviceId
     * calls this, because it has already checked the foreground itself.
     */
    private fun readRawAndroidIdInternal(context: Context, skipForegroundCheck: Boolean): String {
        if (!AnGuo.isAgreePrivacyPolicy()) return ""
        
        cachedRawAndroidId?.let { if (it.isNotBlank() && isValidDeviceId(it)) return it }

        // Any exception from MMKV is swallowed and treated as a cache miss.
        val cachedId = try { MMKV.defaultMMKV()?.decodeString(KEY_CACHED_RAW_ANDROID_ID) } catch (e: Exception) { null }
        if (!cachedId.isNullOrBlank() && isValidDeviceId(cachedId)) {
            // Promotes the persisted value into memory so later calls skip MMKV.
            cachedRawAndroidId = cachedId
            return cachedId
        }

        // 未跳过前台检查且应用不在前台时不读取
        if (!skipForegroundCheck && !isAppForeground(context)) {
            return "" 
        }

        var androidId = ""
        try {
            val secureId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            
            // A blank value, the hard-coded literal or a filtered value switches to
            // DeviceIdentifier.b; if that returns null, the result becomes "".
            androidId = if (secureId.isNullOrBlank() || secureId == "9774d56d682e549c" || getFilter().contains(secureId)) {
                 DeviceIdentifier.b(context) ?: ""
            } else {
                secureId
            }
        } catch (e: Exception) {
            // If reading Settings throws, the same fallback is tried; if that fails too, androidId
            // stays empty.
            try { androidId = DeviceIdentifier.b(context) ?: "" } catch (ex: Exception) {}
        }

        // Only valid ids are cached, so an empty result is read again on the next call instead of
        // being remembered.
        if (isValidDeviceId(androidId)) {
            cachedRawAndroidId = androidId
            // If persisting fails, the in-memory cache still holds the id for the life of the
            // process.
            try { MMKV.defaultMMKV()?.encode(KEY_CACHED_RAW_ANDROID_ID, androidId) } catch (e: Exception) {}
        }
        return androidId
    }

    fun getRawOAID(context: Context): String {
        return readRawOAIDInternal(context, skipForegroundCheck = false)
    }
    
    fun getRawWidevineId(): String {
        return readRawWidevineIdInternal(skipForegroundCheck = false)
    }

    /**
     * Same memory, MMKV, foreground and live-read order as the Android ID reader, but there is no
     * fallback source; any failure leaves "".
     */
    private fun readRawOAIDInternal(context: Context, skipForegroundCheck: Boolean): String {
        if (!AnGuo.isAgreePrivacyPolicy()) return ""

        cachedRawOAID?.let { if (it.isNotBlank() && isValidDeviceId(it)) return it }

        val cachedId = try { MMKV.defaultMMKV()?.decodeString(KEY_CACHED_RAW_OAID) } catch (e: Exception) { null }
        if (!cachedId.isNullOrBlank() && isValidDeviceId(cachedId)) {
            cachedRawOAID = cachedId
            return cachedId
        }

        if (!skipForegroundCheck && !isAppForeground(context)) return "" 

        var oaid = ""
        try {
            // An exception from DeviceIdentifier.d leaves oaid empty, and nothing is cached.
            val rawOaid = DeviceIdentifier.d(context)
            if (!rawOaid.isNullOrBlank() && !getFilter().contains(rawOaid)) {
                oaid = rawOaid
            }
        } catch (e: Exception) {}

        if (isValidDeviceId(oaid)) {
            cachedRawOAID = oaid
            try { MMKV.defaultMMKV()?.encode(KEY_CACHED_RAW_OAID, oaid) } catch (e: Exception) {}
        }
        return oaid
    }

    /**
     * Takes no Context, so its foreground check uses AppTracker.isForeground alone instead of
     * isAppForeground.
     */
    private fun readRawWidevineIdInternal(skipForegroundCheck: Boolean): String {
        if (!AnGuo.isAgreePrivacyPolicy()) return ""

        cachedRawWidevineId?.let { if (it.isNotBlank() && isValidDeviceId(it)) return it }

        val cachedId = try { MMKV.defaultMMKV()?.decodeString(KEY_CACHED_RAW_WIDEVINE_ID) } catch (e: Exception) { null }
        if (!cachedId.isNullOrBlank() && isValidDeviceId(cachedId)) {
            cachedRawWidevineId = cachedId
            return cachedId
        }

        if (!skipForegroundCheck && !AppTracker.isForeground()) return ""

        var widevineId = ""
        try {
            val rawWidevineId = DeviceIdentifier.e()
            if (!rawWidevineId.isNullOrBlank() && !getFilter().contains(rawWidevineId)) {
                widevineId = rawWidevineId
            }
        } catch (e: Exception) {}

        if (isValidDeviceId(widevineId)) {
            cachedRawWidevineId = widevineId
            try { MMKV.defaultMMKV()?.encode(KEY_CACHED_RAW_WIDEVINE_ID, widevineId) } catch (e: Exception) {}
        }
        return widevineId
    }

    /**
     * Gated on the privacy flag like the raw readers, but there is no caching and no foreground
     * check.
     */
    private fun getGuid(context: Context): String {
        // 使用 AnGuo 判断隐私协议状态
        if (!AnGuo.isAgreePrivacyPolicy()) return ""
        return DeviceIdentifier.c(context)
    }

    /**
     * Ignores context and returns a new random value on every call, so the result is never stable.
     */
    private fun getUUID(context: Context): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Matches the canonical 8-4-4-4-12 hex form: "123e4567-e89b-12d3-a456-426614174000" returns
     * true. Ids starting with hw_ are rejected early. A stored value that matches this form is
     * discarded by getUniqueDeviceId and recomputed.
     */
    private fun isRandomUuid(id: String?): Boolean {
        if (id.isNullOrBlank()) return false
        if (id.startsWith("hw_")) return false

        val pattern = Pattern.compile(
            "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$"
        )
        return pattern.matcher(id).matches()
    }


    /**
     * True only when every character is printable ASCII from space (0x20) to tilde (0x7E); null or
     * empty gives false, and a regex error counts as readable.
     */
    private fun isReadableASCII(str: CharSequence?): Boolean {
        if (str.isNullOrEmpty()) return false

        return try {
            val pattern = Pattern.compile("[\\x20-\\x7E]+")
            pattern.matcher(str).matches()
        } catch (e: Throwable) {
            true
        }
    }

    /**
     * Rejects only null, empty and filtered values; a whitespace-only id passes here, which is why
     * the readers also test isNotBlank or isNullOrBlank.
     */
    private fun isValidDeviceId(deviceId: String?): Boolean {
        if (deviceId.isNullOrEmpty()) return false
        return !getFilter().contains(deviceId)
    }

    /**
     * Returns the persisted id when it is valid and not a plain UUID; otherwise it computes one
     * under deviceIdLock. Returns "" before privacy consent, and also when the slow path runs in
     * the background, in which case nothing is stored.
     */
    fun getUniqueDeviceId(context: Context): String? {
        if (!AnGuo.isAgreePrivacyPolicy()) return ""

        val cachedId = getStoredDeviceId()
        if (!cachedId.isNullOrEmpty() && isValidDeviceId(cachedId) && !isRandomUuid(cachedId)) {
            return cachedId
        }

        synchronized(deviceIdLock) {
            // Another thread may have stored an id while this one waited for the lock; reading
            // again avoids computing and overwriting a second one.
            val doubleCheckedId = getStoredDeviceId()
            if (!doubleCheckedId.isNullOrEmpty() && isValidDeviceId(doubleCheckedId) && !isRandomUuid(doubleCheckedId)) {
                return doubleCheckedId
            }
            
            // Checked once here, so the three readers below are called with their own foreground
            // checks skipped.
            if (!isAppForeground(context)) {
                return ""
            }

            // 1. 优先使用 Android ID
            val androidId = readRawAndroidIdInternal(context, skipForegroundCheck = true)
            // The reader has already cached the Android ID under its own key; it is also saved
            // here as the device id.
            if (isValidDeviceId(androidId)) {
                storeDeviceId(androidId)
                return androidId
            }

            // 2. 其次使用 Widevine ID
            val widevineId = readRawWidevineIdInternal(skipForegroundCheck = true)
            if (isValidDeviceId(widevineId)) {
                storeDeviceId(widevineId)
                return widevineId
            }

            // 3. 再尝试 OAID
            val oaid = readRawOAIDInternal(context, skipForegroundCheck = true)
            if (isValidDeviceId(oaid)) {
                storeDeviceId(oaid)
                return oaid
            }

            // 4. 兜底：硬件信息生成的伪 ID
            val hardwareInfo = "${Build.BRAND}_${Build.MODEL}_${Build.BOARD}_${Build.HARDWARE}_${Build.DEVICE}_${Build.MANUFACTURER}"
            // nameUUIDFromBytes produces a name-based (MD5) UUID, so identical Build values always
            // give the same id, even after reinstalling.
            val hardwareUuid = UUID.nameUUIDFromBytes(hardwareInfo.toByteArray(Charsets.UTF_8))
            
            // 加 hw_ 前缀，以区分由硬件信息生成的 ID
            val fakeId = "hw_${hardwareUuid.toString().replace("-", "")}" 
            
            // The hw_ prefix and 32 hex digits without dashes keep isRandomUuid false, so later
            // calls reuse this id on the fast path.
            storeDeviceId(fakeId)
            return fakeId
        }
    }

    /**
     * Has no privacy check or try/catch; returns null when nothing has been stored yet.
     */
    fun getStoredDeviceId(): String? {
        val mmkv = MMKV.defaultMMKV()
        return mmkv.decodeString("DeviceId")
    }

    /**
     * Overwrites any earlier value under the same key that getStoredDeviceId reads.
     */
    fun storeDeviceId(deviceId: String) {
        val mmkv = MMKV.defaultMMKV()
        mmkv.encode("DeviceId", deviceId)
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount is a different state and gives false.
     */
    fun isExitsSdcard(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * Substring match on the lowercased brand, where either "vivo" or "bbk" counts; Locale.ROOT
     * avoids locale-specific case mapping.
     */
    fun isVivo(): Boolean {
        return Build.BRAND.lowercase(Locale.ROOT).contains("vivo") || Build.BRAND.lowercase(Locale.ROOT)
            .contains("bbk")
    }

    /**
     * Exact match on MANUFACTURER, unlike the other checks, which match substrings of BRAND.
     */
    fun isXiaomi(): Boolean {
        return Build.MANUFACTURER.lowercase(Locale.ROOT).equals("xiaomi")
    }

    fun isHuawei(): Boolean {
        return Build.BRAND.lowercase(Locale.ROOT).contains("huawei")
    }
    
    fun isHonor(): Boolean {
        return Build.BRAND.lowercase(Locale.ROOT).contains("honor")
    }

    /**
     * Lowercases once and tests both substrings, so it agrees with isHuawei() || isHonor().
     */
    fun isHuaweiOrHonor(): Boolean {
        val brand = Build.BRAND.lowercase(Locale.ROOT)
        return brand.contains("huawei") || brand.contains("honor")
    }

    fun isOppo(): Boolean {
        return Build.BRAND.lowercase(Locale.ROOT).contains("oppo")
    }

    /**
     * A null versionName turns into the text "null" through the template; a missing package gives
     * "".
     */
    fun getVersionName(context: Context): String {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return "${packageInfo.versionName}"
        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        }
    }

    /**
     * Uses the int versionCode field; returns 0 when the package lookup fails.
     */
    fun getVersionCode(context: Context): Int {
        var verCode = 0
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            verCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return verCode
    }

    /**
     * Same as above for any package name; an absent package gives 0.
     */
    fun getVersionCode(context: Context, packageName: String): Int {
        var verCode = 0
        try {
            verCode = context.packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return verCode
    }

    /**
     * Returns the label PackageManager resolves for this app; it gives "" only when the lookup
     * throws NameNotFoundException.
     */
    fun getAppName(context: Context): String {
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getApplicationInfo(context.packageName, 0)
            return packageManager.getApplicationLabel(packageInfo).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        }
    }

    /**
     * The !! operators throw NullPointerException before the try, so only failures while starting
     * the activity become false.
     */
    fun openAppActivity(context: Context, packageName: String?, activityName: String?): Boolean {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val cn = ComponentName(packageName!!, activityName!!)
        intent.component = cn
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * With no launcher intent, it falls back to an Intent whose action is the package name; start
     * failures are printed and swallowed.
     */
    fun openApp(context: Context, packageName: String) {
        val packageManager = context.packageManager
        var intent = packageManager.getLaunchIntentForPackage(packageName)

        if (null == intent) {
            intent = Intent(packageName)
        }

        try {
            context.startActivity(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun openSendMsg(context: Context) {
        // An "smsto:" URI with no recipient opens the messaging app with the address left empty.
        val smsToUri: Uri = Uri.parse("smsto:")
        val intent = Intent(Intent.ACTION_SENDTO, smsToUri)
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this; ActivityNotFoundException
        // is not caught here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun openDail(context: Context) {
        // ACTION_DIAL without data opens an empty dialer; nothing is called.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun openDial(context: Context, number: String) {
        // Pre-fills the dialer with number through a tel: URI; unlike openDail, it sets no task
        // flag.
        var uri: Uri = Uri.parse("tel:$number")
        var intent = Intent(Intent.ACTION_DIAL, uri)
        context.startActivity(intent)
    }

    fun openSMS(context: Context, smsBody: String?, tel: String) {
        val uri: Uri = Uri.parse("smsto:$tel")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        // The "sms_body" extra carries the draft text to the messaging app.
        intent.putExtra("sms_body", smsBody)
        context.startActivity(intent)
    }

    fun installApk(context: Context?, apkFilePath: String?) {
        if (context == null || apkFilePath.isNullOrEmpty()) {
            return
        }

        // On API 26 and above, installing APKs needs the per-app unknown-sources permission that
        // canRequestPackageInstalls reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val b: Boolean = context.packageManager.canRequestPackageInstalls()
            if (!b) {
                val uri = Uri.parse("package:" + context.packageName)
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Opens the settings screen for this package and then starts the installer at
                // once, without waiting for the user's choice.
                context.startActivity(intent)
                realInstallAPK(context, apkFilePath)
                return
            }
        }

        realInstallAPK(context, apkFilePath)
    }

    private fun realInstallAPK(context: Context, apkFilePath: String) {
        val apkFile = File(apkFilePath)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Use FileProvider for secure file sharing on all Android versions
        val uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".fileProvider", apkFile
        )
        AGBase.mContext.grantUriPermission(
            "com.tencent.mm",
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        // This read grant goes with the intent to whichever installer handles it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    fun sendEmail(context: Context, subject: String?, content: String?, vararg emails: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            // message/rfc822 limits the chooser to mail apps; emails is passed as a String array
            // for EXTRA_EMAIL.
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, emails)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, content)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    fun showSystemShareOption(context: Activity, title: String, url: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            context.getString(R.string.share_subject_prefix, title)
        )
        // The text is the title and the url separated by one space, and the subject comes from a
        // formatted string resource.
        intent.putExtra(Intent.EXTRA_TEXT, "$title $url")
        context.startActivity(
            Intent.createChooser(
                intent,
                context.getString(R.string.share_chooser_title)
            )
        )
    }

    /**
     * Both tests must pass: AppTracker's flag first, then this process's importance must be
     * IMPORTANCE_FOREGROUND. A null process list counts as background. If the query throws,
     * AppTracker's answer decides, and it was already true at that point.
     */
    fun isAppForeground(context: Context): Boolean {
        if (!AppTracker.isForeground()) return false

        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val appProcesses = activityManager?.runningAppProcesses
            if (appProcesses != null) {
                val myPid = android.os.Process.myPid()
                val info = appProcesses.find { it.pid == myPid }
                info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            } else {
                false
            }
        } catch (e: Exception) {
            AppTracker.isForeground()
        }
    }
}
