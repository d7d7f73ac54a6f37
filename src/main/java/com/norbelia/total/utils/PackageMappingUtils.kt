/*
 * Resolves the running app's app key and platform string from several sources: in-memory fields,
 * values persisted through MMKVUtils, a bundled ag_config.json asset, a cached AppPackageMapping,
 * and finally a naming convention applied to the package name. initLocalConfig is meant to run
 * first with a context. It seeds the platform and, when the asset carries an app_key, also the
 * explicit key and the mapping. getAppKey and getPlatform try their sources in priority order and
 * write the first hit back into the volatile fields, so later calls return at once. setMapping and
 * the setExplicit methods update memory and persist, while clearPackageMapping resets all four
 * fields and writes null under the three storage keys.
 */
package com.norbelia.total.utils

import android.content.Context
import com.norbelia.total.AGBase
import com.norbelia.total.bean.AppPackageMapping
import org.json.JSONObject
import java.util.Locale

/**
 * 包映射工具类，用于加载和管理包名配置
 */
object PackageMappingUtils {

    /**
     * MMKV key under which setMapping stores the whole AppPackageMapping and from which getMapping
     * reads it back.
     */
    const val PACKAGE_MAPPING = "PACKAGE_MAPPING"

    /** 显式设置的 appKey 的存储键 */
    const val EXPLICIT_APP_KEY = "ag_explicit_app_key"

    /** 显式设置的平台的存储键 */
    const val EXPLICIT_PLATFORM = "ag_explicit_platform"

    /**
     * Mapping held in memory. getMapping returns it before consulting storage, and initLocalConfig
     * builds a package-derived one only while this is still null.
     */
    @Volatile
    private var mLocalBundledMapping: AppPackageMapping? = null

    /**
     * Empty means "not resolved yet". getAppKey fills it from the first source that yields a key,
     * so later calls skip storage and derivation.
     */
    @Volatile
    private var mExplicitAppKey: String = ""

    /**
     * Starts empty and clearPackageMapping empties it again. getPlatform answers from its first
     * branch whenever this is non-empty.
     */
    @Volatile
    private var mExplicitPlatform: String = ""

    /**
     * Set only when ag_config.json supplied a non-empty app_key. hasLocalBundledConfig also counts
     * any explicit key.
     */
    @Volatile
    private var mHasLocalConfig = false

    /**
     * 从包名自动推导 appKey（零配置模式）
     *
     * 默认约定：
     * - com.norbelia.xxx → xxx
     * - com.anguo.xxx → xxx
     * - 去掉常见的渠道后缀，如 .huawei
     * - 少量历史包名按固定的 appKey 兜底
     */
    @JvmStatic
    fun deriveAppKeyFromPackageName(packageName: String?): String {
        // Null, empty or whitespace-only names yield an empty key, which getAppKey treats as "no
        // key".
        if (packageName.isNullOrBlank()) return ""

        val pkg = packageName.trim()
        // These fixed packages are matched before any stripping, because they don't follow the
        // prefix/suffix convention.
        when (pkg) {
            "com.liuan.videowallpaper" -> return "videowallpaper"
            "com.anguo.system.batterysaver" -> return "system.batterysaver"
            "com.system.android.weather" -> return "weather"
            "com.norbelia.radom" -> return "random"
            "com.anguo.easytouch" -> return "easytouch"
            "com.norbelia.batterysaver.huawei" -> return "system.batterysaver"
        }

        var result = pkg
        // At most one prefix is removed. A package with neither prefix keeps its full dotted name,
        // e.g. "org.x.app" stays "org.x.app".
        for (prefix in arrayOf("com.norbelia.", "com.anguo.")) {
            if (result.startsWith(prefix)) {
                result = result.substring(prefix.length)
                break
            }
        }

        val suffixes = arrayOf(
            ".huawei", ".hm", ".honor",
            ".vivo", ".oppo", ".xiaomi",
            ".tencent", ".baidu", ".meizu",
            ".samsung", ".lenovo", ".nubia", ".coolpad",
            ".ios", ".agtest", ".test"
        )

        for (suffix in suffixes) {
            // Only the first matching suffix in array order is removed, e.g. "notes.vivo" becomes
            // "notes". The length check stops a name that is exactly a suffix from becoming an
            // empty key.
            if (result.endsWith(suffix) && result.length > suffix.length) {
                result = result.substring(0, result.length - suffix.length)
                break
            }
        }

        // Aliases are applied after stripping, so "com.norbelia.radom.vivo" goes "radom.vivo" →
        // "radom" → "random".
        return when (result) {
            "radom" -> "random"
            "batterysaver" -> "system.batterysaver"
            else -> result
        }
    }

