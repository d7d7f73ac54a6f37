/*
 * Builds localized document addresses and opens them in a full-screen web page through
 * AGWebPageUtils. The privacy policy and SDK list pages are keyed by a path and by a main package
 * name. The user agreement is a single fixed page. Only a "zh" first locale uses the base path,
 * and every other language gets an "/en" segment.
 */
package com.norbelia.total.utils

import android.content.Context

/**
 * 隐私政策用户协议工具类
 */
object PrivacyUserAgreementUtils {

    private const val TAG = "PrivacyUserAgreementUti"

    // 实现打开隐私政策的功能
    fun openPrivacyPolicy(context: Context, path: String = "app-privacy") {
        // 根据不同的包名打开不同的隐私政策页面
        val params = AGChannelParamsUtils.getParams("main_package_name")
        // A channel parameter can point variant builds at the main package's page. When it is
        // empty, the app's own package name is used.
        val mainPackageName = params.ifEmpty { context.packageName }
        // 根据系统语言选择打开的隐私政策页面
        val punValue = when (context.resources.configuration.locales[0].language) {
            "zh" -> {
                ""
            }

            else -> {
                "/en"
            }
        }
        // Only the first locale's language decides. For English with the default path the address
        // ends in "/en/docs/app-privacy/<package>".
        val privacyUrl = "https://docx.vendor.example$punValue/docs/$path/$mainPackageName"
        // 打开隐私政策页面

        AGWebPageUtils.openFullH5Activity(context, privacyUrl)

        return
    }

    fun openThirdPartySdkList(context: Context) {
        // Reuses the privacy builder with path "sdk", so the SDK list is also chosen per main
        // package name.
        openPrivacyPolicy(context, "sdk")
    }

    fun openUserAgreement(context: Context) {
        val punValue = when (context.resources.configuration.locales[0].language) {
            "zh" -> {
                ""
            }

            else -> {
                "/en"
            }
        }
        // Same language rule but no package segment, so every app opens the same agreement page.
        val privacyUrl = "https://docx.vendor.example$punValue/docs/app/other/user_agreement"
        AGWebPageUtils.openFullH5Activity(context, privacyUrl)

    }

}
