/*
 * Wraps the app's confirmation and notice dialogs in one-call helpers, each building its message
 * from string resources and passing the caller's lambda on as the confirm action. Most helpers go
 * through AGDialogPack's yes/no or yes-only dialogs, with an anonymous ViewEntente.OnClickAction
 * that forwards onAffirm to the lambda. deleteAccount instead builds a DialogX InputDialog and
 * runs onConfirm only when the typed text matches the delete keyword. Nothing is stored between
 * calls.
 */
package com.norbelia.total.dialog

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.AGBase
import com.norbelia.total.R
import com.norbelia.total.dialog.common.ViewEntente
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.InputDialog

object AGDialogUtils {

    private const val TAG = "DialogUtils"

    /**
     * Asks the user to type the delete keyword before onConfirm runs. The resource message is
     * formatted with that keyword, so it must hold one string placeholder.
     */
    fun deleteAccount(context: Context, onConfirm: () -> Unit) {
        val keyword = context.getString(R.string.delete_account)
        val message = context.getString(R.string.delete_account_desc)
        val inputDialog = InputDialog.build()
            .setTitle(keyword)
            .setMessage(String.format(message,keyword))
            .setInputHintText(keyword)

        // In debug builds the input starts filled with the keyword, so the check below passes
        // without typing.
        if(AGBase.mDebug){
            inputDialog.setInputText(keyword)
        }

        inputDialog.setOkButton(context.getString(R.string.ok)) { baseDialog, view ->
            val inputText = baseDialog.inputText?.trim()?.toString() ?: ""

            // Turns some opening bracket and quote marks into their closing forms before matching.
            // Input the user wrapped in such marks still contains the bare keyword and passes the
            // contains check.
            val rawInput = inputText
                .replace("《", "》")
                .replace("“", "”")
                .replace("\"", "\"")
                .replace("'", "'")
                .replace("‘", "’")
                .replace("【", "】")
                .replace("[", "]")
                .trim()

            // Contains is case-insensitive, so "x DELETE ACCOUNT x" passes when the keyword is
            // "Delete Account". The two fixed literals and their bracketed forms pass as exact
            // matches. The bracketed forms are compared against the untouched inputText.
            val valid = run {
                val trimmedKeyword = keyword.trim()
                rawInput.contains(trimmedKeyword, ignoreCase = true)
                        || rawInput == "注销用户"
                        || rawInput == "注销账号"
                        || inputText == "《$trimmedKeyword》"
                        || inputText == "《注销用户》"
                        || inputText == "《注销账号》"
            }

            // Returning false lets the dialog close after onConfirm has run.
            if (valid) {
                onConfirm()
                false
            } else {
                Toaster.k(context.getString(R.string.please_input_again))
                true // ❗️不关闭弹窗，让用户重新输入
            }
        }.setCancelButton(context.getString(R.string.cancel)).show()
    }

    fun showConfirmDelete(context: FragmentActivity, onConfirm: () -> Unit) {
        AGDialogPack.showYesOrNoDialog(
            context, R.drawable.icon_sigh, context.getString(R.string.delete_files_tips),
            null, null, null,
            object : ViewEntente.OnClickAction {
                override fun onAffirm() {
                    onConfirm()
                }
            }
        )
    }

    /**
     * When isFeedBack is false, onConfirm runs at once and no dialog is shown. Otherwise the user
     * must confirm leaving with unsaved feedback.
     */
    fun showConfirmExit(context: FragmentActivity, isFeedBack: Boolean, justImg: Boolean, onConfirm: () -> Unit) {
        if (!isFeedBack) {
            onConfirm()
        } else {
            // The image warning replaces the content warning only when justImg is true.
            var tips = R.string.check_content_not_empty
            if (justImg) {
                tips = R.string.check_img_not_empty
            }
            AGDialogPack.showYesOrNoDialog(
                context, R.drawable.icon_sigh, context.getString(tips),
                null, null, null,
                object : ViewEntente.OnClickAction {
                    override fun onAffirm() {
                        onConfirm()
                    }
                }
            )
        }
    }