    /**
     * 获取平台
     * 优先级：内存中的显式平台 > MMKV 中的 platform > 映射配置中的 platform > 默认值 "android"
     */
    @JvmStatic
    fun getPlatform(): String {
        // 优先级 1: 内存中的显式平台
        if (mExplicitPlatform.isNotEmpty()) {
            return mExplicitPlatform
        }
        
        // 优先级 2: MMKV 中的 platform
        try {
            // Storage errors are swallowed, so the lookup falls through to the mapping.
            val stored = MMKVUtils.get(EXPLICIT_PLATFORM, String::class.java)
            if (!stored.isNullOrEmpty()) {
                // Cached in memory so the following calls return from the first branch.
                mExplicitPlatform = stored
                return stored
            }
        } catch (_: Throwable) {
        }
        
        // 优先级 3: 映射配置中的 platform
        val config = getMapping()
        // The mapping's platform is trimmed and lowercased. A null mapping or null platform
        // becomes empty, which skips to the default.
        val platform = config?.platform?.trim()?.lowercase(Locale.ROOT).orEmpty()
        if (platform.isNotEmpty()) {
            mExplicitPlatform = platform
            return mExplicitPlatform
        }
        
        // 优先级 4: 默认值
        return "android"
    }

    /**
     * 检查是否已有本地配置或显式 appKey
     */
    @JvmStatic
    fun hasLocalBundledConfig(): Boolean {
        // True once initLocalConfig found an app_key, or once any path has filled mExplicitAppKey,
        // including getAppKey's own package-name derivation.
        return mHasLocalConfig || mExplicitAppKey.isNotEmpty()
    }

    /**
     * 从 assets 加载本地 ag_config.json 配置
     * 
     * @param context Application context
     */
    @JvmStatic
    fun initLocalConfig(context: Context) {
        try {
            // A missing asset, a read error or malformed JSON throws into the catch, and the
            // method falls through to the package-derived key.
            val jsonStr = context.assets.open("ag_config.json").bufferedReader().use { it.readText() }
            if (jsonStr.isNotBlank()) {
                val json = JSONObject(jsonStr)
                val appKey = json.optString("app_key", "").trim()
                // Defaults to "android" when the field is absent. The next line covers a field
                // that is present but blank.
                var platform = json.optString("platform", "android").trim().lowercase(Locale.ROOT)

                if (platform.isEmpty()) platform = "android"
                // The platform is applied before app_key is checked, so an asset that has only a
                // platform still sets it.
                setExplicitPlatform(platform)

                if (appKey.isNotEmpty()) {
                    mHasLocalConfig = true
                    setExplicitAppKey(appKey)
                    mLocalBundledMapping = AppPackageMapping(app_key = appKey, platform = platform)
                    // setMapping also persists the mapping under PACKAGE_MAPPING. The return that
                    // follows skips derivation.
                    setMapping(checkNotNull(mLocalBundledMapping))
                    return
                }
            }
        } catch (_: Throwable) {
        }

        // Reached when the asset gave no key. getAppKey tries the stored key, the mapping and then
        // the package name, and a mapping is built from its result only if none exists yet.
        val keyFromPackage = getAppKey()
        if (keyFromPackage.isNotEmpty() && mLocalBundledMapping == null) {
            mLocalBundledMapping = AppPackageMapping(app_key = keyFromPackage, platform = getPlatform())
        }
    }

