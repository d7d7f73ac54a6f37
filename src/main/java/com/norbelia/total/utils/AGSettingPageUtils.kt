/*
 * Opens the framework's setting pages from menus, popups and the account hub: VIP, points and
 * gifts, AI assistant, My account, contact, feedback, personal info and personalised settings,
 * the app market, and the system share sheet for this app.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.norbelia.total.activity.integral.IntegralSystemActivity
import android.net.Uri
import com.hjq.toast.Toaster
import com.norbelia.total.R
import com.norbelia.total.activity.AGAiChatActivity
import com.norbelia.total.activity.AGContactActivity
import com.norbelia.total.activity.AGFeedBackActivity
import com.norbelia.total.activity.AGPersonalInformationActivity
import com.norbelia.total.activity.AGPersonalizedSettingActivity
import com.norbelia.total.activity.goods.GiftExchangeActivity

object AGSettingPageUtils {

    fun openVip(context: Context, scope: String = "app") = AGPageUtils.openVip(context, scope)

    fun openAbout(context: Context) = AGPageUtils.about(context)

    fun openIntegral(context: Context) = context.startActivity(Intent(context, IntegralSystemActivity::class.java))

    fun gift(context: Context) = context.startActivity(Intent(context, GiftExchangeActivity::class.java))

    fun openAI(context: Context) = context.startActivity(Intent(context, AGAiChatActivity::class.java))

    fun openContact(context: Context) = context.startActivity(Intent(context, AGContactActivity::class.java))

    fun openPersonInformation(context: Context) =
        context.startActivity(Intent(context, AGPersonalInformationActivity::class.java))

    fun openPersonalizedSetting(context: Context) =
        context.startActivity(Intent(context, AGPersonalizedSettingActivity::class.java))

    /** The list of the user's feedback, where a new one is started. */
    fun feedBack(context: Context) = AGPageUtils.feedBackList(context)

    /** A new feedback prefilled with a subject, text and category. */
    fun feedBack(
        context: Context,
        subject: String,
        content: String,
        category: String,
        defaultCategory: String = category,
        selectableCategory: Boolean = true
    ) {
        context.startActivity(
            feedBackIntent(context, subject, "", content, "", category, false)
                .putExtra("defaultCategory", defaultCategory)
                .putExtra("selectableCategory", selectableCategory)
        )
    }

    /** The intent of the feedback form; empty strings leave the form's own defaults. */
    fun feedBackIntent(
        context: Context,
        title: String,
        desc: String,
        content: String,
        contentHint: String,
        category: String,
        isRequireImage: Boolean
    ): Intent = Intent(context, AGFeedBackActivity::class.java)
        .putExtra("title", title)
        .putExtra("desc", desc)
        .putExtra("content", content)
        .putExtra("contentHint", contentHint)
        .putExtra("category", category)
        .putExtra("isRequireImage", isRequireImage)

    /** Opens the store page of a package (this app's by default). */
    fun goMarket(context: Context, packageName: String = context.packageName) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toaster.k(e.message ?: "")
        }
    }

    fun market(activity: Activity) = goMarket(activity)

    /** Shares this app's name and store link through the system chooser. */
    fun shareMyApp(context: Context) {
        val text = "${AppUtils.getAppName(context)} market://details?id=${context.packageName}"
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, AppUtils.getAppName(context))
            .putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share_app)))
    }
}
