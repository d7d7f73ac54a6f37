/*
 * Stand-in for Lingver (com.yariksoffice.lingver.Lingver), which no registry here serves. It keeps
 * the members the app calls, under the names it calls them: the companion is `f` (b = getInstance,
 * d = init) and on the instance m = setLocale, j = setFollowSystemLocale; getInstance, setLocale and
 * applyLocale also go by their plain names. The chosen locale, or "follow the system", is kept in
 * shared preferences; applying it sets the JVM default locale and the configuration of the given
 * context and of the application, and every activity gets it as it is created. init may run again:
 * it keeps the one instance and takes the new default locale (used while nothing is chosen).
 */
package com.yariksoffice.lingver

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import java.util.Locale

class Lingver private constructor(private val application: Application) {
    private val prefs: SharedPreferences = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private var defaultLocale: Locale = Locale.getDefault()

    /** The locale in force: the system's when following it, else the chosen one, else the default. */
    val locale: Locale
        get() = when {
            prefs.getBoolean(KEY_FOLLOW_SYSTEM, false) -> Resources.getSystem().configuration.locales[0]
            prefs.contains(KEY_LANGUAGE) -> Locale(
                prefs.getString(KEY_LANGUAGE, "")!!, prefs.getString(KEY_COUNTRY, "")!!,
                prefs.getString(KEY_VARIANT, "")!!
            )
            else -> defaultLocale
        }

    /** setLocale: chooses the locale, stops following the system, and applies it to [context]. */
    fun m(context: Context, language: String, country: String = "", variant: String = "") {
        prefs.edit().putBoolean(KEY_FOLLOW_SYSTEM, false).putString(KEY_LANGUAGE, language)
            .putString(KEY_COUNTRY, country).putString(KEY_VARIANT, variant).apply()
        applyLocale(context)
    }

    fun setLocale(context: Context, language: String, country: String = "", variant: String = "") =
        m(context, language, country, variant)

    /** setFollowSystemLocale: from now on the system locale applies; applies it to [context]. */
    fun j(context: Context) {
        prefs.edit().putBoolean(KEY_FOLLOW_SYSTEM, true).apply()
        applyLocale(context)
    }

    fun applyLocale(context: Context) {
        val locale = locale
        Locale.setDefault(locale)
        update(context, locale)
        if (context.applicationContext !== context) update(context.applicationContext, locale)
    }

    private fun update(context: Context, locale: Locale) {
        val resources = context.resources
        if (resources.configuration.locales[0] == locale) return
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    private fun listen() {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = applyLocale(activity)
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        application.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) = applyLocale(application)
            @Suppress("OVERRIDE_DEPRECATION")
            override fun onLowMemory() {}
        })
    }

    /** Named `f` because the app reaches it as `Lingver.f`. */
    companion object f {
        private const val PREFS = "lingver"
        private const val KEY_FOLLOW_SYSTEM = "follow_system"
        private const val KEY_LANGUAGE = "language"
        private const val KEY_COUNTRY = "country"
        private const val KEY_VARIANT = "variant"
        private var instance: Lingver? = null

        /** getInstance: the instance that init made. */
        @JvmStatic
        fun b(): Lingver = instance ?: throw IllegalStateException("Lingver is not initialised: call init first")

        @JvmStatic
        fun getInstance(): Lingver = b()

        /** init: makes the instance once (later calls keep it), sets the default locale, applies. */
        @JvmStatic
        fun d(application: Application, defaultLocale: Locale): Lingver {
            val lingver = instance ?: Lingver(application).also {
                instance = it
                it.listen()
            }
            lingver.defaultLocale = defaultLocale
            lingver.applyLocale(application)
            return lingver
        }
    }
}