    /**
     * 设置显式 appKey
     */
    @JvmStatic
    fun setExplicitAppKey(appKey: String) {
        // A blank key is ignored rather than clearing the current one. Only clearPackageMapping
        // empties it.
        if (appKey.isNotBlank()) {
            mExplicitAppKey = appKey
            try {
                MMKVUtils.put(EXPLICIT_APP_KEY, appKey)
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * 设置显式平台信息
     */
    @JvmStatic
    fun setExplicitPlatform(platform: String) {
        // Normalized before the check, so " Android " is stored as "android". Blank input keeps
        // the previous platform.
        val value = platform.trim().lowercase(Locale.ROOT)
        if (value.isNotBlank()) {
            mExplicitPlatform = value
            try {
                MMKVUtils.put(EXPLICIT_PLATFORM, value)
            } catch (_: Throwable) {
            }
        }
    }


    /**
     * Resets memory to its defaults and writes null under all three storage keys, so the next
     * getAppKey resolves from scratch.
     */
    fun clearPackageMapping() {
        mExplicitAppKey = ""
        mExplicitPlatform = ""
        mLocalBundledMapping = null
        mHasLocalConfig = false
        try {
            MMKVUtils.put(PACKAGE_MAPPING, null)
            MMKVUtils.put(EXPLICIT_APP_KEY, null)
            MMKVUtils.put(EXPLICIT_PLATFORM, null)
        } catch (_: Throwable) {
        }
    }

    /**
     * 获取 appKey
     *
     * Priority:
     * 1) Explicit config set via setExplicitAppKey()
     * 2) Persisted explicit config
     * 3) Local bundled mapping (assets/ag_config.json)
     * 4) Cached mapping
     * 5) Derived from application package name (zero-config convention)
     *
     * @return 应用对应的 appKey
     */
    fun getAppKey(): String {
        // 优先级 1: 显式设置的 appKey
        if (mExplicitAppKey.isNotEmpty()) {
            return mExplicitAppKey
        }

        // 优先级 2: 持久化的显式配置
        try {
            // Key persisted by an earlier setExplicitAppKey. Storage errors fall through to the
            // next source.
            val stored = MMKVUtils.get(EXPLICIT_APP_KEY, String::class.java)
            if (!stored.isNullOrEmpty()) {
                mExplicitAppKey = stored
                return stored
            }
        } catch (_: Throwable) {
        }

        // 优先级 3 & 4: 本地/缓存配置
        val config = getMapping()
        // getMapping covers both the in-memory mapping and the MMKV cache.
        if (config != null && !config.app_key.isNullOrEmpty()) {
            mExplicitAppKey = config.app_key
            return mExplicitAppKey
        }

        try {
            // Any exception while reading the package name is swallowed, and the method returns an
            // empty string.
            val derivedKey = deriveAppKeyFromPackageName(AGBase.mContext.packageName)
            if (derivedKey.isNotEmpty()) {
                mExplicitAppKey = derivedKey
            }
            // An empty derived key is returned without caching, so the next call tries every
            // source again.
            return derivedKey
        } catch (_: Throwable) {
        }

        // 未找到映射时返回空字符串
        return ""
    }

    /**
     * 获取完整的包映射配置
     *
     * Priority:
     * 1) Mapping held in memory
     * 2) Cached mapping
     *
     * @return 包映射配置信息，如果未找到则返回 null
     */
    /** Property form of getMapping/setMapping and getAppKey, as the network bootstrap uses them. */
    var mapping: AppPackageMapping?
        @JvmName("mappingValue") get() = getMapping()
        @JvmName("mappingUpdate") set(value) {
            value?.let { setMapping(it) }
        }

    val appKey: String
        @JvmName("appKeyValue") get() = getAppKey()

    fun getMapping(): AppPackageMapping? {
        // 优先级 1: 内存中的映射
        val bundled = mLocalBundledMapping
        if (bundled != null) return bundled

        // 优先级 2: 从 MMKV 读取缓存配置
        try {
            // A cached mapping moves into memory only when it has a key. A keyless one is still
            // returned, but it is read from storage on every call.
            val config = MMKVUtils.get(PACKAGE_MAPPING, AppPackageMapping::class.java)
            if (config?.app_key?.isNotEmpty() == true) {
                mLocalBundledMapping = config
            }
            return config
        } catch (_: Throwable) {
            // A storage failure looks the same to callers as having no mapping.
            return null
        }
    }

    /**
     * 设置包名配置
     * 
     * @param data AppPackageMapping配置对象
     */
    fun setMapping(data: AppPackageMapping) {
        mLocalBundledMapping = data
        // The mapping fills the key only when none is set, so an explicit key wins. A non-blank
        // platform, by contrast, always overwrites.
        if (data.app_key.isNotEmpty() && mExplicitAppKey.isEmpty()) {
            mExplicitAppKey = data.app_key
        }
        data.platform?.let {
            val v = it.trim().lowercase(Locale.ROOT)
            if (v.isNotBlank()) {
                mExplicitPlatform = v
            }
        }
        try {
            // Persisted last. A storage failure leaves the in-memory changes in place.
            MMKVUtils.put(PACKAGE_MAPPING, data)
        } catch (_: Throwable) {
        }
    }
}
