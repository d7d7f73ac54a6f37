/*
 * Points jobs (P1-P14), each reached from the app's start as a user reaches it: the main screen's
 * "Recommended for you" menu item opens the points hub, and its rows and the pages they open lead
 * to buying points, history, withdrawal, the gift shop, orders, addresses, logistics and
 * promotions; the Guard tab's invite card opens the invite page. The network stand-in runs
 * in-process, Alipay is a host app the test installs; points bought stay unpaid.
 */
package com.norbelia.earthquake.predict

import android.app.Activity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.norbelia.stubserver.GoodsOrderRecord
import com.norbelia.stubserver.shipGoodsOrder
import com.norbelia.total.R
import com.norbelia.total.activity.AGInviteActivity
import com.norbelia.total.activity.express.ExpressActivity
import com.norbelia.total.activity.goods.GiftExchangeActivity
import com.norbelia.total.activity.goods.GoodsDetailActivity
import com.norbelia.total.activity.goods.NewGiftSuggestActivity
import com.norbelia.total.activity.integral.IntegralActivity
import com.norbelia.total.activity.integral.IntegralDetailActivity
import com.norbelia.total.activity.integral.IntegralSystemActivity
import com.norbelia.total.activity.integral.WithDrawActivity
import com.norbelia.total.activity.integral.WithdrawHistoryActivity
import com.norbelia.total.activity.jutuike.JutuikeActivity
import com.norbelia.total.activity.order.AGOrderListActivity
import com.norbelia.total.activity.order.OrderDetailActivity
import com.norbelia.total.activity.receipt.AddConsigneeActivity
import com.norbelia.total.activity.receipt.ReceiptListActivity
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

