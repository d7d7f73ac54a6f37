/*
 * Answers membership questions and gates paid actions. Every status check reads the current login
 * info from AGV2UserUtils and treats missing info as "not a member". The same level numbers drive
 * both isOmniLevel and the display text in getVipStr. formatVipPrivileges edits a privileges text
 * so that it matches the AI and TTS switches in AnGuo. vipFunction is the single gate behind
 * integralOnly and standardVip: members run the action, and other users go to a trial-quota
 * attempt or to the open-VIP popup.
 */
package com.norbelia.total.utils

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.AGBase
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.UnLockFunctionMode
import com.norbelia.total.dialog.AGPopupUtils
import com.norbelia.total.interfacee.OpenVipTipsDialogListener

object AGVipUtils {
    private const val TAG = "AGVipUtils"

    /**
     * Login params are fetched again on every call, so status changes after login or logout show
     * up at once.
     */
    private fun getVipInfo(): AGV2UserInfo? {
        return AGV2UserUtils.getLoginParams()
    }

    fun isPermanentVip(): Boolean {
        return getVipInfo()?.isPermanentVIP() ?: false
    }

    fun isVip(): Boolean {
        return getVipInfo()?.isVip() ?: false
    }

    fun isOmniVip(): Boolean {
        return getVipInfo()?.isOmniVip() ?: false
    }

    fun isOmniPermanentVip(): Boolean {
        return getVipInfo()?.isOmniPermanentVip() ?: false
    }

    fun isAppOnlyVip(): Boolean {
        return getVipInfo()?.isAppOnlyVip() ?: false
    }

    /**
     * The range is inclusive: levels 11 through 14 are the same levels that getVipStr maps to omni
     * texts. For example, 12 gives true and 5 gives false.
     */
    fun isOmniLevel(level: Int): Boolean {
        return level in 11..14
    }

    /**
     * 会员等级对应的显示文字
     */
    fun getVipStr(context: Context, level: Int): String {
        // Levels 1 to 5 and 11 to 14 each have their own text. Any other value, including 0 or a
        // negative one, falls back to the same one-day text as level 5.
        return when (level) {
            1 -> context.resources.getString(R.string.radio_vip_price_1)
            2 -> context.resources.getString(R.string.radio_vip_price_2)
            3 -> context.resources.getString(R.string.radio_vip_price_3)
            4 -> context.resources.getString(R.string.radio_vip_price_4)
            5 -> context.resources.getString(R.string.one_day)
            11 -> context.resources.getString(R.string.ag_vip_omni_month)
            12 -> context.resources.getString(R.string.ag_vip_omni_quarter)
            13 -> context.resources.getString(R.string.ag_vip_omni_year)
            14 -> context.resources.getString(R.string.ag_vip_omni_permanent)
            else -> {
                context.resources.getString(R.string.one_day)
            }
        }
    }