    fun showHuaWeiVipGiveTips(context: Context, onConfirm: () -> Unit, onDismiss: () -> Unit) {
        AGDialogPack.showYesOrNoDialog(
            context, R.drawable.icon_yes, context.getString(R.string.huawei_vip_title),
            context.getString(R.string.huawei_vip_desc), null, null,
            object : ViewEntente.OnClickAction {
                override fun onAffirm() {
                    onConfirm()
                }

                // onDismiss runs only from the cancel path, after the default onCancel, and never
                // after confirming.
                override fun onCancel() {
                    super.onCancel()
                    onDismiss()
                }
            }
        )
    }

    /**
     * postIntegral is passed to the message as a string, so the resource's first placeholder takes
     * text.
     */
    fun showIntegralExchangeVip(context: Context, postIntegral: Long, goodsName: String, onConfirm: () -> Unit) {
        val desc = context.resources.getString(R.string.integral_exchange_vip)
        AGDialogPack.showYesOrNoDialog(
            context, R.drawable.icon_sigh,
            String.format(desc, postIntegral.toString(), goodsName),
            null, null, null,
            object : ViewEntente.OnClickAction {
                override fun onAffirm() {
                    onConfirm()
                }
            }
        )
    }

    /**
     * Here postIntegral goes into the message as a Long. The button handling comes from
     * IntegralNotEnoughCallback, not from a caller lambda.
     */
    fun showIntegralNotEnoughDialog(context: Context, postIntegral: Long) {
        AGDialogPack.showYesOrNoDialog(
            context, R.drawable.icon_sigh,
            String.format(context.resources.getString(R.string.point_not_enough_integral), postIntegral),
            null, null, null,
            IntegralNotEnoughCallback(context)
        )
    }

    /**
     * Resource-id overload of the single-button tip. It resolves tips through resources, so it
     * needs a valid string id.
     */
    fun showTips(context: Context, tips: Int) {
        AGDialogPack.showYesDialog(
            context, R.drawable.icon_sigh, context.resources.getString(R.string.ui_tips),
            context.resources.getString(tips),
            null,
            object : YesTipsDialogCallback() {
                // An empty override, so the small button does nothing beyond the dialog's own
                // handling.
                override fun onSmallButtonClick() {

                }
            }
        )
    }

    /**
     * Same tip dialog as the overload above, for text that is already resolved.
     */
    fun showTips(context: Context, tips: String) {
        AGDialogPack.showYesDialog(
            context, R.drawable.icon_sigh, context.resources.getString(R.string.ui_tips),
            tips,
            null,
            object : YesTipsDialogCallback() {
                override fun onSmallButtonClick() {

                }
            }
        )
    }

    /**
     * Either button closes the activity. On confirm, onConfirm runs first, before finish().
     */
    fun showVipCanUse(activity: FragmentActivity, onConfirm: () -> Unit) {
        AGDialogPack.showYesOrNoDialog(
            activity, R.drawable.icon_sigh, activity.getString(R.string.vip_can_use),
            null, null, null,
            object : ViewEntente.OnClickAction {
                override fun onAffirm() {
                    onConfirm()
                    activity.finish()
                }

                override fun onCancel() {
                    super.onCancel()
                    activity.finish()
                }
            }
        )
    }

    /**
     * The message is formatted with integral as an integer and price as a float. The resource
     * placeholders must take those types in that order. The withdraw explanation is shown as the
     * secondary text.
     */
    fun withDrawDialog(context: Context, integral: Int, price: Float, onConfirm: () -> Unit) {
        val tips = String.format(
            context.resources.getString(R.string.sure_to_with_draw), integral, price
        )
        AGDialogPack.showYesOrNoDialog(
            context, R.drawable.icon_what,tips,
            context.resources.getString(R.string.with_draw_tips),
            null, null,
            object : ViewEntente.OnClickAction {
                override fun onAffirm() {
                    onConfirm()
                }
            }
        )
    }

}