/**
 * Runs under Robolectric on a 411dp by 2000dp screen, which one test narrows. Each test reaches
 * its page from the app's start through PayJobSteps, which signs in a user whose account lives in
 * the server's store, and stop() ends the app afterwards.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class PointsJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * The steps share this rule, so their waits and taps work on the same Compose nodes as the
     * test's own queries.
     */
    private val s = PayJobSteps(compose)

    @After
    fun stop() = s.stop()

    /** The points hub, from the main screen's menu, for a user holding [points]. */
    private fun hub(points: Long = 0): Activity {
        // start credits any points on the server before the hub opens and asks for the balance.
        s.start(points)
        // Comparing javaClass also fails on a subclass, so the menu must open exactly
        // IntegralSystemActivity.
        return s.menu(R.id.ag_menu_main_integral).also { assertEquals(IntegralSystemActivity::class.java, it.javaClass) }
    }

    /** A gift order of the signed-in user, as placing one leaves it, shipped when [shipped]. */
    private fun order(shipped: Boolean): GoodsOrderRecord {
        // Builds the record straight into the server's goods state, as placing an order would
        // leave it; nextId++ gives each order a fresh id.
        val state = s.store.goodsState
        // The outTradeNo given here is what p10 later searches the order list for.
        val o = GoodsOrderRecord(state.nextId++, s.account.userId, "G2026001", 1, 11, "Emergency kit", "Basic", 1, 20000, "",
            "2026-12-16 10:00:00", "Li Lei", "13800138000", "Chengdu", "1 Quake Road")
        state.orders += o
        // Shipping goes through shipGoodsOrder, so the record's state is what the server itself
        // sets. The same object is returned, so tests can watch its fields change.
        if (shipped) s.store.shipGoodsOrder(o.id)
        return o
    }

    @Test
    fun p1_pointsHubShowsBalanceAndOpensDetails() {
        val hub = hub(points = 1234)
        // Matches the whole node text, so the balance must read as the label, one space, then
        // 1234.
        s.waitFor { s.shows(s.string(R.string.my_points) + " 1234") }
        s.tap(s.string(R.string.points_details))
        assertEquals(IntegralDetailActivity::class.java, s.next(hub).javaClass)
    }

    @Test
    fun p2_buyPointsCreatesAnOrderThatAlipayLeavesUnpaid() {
        s.installAlipay { "6001" }   // the user cancels in Alipay
        val hub = hub()
        s.tap(s.string(R.string.earn_points))
        val buy = s.next(hub)
        assertEquals(IntegralActivity::class.java, buy.javaClass)
        // Selects the first toggleable option; the money check below holds for any amount.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        // Matches any node whose text contains the recharge label.
        s.tap(s.string(R.string.recharge), substring = true)
        s.waitFor { s.store.payOrders.isNotEmpty() }
        // single fails if the tap made more than one order.
        val order = s.store.payOrders.single()
        assertEquals("integral", order.kind)
        // Money is points divided by 1000, so 2000 points cost 2.0; the 0.001 tolerance absorbs
        // floating-point error.
        assertEquals(order.points / 1000.0, order.money, 0.001)
        // Alipay answers 6001, which the app reports with the pay_cancel toast; the order then
        // stays unpaid and the balance stays at 0.
        s.waitFor { ShadowToast.getTextOfLatestToast() == s.string(R.string.pay_cancel) }
        assertFalse(order.paid)
        assertEquals(0L, s.account.points)
    }

    /** 320dp wide: wider, Robolectric loops forever laying out a Compose dialog with a text field. */
    @Test
    @Config(qualifiers = "w320dp-h2000dp")
    fun p2_aCustomAmountInQrModeMakesOneOrderAndRefreshMakesAnother() {
        val hub = hub()
        s.tap(s.string(R.string.earn_points))
        s.next(hub)
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        // Switching to QR pay makes the first order by itself, with no Alipay installed.
        s.tap(s.string(R.string.qr_code_pay))
        s.waitFor { s.store.payOrders.size == 1 }
        s.tap(s.string(R.string.integral_custom_entry_btn))
        // 2.01 at 1000 points per unit gives 2010 points, the same ratio p2 checks.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("2.01")
        s.tap(s.string(android.R.string.ok))
        s.waitFor { s.store.payOrders.size >= 2 }
        // settle gives a late extra order time to appear, so the check below sees every order the
        // custom amount made.
        s.settle()
        // drop(1) skips the QR-mode order; a list of exactly [2010] proves the custom amount made
        // one order and no more.
        assertEquals(listOf(2010L), s.store.payOrders.drop(1).map { it.points })
        // Refresh makes a third order that keeps the custom amount of 2010 points.
        s.tap(s.string(R.string.refresh))
        s.waitFor { s.store.payOrders.size == 3 }
        assertEquals(2010L, s.store.payOrders.last().points)
    }

    @Test
    fun p3_pointsHistoryListsEachChange() {
        val hub = hub(points = 700)
        // This change is made after the hub opens, but the details page loads its list when it
        // opens, so both this entry and start's "test points" credit are listed.
        s.store.changePoints(s.account, -200, "Quake card export")
        s.tap(s.string(R.string.points_details))
        s.next(hub)
        s.waitFor { s.shows("Quake card export", substring = true) }
        assertTrue(s.shows("test points", substring = true))
    }

    @Test
    fun p4_withdrawBindsAnAlipayAccount() {
        val hub = hub(points = 5000)
        s.tap(s.string(R.string.withdraw))
        val page = s.next(hub)
        assertEquals(WithDrawActivity::class.java, page.javaClass)
        // Waits for both fields: the first takes the name, the second the Alipay account.
        s.waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size >= 2 }
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Li Lei")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("lilei@example.com")
        s.tap(s.string(R.string.bind))
        // Bound accounts are kept per user id, and the map's "account" entry holds what was typed.
        s.waitFor { s.store.goodsState.withdrawAccounts[s.account.userId] != null }
        assertEquals("lilei@example.com", s.store.goodsState.withdrawAccounts[s.account.userId]!!["account"])
    }

    @Test
    fun p8_giftSuggestionShortOfPointsLeadsToBuyingPoints() {
        val hub = hub(points = 500)
        s.tap(s.string(R.string.earn_points))
        val buy = s.next(hub)
        s.tap(s.string(R.string.exchange_gifts))
        val shop = s.next(buy)
        s.tap(s.string(R.string.integral), last = true)   // the shop's banner
        val suggest = s.next(shop)
        assertEquals(NewGiftSuggestActivity::class.java, suggest.javaClass)
        // The suggestion page's last my_integral node leads to the buying page, not back to the
        // hub.
        s.tap(s.string(R.string.my_integral), last = true)
        assertEquals(IntegralActivity::class.java, s.next(suggest).javaClass)
    }

    @Test
    fun p9_addressAddedBecomesTheDefault() {
        val hub = hub()
        s.tap(s.string(R.string.consignee_management))
        val list = s.next(hub)
        assertEquals(ReceiptListActivity::class.java, list.javaClass)
        // The add button is found by a literal content description, not by a string resource.
        compose.onAllNodes(hasContentDescription("Add Consignee")).onFirst().performClick()
        val add = s.next(list)
        assertEquals(AddConsigneeActivity::class.java, add.javaClass)
        val fields = compose.onAllNodes(hasSetTextAction())
        // The fields are filled in screen order: name, phone, city, street address.
        fields[0].performTextInput("Li Lei"); fields[1].performTextInput("13800138000")
        fields[2].performTextInput("Chengdu"); fields[3].performTextInput("1 Quake Road")
        s.tap(s.string(R.string.save))
        // Saving finishes the add page, and the wait sees that before the store is read.
        s.waitFor { add.isFinishing }
        // single fails on duplicates; check 1 marks the user's only address as the default.
        assertEquals(1, s.store.goodsState.addresses.single().check)
    }

    @Test
    fun p10_p11_myOrdersOpensTheDetailWhichConfirmsReceipt() {
        val hub = hub()
        val o = order(shipped = true)
        s.tap(s.string(R.string.my_order))
        val list = s.next(hub)
        assertEquals(AGOrderListActivity::class.java, list.javaClass)
        // The row is matched by the trade number that order() gave the record.
        s.tap(o.outTradeNo, substring = true)
        val detail = s.next(list)
        assertEquals(OrderDetailActivity::class.java, detail.javaClass)
        s.tap(s.string(R.string.confirm_the_goods))
        // The wait reads o itself, so it passes only once the server updates the stored record in
        // place to status 3.
        s.waitFor { o.status == 3 }
    }

    @Test
    fun p12_logisticsOfAShippedOrder() {
        val hub = hub()
        order(shipped = true)
        s.tap(s.string(R.string.my_order))
        val list = s.next(hub)
        s.tap(s.string(R.string.view_logistics))
        val express = s.next(list)
        assertEquals(ExpressActivity::class.java, express.javaClass)
        // The logistics page shows the tracking text the server returns for a shipped order.
        s.waitFor { s.shows("Picked up by Stand-in Express", substring = true) }
    }

    @Test
    fun p13_inviteFromGuardTabBindsAnInviterCode() {
        s.start()
        // A second account, whose invite code the signed-in user binds.
        val inviter = s.store.newAccount()
        // The guard tab label comes from the app module's R, written out in full because R here
        // names the total module's resources.
        s.tap(AppStart.app.getString(com.norbelia.earthquake.predict.R.string.main_tab_guard))
        s.tap("T0")
        val invite = s.next(s.main)
        assertEquals(AGInviteActivity::class.java, invite.javaClass)
        // The invite page shows the user's own code once it has loaded.
        s.waitFor { s.shows(s.account.inviteCode, substring = true) }
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(inviter.inviteCode)
        s.tap(s.string(R.string.bind_invite_code))
        s.waitFor { s.account.invitedBy == inviter.userId }
        // Binding credits the inviter 1000 points.
        assertEquals(1000L, inviter.points)
    }

    @Test
    fun p14_promotionEntryListsItsActivities() {
        val hub = hub()
        s.tap("Food delivery")
        val promotions = s.next(hub)
        assertEquals(JutuikeActivity::class.java, promotions.javaClass)
        s.waitFor { s.shows("Lunch coupon", substring = true) }
    }

    @Test
    fun p5_withdrawalRequestedShowsInTheHistory() {
        val hub = hub(points = 5000)
        // Binds a withdrawal account straight in the store, so the page opens with an account in
        // place and the test goes directly to the request.
        s.store.goodsState.withdrawAccounts[s.account.userId] = linkedMapOf("id" to 77L, "account" to "lilei@example.com", "name" to "Li Lei")
        s.tap(s.string(R.string.withdraw))
        val page = s.next(hub)
        // Requires the Button role as well as the text, so a node that only shows the withdraw
        // label is not clicked.
        val button = hasText(s.string(R.string.withdraw)) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        s.waitFor { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(button).onFirst().performClick()
        // The confirm dialog is a DialogX view in the page's window, so it is tapped through
        // PayJobSteps.dialogButton.
        s.dialogButton(page, s.string(R.string.ok))
        s.waitFor { s.store.goodsState.withdrawals.isNotEmpty() }
        // The request takes 2000 of the 5000 points, leaving 3000.
        assertEquals(3000L, s.account.points)
        // After the request, the page opens the withdrawal history.
        val history = s.next(page)
        assertEquals(WithdrawHistoryActivity::class.java, history.javaClass)
        // The status string formatted with "0" and the amount 1.0 show the new request.
        s.waitFor { s.shows(s.string(R.string.withdraw_status, "0")) }
        assertTrue(s.shows("1.0"))
    }

    @Test
    fun p6_p7_giftShopGoodsOrderedWithPointsAtAPickedAddress() {
        val detail = redeemFromTheGiftShop(points = 50000)
        // With 50000 points, the detail page goes on to the address picker.
        val picker = s.next(detail)
        assertEquals(ReceiptListActivity::class.java, picker.javaClass)
        s.tap("1 Quake Road", substring = true, last = true)
        assertTrue(picker.isFinishing)
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are handed to the detail page here.
        shadowOf(detail).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // settle gives the order call time to reach the server.
        s.settle(3000)
        s.waitFor { s.store.goodsState.orders.isNotEmpty() }
        val o = s.store.goodsState.orders.single()
        assertEquals(11L, o.subGoodsId)
        assertEquals("1 Quake Road", o.receiptAddress)
        // 50000 minus 30000 means the Basic option cost 20000 points.
        assertEquals(30000L, s.account.points)
    }

    @Test
    fun p7_goodsShortOfPointsLeadToBuyingPointsAndNoOrder() {
        val detail = redeemFromTheGiftShop(points = 10000)
        // 10000 points is under the 20000 that p6 shows the Basic option costs, so the detail
        // shows a dialog whose OK opens the buying page.
        s.dialogButton(detail, s.string(R.string.ok))
        assertEquals(IntegralActivity::class.java, s.next(detail).javaClass)
        assertTrue(s.store.goodsState.orders.isEmpty())
        // No order was made and the balance is untouched.
        assertEquals(10000L, s.account.points)
    }

    /** The gift shop's first goods, its "Basic" option redeemed by a user holding [points] with one address. */
    private fun redeemFromTheGiftShop(points: Long): Activity {
        val hub = hub(points)
        // Address 99 with check 1 is the user's default, and it is the one p6 picks by its street
        // line.
        s.store.goodsState.addresses += com.norbelia.stubserver.Address(99, s.account.userId, "Li Lei", "13800138000", "Chengdu", "1 Quake Road", 1)
        s.tap(s.string(R.string.earn_points))
        val buy = s.next(hub)
        s.tap(s.string(R.string.exchange_gifts))
        val shop = s.next(buy)
        assertEquals(GiftExchangeActivity::class.java, shop.javaClass)
        s.tap("Emergency kit")
        val detail = s.next(shop)
        assertEquals(GoodsDetailActivity::class.java, detail.javaClass)
        // The options load after the page opens, so the test waits for Basic before tapping it.
        s.waitFor { s.shows("Basic", substring = true) }
        s.tap("Basic", substring = true)
        // last picks the detail page's button, because the buying page, still open, also shows
        // this label.
        s.tap(s.string(R.string.exchange_gifts), last = true)
        return detail
    }
}
