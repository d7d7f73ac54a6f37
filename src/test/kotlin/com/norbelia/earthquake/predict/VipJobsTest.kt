/*
 * VIP, pay and trial jobs (V1-V7, V9, V10), each reached from the app's start as a user reaches it: the
 * main screen's VIP menu item, the paywall that guards an export on the Seismograph tab, and the
 * points hub's pages; the network stand-in runs in-process. Billing stays in force: orders stay
 * unpaid and no trial is left unless the test marks an order paid or grants one.
 */
package com.norbelia.earthquake.predict

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import com.norbelia.stubserver.payParams
import com.norbelia.total.R
import com.norbelia.total.activity.VipOpenActivity
import com.norbelia.total.activity.integral.ExchangeVipActivity
import com.norbelia.total.utils.AGTrialQuotaManager
import com.norbelia.total.utils.AGVipUtils
import com.norbelia.total.utils.pay.AGPayUtils
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import androidx.compose.ui.test.junit4.createEmptyComposeRule

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class VipJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val s = PayJobSteps(compose)

    @After
    fun stop() = s.stop()

    /** The VIP page from the main screen's menu, for a signed-in user. */
    private fun vipPage(): Activity {
        s.start()
        return s.menu(R.id.ag_menu_main_vip).also { assertEquals(VipOpenActivity::class.java, it.javaClass) }
    }

    /** Taps the Seismograph tab's export, which the paywall guards (500 points, VIP or a trial use). */
    private fun export() {
        s.tap(AppStart.app.getString(com.norbelia.earthquake.predict.R.string.main_tab_seismograph))
        s.tap("d2")
    }

    /** Buying VIP with Alipay, three times: Alipay answers cancelled, failed, then paid, once the provider's notice (test code) marks the order paid. */
    @Test
    fun v1_v2_buyVipWithAlipayReportsItsAnswerAndRefreshesTheUser() {
        val answers = ArrayDeque(listOf("6001", "4000", "9000"))
        val ordersAsked = mutableListOf<String>()
        s.installAlipay { order ->
            ordersAsked += order
            answers.removeFirst().also { if (it == "9000") assertTrue(s.store.markOrderPaid(s.store.payOrders.last().outTradeNo)) }
        }
        val vip = vipPage()
        for (toast in listOf(R.string.pay_cancel, R.string.pay_failed, R.string.pay_success)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))   // the SDK turns down a payment asked within 3 s of the last
            s.tap(s.string(R.string.pay), substring = true)
            if (toast == R.string.pay_cancel) s.dialogButton(vip, s.string(R.string.dialog_pay_agree_button))
            s.waitFor { ShadowToast.getTextOfLatestToast() == s.string(toast) }
        }
        assertEquals(s.store.payOrders.map { payParams(it)["courseSkuCode"] }, ordersAsked.map { it.substringBefore("&bizcontext=") })
        assertEquals(listOf(false, false, true), s.store.payOrders.map { it.kind == "vip" && it.paid })
        assertTrue(AGVipUtils.isVip())   // the user refreshed
        s.waitFor { s.shows(s.string(R.string.renew), substring = true) }   // the new VIP's button, its spinner gone
    }

    @Test
    fun v4_qrPayCreatesAQrOrder() {
        val vip = vipPage()
        s.tap(s.string(R.string.qr_code_pay))
        runCatching { s.dialogButton(vip, s.string(R.string.dialog_pay_agree_button)) }
        s.waitFor { s.store.payOrders.any { it.method == "qr" } }
        assertFalse(s.store.payOrders.single { it.method == "qr" }.paid)
    }

    @Test
    fun v5_paywallSpendsPointsToRunTheExport() {
        s.start(points = 800)
        export()
        s.tap(s.string(R.string.cost_integral))
        s.tap(s.string(R.string.cost_integral) + " 500")
        s.waitFor { s.account.points == 300L }
        s.waitFor { !s.shows(s.string(R.string.cost_integral) + " 500") }
    }

    @Test
    fun v6_trialUseRunsTheExportWithoutPaywall() {
        s.start()
        s.store.apps.forEach { s.store.trialTotal[it.get("app_key").asString] = 1 }
        AGTrialQuotaManager.resetAndPrefetch()   // as a sign-in does
        s.settle()
        export()
        s.waitFor { s.store.trialUsed.values.toList() == listOf(1) }
        s.settle()
        assertFalse(s.shows(s.string(R.string.open_vip_text)))
    }

    @Test
    fun v7_oneDayTrialVipIsClaimedFromThePaywall() {
        s.start()
        s.store.oneDayVipOffered = true
        export()
        s.tap(s.string(R.string.try_out))
        s.waitFor { s.account.isVip }
        assertTrue(s.account.userId in s.store.oneDayVipClaimed)
    }

    @Test
    fun v9_officialAccountFreeUnlockIsSpent() {
        s.start()
        s.account.wechatMpBound = true
        s.account.mpFreeUnlocks = 1
        export()
        s.settle()   // the paywall asks the official-account bind state
        s.tap(s.string(R.string.wechat_mp_free_unlock_btn))
        s.waitFor { s.account.mpFreeUnlocks == 0 }
        s.waitFor { s.shows("seismograph_log", substring = true) }   // the export ran
    }

    @Test
    fun v10_exchangePointsForVip() {
        val vip = vipPage()
        s.store.changePoints(s.account, 200000, "test points")
        s.tap(s.string(R.string.integral_exchange_member), substring = true)
        val exchange = s.next(vip)
        assertEquals(ExchangeVipActivity::class.java, exchange.javaClass)
        s.waitFor { s.shows("${s.string(R.string.integral_current)}200000") } // the balance has come, as a user sees it before choosing
        s.tap(s.string(R.string.excange_1_membership), substring = true)
        s.dialogButton(exchange, s.string(R.string.ok))
        s.waitFor { s.account.isVip }
        assertEquals(194000L, s.account.points)
    }

    /** WeChat (a host app, installed here) takes the PayReq and answers with a PayResp, as WeChat hands it; the new VIP can then renew. */
    @Test
    fun v3_wechatPayAnswerRefreshesTheUserAndFinishes() {
        val app = AppStart.app
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"   // WeChat names its pay entry in its manifest
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry") }
            }
        })
        val vip = vipPage()
        s.tap(s.string(R.string.wechat))
        s.tap(s.string(R.string.pay), substring = true)
        s.dialogButton(vip, s.string(R.string.dialog_pay_agree_button))
        var toWechat: Intent? = null
        s.waitFor { toWechat = shadowOf(app).nextStartedActivity?.takeIf { it.component?.packageName == "com.tencent.mm" }; toWechat != null }
        AppStart.controllers[vip]!!.pause()   // WeChat in front
        val order = s.store.payOrders.single()
        assertEquals("stub_prepay_" + order.outTradeNo, PayReq().apply { fromBundle(toWechat!!.extras) }.prepayId)
        assertFalse(order.paid)
        assertTrue(s.store.markOrderPaid(order.outTradeNo))   // the provider's notice, which only test code gives
        val answer = Bundle().also { PayResp().apply { errCode = 0; prepayId = "stub_prepay_" + order.outTradeNo }.toBundle(it) }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName; targetClassName = "${app.packageName}.wxapi.WXPayEntryActivity"
            bundle = answer; content = "weixin://sendresp?appid=" + AGPayUtils.weChatAppId
        })
        val entry = AppStart.follow(shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token"))!!
        s.waitFor { entry.isFinishing && AGVipUtils.isVip() }
        AppStart.controllers[vip]!!.resume()   // back on the VIP page
        s.tap(s.string(R.string.renew), substring = true)   // the button shows its label again, for the new VIP
        s.waitFor { s.store.payOrders.size == 2 }
    }
}