    /**
     * 获取主题
     */
    fun getSubject(context: Context, level: Int, tips: String): String {
        val subjectVip = getVipStr(context, level)
        // The result is tips, a hyphen, the level text directly followed by "vip", a space, then
        // the contacts text. For example, tips "X" with level 13 gives "X-<omni year text>vip
        // <contacts text>".
        return "$tips-${subjectVip}vip ${
            context.resources.getString(R.string.wecaht_qq_contacts)
        }"
    }

    /**
     * Build formatted privileges string.
     *
     * Removes TTS/AI privilege lines that are switched off and appends the
     * TTS/AI discount lines when they are switched on and not yet present.
     *
     * @param context base context for string resources
     * @param rawPrivileges the privileges string, may be null
     * @param ttsDiscount VipPrivilege discount for TTS
     * @param aiDiscount VipPrivilege discount for AI dialogue
     */
    fun formatVipPrivileges(
        context: Context,
        rawPrivileges: String?,
        ttsDiscount: String = "2.5",
        aiDiscount: String = "2.5"
    ): String {
        // These formatted texts are used twice: as extra filter keywords, and as the lines
        // appended when missing.
        val ttsText = context.getString(R.string.vip_privilege_tts_discount, ttsDiscount)
        val aiText = context.getString(R.string.vip_privilege_ai_discount, aiDiscount)

        val isAiEnabled = AnGuo.isShowAi()
        val isTtsEnabled = AnGuo.isShowTts()

        val finalLines = mutableListOf<String>()

        // Null or blank input becomes empty and skips filtering, so only the appended discount
        // lines can appear.
        val lines = rawPrivileges?.trim().orEmpty()
        if (lines.isNotEmpty()) {
            // Matching ignores case, and a line is dropped only when its feature is switched off.
            // A line matching both keyword sets is dropped if either switch is off.
            val filtered = lines.lines().filter { line ->
                val containsAi = line.contains("AI对话", ignoreCase = true)
                        || line.contains("AI 对话", ignoreCase = true)
                        || line.contains("AI dialogue", ignoreCase = true)
                        || line.contains("ai dialogue", ignoreCase = true)
                        || line.contains(aiText, ignoreCase = true)

                val containsTts = line.contains("文字转语音", ignoreCase = true)
                        || line.contains("文本转语音", ignoreCase = true)
                        || line.contains("语音合成", ignoreCase = true)
                        || line.contains("AI配音", ignoreCase = true)
                        || line.contains("AI 配音", ignoreCase = true)
                        || line.contains("Text-to-Speech", ignoreCase = true)
                        || line.contains(ttsText, ignoreCase = true)

                if (!isAiEnabled && containsAi) return@filter false
                if (!isTtsEnabled && containsTts) return@filter false
                true
            }

            // All surviving lines become one newline-joined entry. If every line was filtered out,
            // nothing is added.
            filtered.joinToString("\n").trim().takeIf { it.isNotEmpty() }?.let {
                finalLines.add(it)
            }
        }

        // This checks the unfiltered trimmed input and is case-sensitive. If the input already
        // holds ttsText, no second TTS line is added.
        if (isTtsEnabled && !lines.contains(ttsText)) {
            finalLines.add("• $ttsText")
        }
        if (isAiEnabled) {
            // This check covers the output built so far, is case-sensitive, and knows fewer
            // keywords than the filter. For example, a kept line containing "AI 对话" with a space
            // does not count, so the AI discount line is still appended.
            val joined = finalLines.joinToString("\n")
            val hasAi = joined.contains(aiText)
                    || joined.contains("AI对话")
                    || joined.contains("AI dialogue")
            if (!hasAi) {
                finalLines.add("• $aiText")
            }
        }

        // The result is empty when the input is blank and both switches are off.
        return finalLines.joinToString("\n")
    }

    /**
     * 会员功能
     * @param costIntegralSubject 扣除积分的主题类型
     */
    fun vipFunction(
        activity: FragmentActivity,
        unLockIntegral: Int = 300,
        costIntegralSubject: String = AGBase.mContext
            .getString(R.string.cost_integral_tips),
        unLockMode: UnLockFunctionMode = UnLockFunctionMode.All,
        onCancel: (() -> Unit)? = null,
        doSomeThing: () -> Unit
    ) {
        // OnlyIntegral mode sends even members through the points popup instead of running the
        // action directly.
        if (isVip() && unLockMode != UnLockFunctionMode.OnlyIntegral) {
            doSomeThing()
        } else {
            // The popup is wrapped in a lambda so it can be shown here or handed to the quota
            // manager as a fallback. Its listener routes the open-VIP tap to the VIP page and the
            // confirm tap to the action. It also reports the point cost and mode, and forwards
            // cancel to the optional onCancel.
            val showPaywall = {
                AGPopupUtils.showOpenVipTipsPopUpWindows(activity, object : OpenVipTipsDialogListener {
                    override fun onOpenVipClick() {
                        AGPageUtils.openVip(activity)
                    }

                    override fun onDoSomething() {
                        doSomeThing()
                    }

                    override fun costIntegral(): Int {
                        return unLockIntegral
                    }

                    override fun costIntegralMode(): UnLockFunctionMode {
                        return unLockMode
                    }

                    override fun onCancel() {
                        onCancel?.invoke()
                    }
                }, costIntegralSubject)
            }
            // Points-only unlocking never touches the trial quota.
            if (unLockMode == UnLockFunctionMode.OnlyIntegral) {
                showPaywall()
                return
            }

            // Both the action and the paywall lambda are handed over, and the quota manager
            // decides which one runs.
            AGTrialQuotaManager.tryConsumeSilently(
                activity,
                costIntegralSubject,
                doSomeThing,
                showPaywall
            )
        }
    }

    /**
     * Forces OnlyIntegral with no cancel callback. The caller must pass the point cost, since
     * there is no default.
     */
    fun integralOnly(
        activity: FragmentActivity,
        integral: Int,
        subject: String = AGBase.mContext
            .getString(R.string.cost_integral_tips),
        action: () -> Unit
    ) {
        vipFunction(
            activity,
            integral,
            subject,
            UnLockFunctionMode.OnlyIntegral,
            null
        ) {
            action()
        }
    }


    /**
     * Uses All mode, so members run the action directly and others try the trial quota first. The
     * default cost is 300 points.
     */
    fun standardVip(
        activity: FragmentActivity,
        integral: Int = 300,
        subject: String = AGBase.mContext
            .getString(R.string.cost_integral_tips),
        action: () -> Unit
    ) {
        vipFunction(
            activity,
            integral,
            subject,
            UnLockFunctionMode.All,
            null
        ) {
            action()
        }
    }


}
