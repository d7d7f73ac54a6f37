/*
 * Keeps the supported languages, read once at construction, and a live list that screens observe,
 * narrowed by a search query or replaced after a language choice. The choice is saved under the
 * key "ag_language". Following the system saves a built entry with code "default" that is not in
 * allLanguages. Default mode takes its locale from the MMKV keys "default_language" and
 * "default_country". Each setter applies the locale, saves the choice, refreshes the list, posts
 * LanguageChanged and recreates the activity.
 */
package com.norbelia.total.viewmodel

import android.content.Context
import android.content.res.Resources
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.norbelia.total.AGBase
import com.norbelia.total.R
import com.norbelia.total.bean.AGUILang
import com.norbelia.total.bean.EventbusParam
import com.norbelia.total.utils.AGLangUtils
import com.norbelia.total.utils.MMKVUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster
import com.tencent.mmkv.MMKV
import com.yariksoffice.lingver.Lingver
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Locale
import javax.inject.Inject

class AGLanguageViewModel @Inject constructor() : BaseNetViewModel() {

    /**
     * The setters change the selected flags on these same AGUILang objects, and the live list
     * holds these same instances.
     */
    private val allLanguages = AGLangUtils.getSupportedLanguages(AGBase.mContext)
    private val _filteredLanguages = MutableLiveData<List<AGUILang>>(allLanguages)
    val filteredLanguages: MutableLiveData<List<AGUILang>> = _filteredLanguages

    /**
     * A null or empty query restores the full list. Otherwise matching is case-insensitive on the
     * ISO code, shown text or subtitle, so "Fr" becomes "fr" and matches any entry whose code,
     * text or subtitle contains "fr".
     */
    fun filterLanguages(query: String?) {
        if (query.isNullOrEmpty()) {
            _filteredLanguages.postValue(allLanguages)
        } else {
            val filtered = allLanguages.filter { language ->
                language.langIsoCode.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault())) ||
                        language.showLangText.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault())) ||
                        language.displaySubtitle().lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
            }
            _filteredLanguages.postValue(filtered)
        }
    }

    /**
     * Returns true only for a stored entry with code "default", as written by
     * setFollowSystemLanguage. If nothing is stored, it returns false.
     */
    fun isFollowingSystemLanguage(): Boolean {
        val currentLanguage = MMKVUtils.get("ag_language", AGUILang::class.java)
        return currentLanguage?.langIsoCode == "default"
    }

    /**
     * Compares only the language part, so with default "en" a stored en_GB entry counts. The
     * follow-system entry never counts, even when the system is English. If nothing is stored, the
     * second check fails and the result is false.
     */
    fun isUsingDefaultLanguage(): Boolean {
        val defaultLanguageCode =
            MMKV.defaultMMKV().getString("default_language", "en") ?: "en"
        val defaultLocale = Locale(defaultLanguageCode)
        val currentLanguage = MMKVUtils.get("ag_language", AGUILang::class.java)
        return currentLanguage?.langIsoCode != "default" &&
                currentLanguage?.locale?.language == defaultLocale.language
    }

    fun setDefaultLanguage(context: Context) {
        val mmkv = MMKV.defaultMMKV()
        val defaultLanguageCode = mmkv.getString("default_language", "en") ?: "en"
        val defaultCountryCode = mmkv.getString("default_country", "") ?: ""
        val defaultLocale = if (defaultCountryCode.isNotEmpty()) {
            Locale(defaultLanguageCode, defaultCountryCode)
        } else {
            Locale(defaultLanguageCode)
        }
        Lingver.f.b().m(context, defaultLocale.language,defaultLocale.country)
        AGLangUtils.setLocale(context, defaultLocale)
        Toaster.k(context.getString(R.string.set_as_default_language))
        // Takes the first entry with the same language, also requiring the same country only when
        // one is configured, and falls back to the entry with code "en". If neither exists, it
        // returns after the locale and toast, without saving, refreshing or recreating.
        val languageToSave = allLanguages.firstOrNull { language ->
            language.locale.language == defaultLocale.language &&
                    (defaultCountryCode.isEmpty() || language.locale.country == defaultLocale.country)
        } ?: allLanguages.firstOrNull { it.langIsoCode == "en" } ?: return
        allLanguages.forEach { it.isSelect = false }
        languageToSave.isSelect = true
        MMKVUtils.put("ag_language", languageToSave)
        // A new ArrayList wraps the same mutated items, whereas setFollowSystemLanguage passes
        // allLanguages itself.
        _filteredLanguages.postValue(ArrayList(allLanguages))
        EventBus.getDefault()
            .post(EventbusParam.LanguageChanged())

        // Only a FragmentActivity is recreated; any other context keeps its current screen.
        if (context is FragmentActivity) {
            context.recreate()
        }
    }

    /** The device's own locale, not Locale.getDefault(), which holds the language picked before. */
    fun setFollowSystemLanguage(context: Context) {
        val systemLocale = Resources.getSystem().configuration.locales[0]
        Lingver.f.b()
            .m(context, systemLocale.language, systemLocale.country)
        Lingver.f.b().j(context)
        AGLangUtils.setLocale(context, systemLocale)
        // This entry is built here with isSelect true, while every entry in allLanguages is left
        // unselected.
        val systemLanguage = AGUILang(
            langIsoCode = "default",
            showLangText = context.getString(R.string.follow_system_language),
            locale = systemLocale,
            isSelect = true
        )
        Toaster.k(context.getString(R.string.follow_system_language))
        MMKVUtils.put("ag_language", systemLanguage)
        allLanguages.forEach { it.isSelect = false }
        _filteredLanguages.postValue(allLanguages)
        EventBus.getDefault()
            .post(EventbusParam.LanguageChanged())
        if (context is FragmentActivity) {
            context.recreate()
        }
    }

    /**
     * The list is reloaded from getSupportedLanguages rather than taken from allLanguages, so
     * allLanguages and its flags stay unchanged. Recreation always happens because the context is
     * a FragmentActivity.
     */
    fun setLanguage(context: FragmentActivity, it: AGUILang) {
        AGLangUtils.setLanguage(context, it)
        _filteredLanguages.postValue(AGLangUtils.getSupportedLanguages(context))
        EventBus.getDefault()
            .post(EventbusParam.LanguageChanged())
        context.recreate()
    }
}
