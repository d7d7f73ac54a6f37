/*
 * Stand-in for the backend's VIP and pay endpoints (network stand-in; billing is a plain stand-in
 * that answers unpaid): VIP orders for Alipay, WeChat Pay or QR pay are created and stay unpaid,
 * with plain stand-in pay parameters; the one-day trial VIP and the WeChat official-account free
 * unlock have none left; the omni (all apps) VIP offer is built from the app's settings
 * (apps.json); exchanging points for VIP follows the real rule (enough points: the VIP days are
 * added and the points taken; else the backend's failure). Only test code marks an order paid
 * (Store.markOrderPaid). Paths and fields are those of AGVipApi and AGUserApi's official-account
 * calls (HuaweiOneDayVip, CourseSkuCodeDetail, OmniVipInfoResponse, AGWeChatMPQRCodeData,
 * AGWeChatMPBindStatusData).
 */
package com.norbelia.stubserver

import com.google.gson.JsonObject
import java.util.UUID

private const val DAY = 24 * 3600_000L

/** Days a VIP level lasts: 1/11 a month, 2/12 a quarter, 3/13 a year; 4 and 14 are permanent (0). */
private fun vipDays(level: Int) = when (level % 10) { 1 -> 31; 2 -> 92; 3 -> 366; else -> 0 }

/** The price (money) of a VIP level in the app's settings: 1-4 app VIP, 11-14 omni VIP; null for another level. */
fun vipPrice(app: JsonObject, level: Int): Double? {
    val prefix = if (level > 10) "omni_" else ""
    val key = when (level % 10) { 1 -> "month_price_1"; 2 -> "month_price_3"; 3 -> "month_price_12"; 4 -> "permanent_price"; else -> return null }
    return if (level in 1..4 || level in 11..14) app.get(prefix + key)?.asDouble else null
}

/** Grants VIP of [level] to [a]: days are added after a running VIP, permanent levels never end. */
fun grantVip(a: Account, level: Int, days: Int = vipDays(level)) {
    val now = System.currentTimeMillis()
    if (level > 10) {
        if (a.omniVipLevel == 14) return
        a.omniVipExpiryMillis = maxOf(a.omniVipExpiryMillis, now) + days * DAY
        a.omniVipLevel = if (level == 14) 14 else maxOf(level, if (a.isOmniVip) a.omniVipLevel else 0)
    } else {
        if (a.vipLevel == 4) return
        a.vipExpiryMillis = maxOf(if (a.isVip) a.vipExpiryMillis else 0, now) + days * DAY
        a.vipLevel = if (level == 4) 4 else maxOf(level, if (a.isVip) a.vipLevel else 0)
    }
}

/** CourseSkuCodeDetail for an unpaid order: courseSkuCode is the QR/order string, the rest plain stand-in values. */
fun payParams(order: PayOrder) = linkedMapOf(
    "courseSkuCode" to "stubpay://order/${order.outTradeNo}?method=${order.method}&money=${order.money}",
    "h5_url" to "",
    "prepay_id" to "stub_prepay_" + order.outTradeNo,
    "mch_id" to "stub_mch",
    "nonce_str" to order.outTradeNo.takeLast(16),
    "timestamp" to (System.currentTimeMillis() / 1000).toString(),
    "package_value" to "Sign=WXPay",
    "sign" to "stub_unsigned",
)

/** Creates an unpaid order; the method names the channel (e.g. alipay, wechat, or a QR variant). */
fun Store.newPayOrder(a: Account, kind: String, level: Int, points: Long, call: Call): PayOrder =
    PayOrder(UUID.randomUUID().toString().replace("-", ""), a.userId, kind, level, points,
        call.param("money")?.toDoubleOrNull() ?: 0.0, call.param("method").orEmpty(), call.param("subject").orEmpty()
    ).also { payOrders += it }

private fun omniInfo(app: JsonObject, a: Account?): Map<String, Any?> {
    val plans = (11..14).mapNotNull { level ->
        vipPrice(app, level)?.let { linkedMapOf("level" to level, "key" to "omni_$level", "name" to "omni_$level",
            "days" to vipDays(level), "price" to it, "origin_price" to it, "badge" to "", "desc" to "") }
    }
    return linkedMapOf(
        "enabled" to (app.get("omni_vip_eligible")?.asInt == 1 && plans.isNotEmpty()),
        "title" to "Omni VIP", "subtitle" to "", "privileges" to "", "integral_only_notice" to "",
        "month_price_1" to (vipPrice(app, 11) ?: 0.0), "month_price_3" to (vipPrice(app, 12) ?: 0.0),
        "month_price_12" to (vipPrice(app, 13) ?: 0.0), "permanent_price" to (vipPrice(app, 14) ?: 0.0),
        "show_permanent" to (vipPrice(app, 14) != null),
        "plans" to plans,
        "feature_policies" to emptyList<Any>(),
        "current_app" to linkedMapOf("app_key" to app.str("app_key"), "package_name" to app.str("package_name"),
            "omni_vip_eligible" to (app.get("omni_vip_eligible")?.asInt == 1),
            "is_app_vip" to (a?.isVip == true), "app_vip_expiry_time" to (a?.vipExpiryMillis ?: 0L)),
        "user_omni_vip" to a?.let { linkedMapOf("is_omni_vip" to it.isOmniVip, "is_permanent" to (it.omniVipLevel == 14),
            "expiry_time" to it.omniVipExpiryMillis, "status_desc" to "", "cloud_quota" to linkedMapOf<String, Any>()) },
    )
}

