/*
 * Stand-in for the backend's database (network stand-in): the in-memory state that the endpoints
 * read and change. Apps (their remote settings, which are the AdminParams the app reads) come from
 * stubserver/apps.json, quake records from stubserver/quakes.json or a given file; accounts,
 * sessions, sent codes, trial use and uploaded logs start empty and live as long as the server.
 * Billing is a stand-in that answers unpaid: no account is VIP and no trial is left unless test
 * code changes this state (markOrderPaid, Account.vipLevel, trialTotal, oneDayVipOffered,
 * Account.mpFreeUnlocks). The state of each group of routes is kept here too: pay orders and
 * points history (VipRoutes, PointsRoutes), goods, goods orders, addresses and withdrawals
 * (PointsRoutes), feedback, files and scan sessions (AccountExtraRoutes), AI sessions
 * (AiToolRoutes).
 */
package com.norbelia.stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

class Account(
    val userId: String,
    var phone: String = "",
    var areaCode: String = "86",
    var email: String = "",
    var password: String = "",
    var nickname: String = "",
    var avatar: String = "",
    val inviteCode: String = "",
    var invitedBy: String = "",
    var vipLevel: Int = 0,
    var wechatMpBound: Boolean = false,
    /** When an app VIP of level 1-3 ends (epoch ms); level 4 is permanent. */
    var vipExpiryMillis: Long = 0,
    /** Omni (all apps) VIP: level 11-14 (14 permanent) and its end. */
    var omniVipLevel: Int = 0,
    var omniVipExpiryMillis: Long = 0,
    /** The points balance; never below zero. */
    var points: Long = 0,
    var wechatOpenid: String = "",
    var wechatNickname: String = "",
    var qqOpenid: String = "",
    var realName: String = "",
    var idCard: String = "",
    var realNameVerifiedAt: String = "",
    var realNameTries: Int = 0,
    /** Free unlocks granted for following the WeChat official account: none unless test code sets them. */
    var mpFreeUnlocks: Int = 0,
) {
    val isVip: Boolean get() = vipLevel == 4 || (vipLevel > 0 && vipExpiryMillis > System.currentTimeMillis())
    val isOmniVip: Boolean get() = omniVipLevel == 14 || (omniVipLevel > 0 && omniVipExpiryMillis > System.currentTimeMillis())
}

/**
 * A pay order (VIP or points) as the billing stand-in keeps it: created unpaid; only test code
 * marks it paid (Store.markOrderPaid), which then grants what was bought.
 */
class PayOrder(val outTradeNo: String, val userId: String, val kind: String, val level: Int, val points: Long,
               val money: Double, val method: String, val subject: String, var paid: Boolean = false)

/** One line of an account's points history (IntegralHistory: operation 1 = earned, 2 = spent). */
class PointsEntry(val userId: String, val subject: String, val operation: Int, val fraction: Long, val total: Long, val time: String)

/**
 * A verification code the stand-in generated in place of an SMS, WeChat or e-mail message (target is
 * a phone number or an e-mail address; areaCode is empty for e-mail); a run or test reads it from
 * Store.sentCodes, from the server's output or from GET /stubserver/codes.
 */
class SentCode(val target: String, val areaCode: String, val code: String, val purpose: String, val sentAtMillis: Long)

class Store(appsJson: String) {
    /** Each app's AdminParams object (its remote settings), looked up by app_key or package_name. */
    val apps: MutableList<JsonObject> = JsonParser.parseString(appsJson).asJsonArray.map { it.asJsonObject }.toMutableList()

    val accounts = mutableListOf<Account>()
    val sessions = mutableMapOf<String, String>()          // token -> userId
    val sentCodes = mutableListOf<SentCode>()
    val logs = mutableListOf<JsonElement>()

    /** The quake records the feeds are built from (QuakeFeeds.kt describes one); see loadQuakes. */
    var quakes: List<JsonObject> = emptyList()

    /** Replaces the quake records with those of a JSON array in the quakes.json format. */
    fun loadQuakes(json: String) {
        quakes = JsonParser.parseString(json).asJsonArray.map { it.asJsonObject }
    }

    /** Trial uses granted per app key; 0 (none) unless test code sets it. */
    val trialTotal = mutableMapOf<String, Int>()
    /** Trial uses spent, per app key and user id (or "guest"). */
    val trialUsed = mutableMapOf<String, Int>()

    /**
     * The app a request speaks for: by app_key, else package_name (query, form or the identity headers
     * the app sends), else the first app in apps.json when the request names none; null when it names
     * an app that is not there.
     */
    fun appFor(call: Call): JsonObject? {
        val key = (call.param("app_key") ?: call.header("App-Key"))?.takeIf { it.isNotBlank() }
        val pkg = (call.param("package_name") ?: call.header("Package-Name"))?.takeIf { it.isNotBlank() }
        return if (key == null && pkg == null) apps.first() else findApp(key, pkg)
    }

    fun findApp(appKey: String?, packageName: String?): JsonObject? = apps.firstOrNull {
        (appKey != null && it.str("app_key") == appKey) || (packageName != null && it.str("package_name") == packageName)
    }

    fun accountFor(call: Call): Account? = call.token?.let { sessions[it] }?.let { id -> accounts.firstOrNull { it.userId == id } }

    fun newSession(account: Account): String = UUID.randomUUID().toString().replace("-", "").also { sessions[it] = account.userId }

    val payOrders = mutableListOf<PayOrder>()
    val pointsHistory = mutableListOf<PointsEntry>()
    /** Whether a one-day trial VIP is offered at all; none unless test code sets it. */
    var oneDayVipOffered = false
    val oneDayVipClaimed = mutableSetOf<String>()
    val goodsState = GoodsState()
    val extra = ExtraState()
    val ai = AiState()
    /** WeChat official-account bind QR scenes: scene_str -> userId. */
    val mpScenes = mutableMapOf<String, String>()

    /** Adds (or, with a negative delta, takes) points and records the change; false when it would go below zero. */
    fun changePoints(a: Account, delta: Long, subject: String): Boolean {
        if (a.points + delta < 0) return false
        a.points += delta
        pointsHistory += PointsEntry(a.userId, subject, if (delta >= 0) 1 else 2, kotlin.math.abs(delta), a.points, now())
        return true
    }

    /**
     * For test code only (no endpoint reaches it): marks a pay order paid and grants what it bought,
     * as the payment provider's notice would. Returns false for an unknown or already paid order.
     */
    fun markOrderPaid(outTradeNo: String): Boolean {
        val order = payOrders.firstOrNull { it.outTradeNo == outTradeNo && !it.paid } ?: return false
        val account = accounts.firstOrNull { it.userId == order.userId } ?: return false
        order.paid = true
        if (order.kind == "vip") grantVip(account, order.level) else changePoints(account, order.points, order.subject)
        return true
    }

    private var nextUserId = 100001

    /** A new account; ids are never reused, so a deleted account's id stays unused. */
    fun newAccount(): Account = Account(userId = (nextUserId++).toString(),
        inviteCode = UUID.randomUUID().toString().take(6).uppercase()).also { accounts += it }
}

/** Local time as the backend writes it, yyyy-MM-dd HH:mm:ss. */
fun now(): String = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).format(java.util.Date())

fun JsonObject.str(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