fun Router.vipRoutes(store: Store) {
    fun signedIn(call: Call, action: (Account) -> Reply): Reply =
        store.accountFor(call)?.let(action) ?: Reply.fail(Reply.TOKEN_INVALID, "token invalid")
    fun bad(message: String) = Reply.fail(Reply.BAD_REQUEST, message)

    // One-day trial VIP: received = true when there is none to claim (none is offered unless test code sets it).
    get("/api/v2/vip/isGetOneDayVipV2") { call ->
        signedIn(call) { a -> Reply.ok(mapOf("received" to (!store.oneDayVipOffered || a.userId in store.oneDayVipClaimed))) }
    }
    post("/api/v2/vip/getOneDayVipByTryOut") { call ->
        signedIn(call) { a ->
            if (!store.oneDayVipOffered || !store.oneDayVipClaimed.add(a.userId)) bad("no one-day trial VIP left")
            else { grantVip(a, 1, days = 1); Reply.ok(message = "one-day VIP granted") }
        }
    }

    // VIP order: level 1-4 (app) or 11-14 (omni) at the app's price; it stays unpaid.
    post("/api/v2/vip/createOrder") { call ->
        signedIn(call) { a ->
            val app = store.appFor(call) ?: return@signedIn bad("unknown app")
            val level = call.param("level")?.toIntOrNull() ?: 0
            val price = vipPrice(app, level) ?: return@signedIn bad("unknown VIP level $level")
            val money = call.param("money")?.toDoubleOrNull()
            when {
                money == null || kotlin.math.abs(money - price) > 0.001 -> bad("price mismatch: level $level costs $price")
                call.param("method").isNullOrEmpty() -> bad("pay method missing")
                else -> Reply.ok(payParams(store.newPayOrder(a, "vip", level, 0, call)))
            }
        }
    }

    // Exchange points for VIP: the level's price x 1000 points, as ExchangeVipActivity prices it.
    post("/api/v2/vip/integralExchangeVip") { call ->
        signedIn(call) { a ->
            val app = store.appFor(call) ?: return@signedIn bad("unknown app")
            val level = call.param("level")?.toIntOrNull() ?: 0
            val price = vipPrice(app, level) ?: return@signedIn bad("unknown VIP level $level")
            val cost = (price * 1000).toLong()
            when {
                (level > 10 && a.omniVipLevel == 14) || (level <= 10 && a.vipLevel == 4) -> bad("already a permanent member")
                !store.changePoints(a, -cost, call.param("subject").orEmpty().ifEmpty { "VIP level $level" }) ->
                    bad("insufficient points: $cost needed, ${a.points} available")
                else -> { grantVip(a, level); Reply.ok(message = "VIP exchanged") }
            }
        }
    }

    get("/api/v2/vip/omni/info") { call ->
        store.appFor(call)?.let { Reply.ok(omniInfo(it, store.accountFor(call))) } ?: bad("unknown app")
    }

    // WeChat official account: bind QR (its content is a scene the official account would report),
    // bind status, unbind, and the free unlock (none unless test code grants Account.mpFreeUnlocks).
    get("/api/v2/wechat/mp/bind-qrcode") { call ->
        signedIn(call) { a ->
            val scene = "mp_" + UUID.randomUUID().toString().take(8)
            store.mpScenes[scene] = a.userId
            Reply.ok(linkedMapOf("scene_str" to scene, "ticket" to scene, "qr_url" to "stubwechat://mp/bind?scene_str=$scene",
                "show_url" to "", "mp_account_name" to "Stand-in official account", "user_id" to a.userId,
                "phone_number" to a.phone, "is_bound" to a.wechatMpBound, "can_free_unlock" to (a.mpFreeUnlocks > 0),
                "is_first_bind_valid" to true))
        }
    }
    get("/api/v2/wechat/mp/bind-status") { call ->
        signedIn(call) { a ->
            Reply.ok(linkedMapOf("is_bound" to a.wechatMpBound, "openid" to if (a.wechatMpBound) "mp_" + a.userId else "",
                "can_free_unlock" to (a.wechatMpBound && a.mpFreeUnlocks > 0), "reward_status" to if (a.wechatMpBound) 0 else -1))
        }
    }
    post("/api/v2/wechat/mp/unbind") { call ->
        signedIn(call) { a -> if (!a.wechatMpBound) bad("official account not bound") else { a.wechatMpBound = false; Reply.ok(message = "unbound") } }
    }
    post("/api/v2/wechat/mp/consume-free-unlock") { call ->
        signedIn(call) { a ->
            when {
                !a.wechatMpBound -> bad("official account not bound")
                a.mpFreeUnlocks <= 0 -> bad("no free unlock left")
                else -> { a.mpFreeUnlocks--; Reply.ok(message = "unlocked") }
            }
        }
    }
    // The WeChat app as a host: a run or test reports that the user followed the official account
    // by scanning the bind QR (its scene_str), as WeChat's notice to the backend would.
    post("/stubserver/wechat/mp/scan") { call ->
        val userId = store.mpScenes.remove(call.param("scene_str").orEmpty()) ?: return@post bad("unknown scene")
        store.accounts.firstOrNull { it.userId == userId }?.wechatMpBound = true
        Reply.ok(message = "bound")
    }
}
