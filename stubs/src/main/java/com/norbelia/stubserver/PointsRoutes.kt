/*
 * Stand-in for the backend's points endpoints (network stand-in): balance, history, adding and
 * spending points (never below zero), buying points (an unpaid order: billing is a stand-in),
 * withdrawal (bind an Alipay account, request, history), the gift shop (goods from
 * stubserver/goods.json, ordered with points), delivery addresses (one default), goods orders,
 * logistics, invites and promotions (stubserver/promotions.json). Paths and fields are those of
 * AGIntegralApi, AGWithdrawApi, AGGoodsApi, AGReceiptApi, AGExpressApi, AGInviteApi and
 * AGJutuikeApi (IntegralTotal, IntegralHistory, WithDrawCheck, WithdrawHistory, Goods, GoodsList,
 * GoodsOrder, Receipt, Express, InviteInfoData, InviteBindResult, Jutuike*). Goods orders wait for
 * shipping, which only test code does (Store.shipGoodsOrder), as the merchant would.
 */
package com.norbelia.stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlin.math.ceil

/** Points a new user and the inviter each get when an invite code is bound. */
private const val INVITE_REWARD = 1000L

/** The withdrawal method (Alipay): money limits and fee, as WithDrawMethod; points = money x 1000 / fee, as the app shows it. */
private val WITHDRAW_METHOD = linkedMapOf("id" to 1, "min_amount" to 1.0f, "max_amount" to 100.0f, "withdrawal_fee" to 0.5f, "tips" to "")

class Address(val id: Long, val userId: String, var name: String, var phone: String, var area: String, var address: String, var check: Int)

class GoodsOrderRecord(val id: Long, val userId: String, val outTradeNo: String, val goodsId: Long, val subGoodsId: Long, val name: String,
                       val subName: String, val count: Int, val integral: Long, val iconKey: String, val createdTime: String,
                       var receiptName: String, var receiptPhone: String, var receiptArea: String, var receiptAddress: String,
                       var status: Int = 1, var courier: String = "", var courierCode: String = "", var tracking: String = "",
                       var shippedAtMillis: Long = 0)

class WithdrawRecord(val id: Long, val userId: String, val amount: Double, val points: Long, val account: String, val time: String, var status: Int = 0)

/** Goods, addresses, goods orders, withdrawal accounts and requests, invite links and promotions. */
class GoodsState {
    val goods: List<JsonObject> = JsonParser.parseString(resourceText("goods.json")).asJsonArray.map { it.asJsonObject }
    val promotions: JsonObject = JsonParser.parseString(resourceText("promotions.json")).asJsonObject
    val addresses = mutableListOf<Address>()
    val orders = mutableListOf<GoodsOrderRecord>()
    val withdrawAccounts = mutableMapOf<String, Map<String, Any>>()   // userId -> {id, account, name}
    val withdrawals = mutableListOf<WithdrawRecord>()
    var nextId = 1L
}

/** A text file of the stand-in's data folder (stubserver/). */
fun resourceText(name: String): String =
    Store::class.java.getResourceAsStream("/stubserver/$name")!!.use { it.readBytes().toString(Charsets.UTF_8) }

/**
 * For test code only: ships a goods order (courier and tracking number), as the merchant would;
 * its logistics then read in transit. Returns false for an unknown order or one not awaiting shipment.
 */
fun Store.shipGoodsOrder(orderId: Long, courier: String = "Stand-in Express", courierCode: String = "STUB"): Boolean {
    val order = goodsState.orders.firstOrNull { it.id == orderId && it.status == 1 } ?: return false
    order.status = 2; order.courier = courier; order.courierCode = courierCode
    order.tracking = "SX" + order.outTradeNo.takeLast(10).uppercase(); order.shippedAtMillis = System.currentTimeMillis()
    return true
}

/** One page (1-based) of [items]: the items and whether more follow. */
private fun <T> page(items: List<T>, page: Int?, size: Int?): Pair<List<T>, Boolean> {
    val n = (size ?: 20).coerceIn(1, 100)
    val from = ((page ?: 1).coerceAtLeast(1) - 1) * n
    return items.drop(from).take(n) to (items.size > from + n)
}

private fun goodsSummary(g: JsonObject) = linkedMapOf(
    "id" to g.get("id").asLong, "name" to g.str("name"), "publicity_map" to g.str("publicity_map"),
    "lowest_price" to g.getAsJsonArray("sub").minOf { it.asJsonObject.get("integral").asLong }.toDouble(),
    "desc" to g.str("desc"),
)

private fun orderJson(o: GoodsOrderRecord) = linkedMapOf(
    "id" to o.id, "status" to o.status, "out_trade_no" to o.outTradeNo, "name" to o.name, "sub_name" to o.subName,
    "goods_id" to o.goodsId, "sub_goods_id" to o.subGoodsId, "count" to o.count, "deal_integral" to o.integral,
    "goods_icon_key" to o.iconKey, "created_time" to o.createdTime,
    "receipt_name" to o.receiptName, "receipt_phone" to o.receiptPhone, "receipt_area" to o.receiptArea, "receipt_address" to o.receiptAddress,
    "courier_company" to o.courier, "courier_company_code" to o.courierCode, "tracking_number" to o.tracking,
)

private fun receiptJson(r: Address) = linkedMapOf("id" to r.id, "name" to r.name, "phone" to r.phone,
    "province_city_district" to r.area, "address" to r.address, "check" to r.check)

fun Router.pointsRoutes(store: Store) {
    fun signedIn(call: Call, action: (Account) -> Reply): Reply =
        store.accountFor(call)?.let(action) ?: Reply.fail(Reply.TOKEN_INVALID, "token invalid")
    fun bad(message: String) = Reply.fail(Reply.BAD_REQUEST, message)
    val state = store.goodsState

    // Points: balance, history (newest first), add, spend, buy (unpaid order; money = points / 1000).
    get("/api/v2/integral/getInfo") { call -> signedIn(call) { a -> Reply.ok(mapOf("total_fraction" to a.points)) } }
    get("/api/v2/integral/historyList") { call ->
        signedIn(call) { a ->
            val mine = store.pointsHistory.filter { it.userId == a.userId }.asReversed()
            Reply.ok(page(mine, call.param("page")?.toIntOrNull(), call.param("size")?.toIntOrNull()).first.map {
                linkedMapOf("subject" to it.subject, "operation" to it.operation, "fraction" to it.fraction,
                    "total_fraction" to it.total, "created_time" to it.time)
            })
        }
    }
    post("/api/v2/integral/addIntegral") { call ->
        signedIn(call) { a ->
            val n = call.param("fraction")?.toLongOrNull() ?: 0
            if (n <= 0) bad("fraction must be positive")
            else { store.changePoints(a, n, call.param("subject").orEmpty()); Reply.ok(message = "points added") }
        }
    }
    post("/api/v2/integral/reduceIntegral") { call ->
        signedIn(call) { a ->
            val n = call.param("fraction")?.toLongOrNull() ?: 0
            when {
                n <= 0 -> bad("fraction must be positive")
                !store.changePoints(a, -n, call.param("subject").orEmpty()) -> bad("insufficient points: $n needed, ${a.points} available")
                else -> Reply.ok(message = "points deducted")
            }
        }
    }
    post("/api/v2/integral/createOrder") { call ->
        signedIn(call) { a ->
            val points = call.param("integral")?.toLongOrNull() ?: 0
            val money = call.param("money")?.toDoubleOrNull()
            when {
                points <= 0 -> bad("integral must be positive")
                money == null || kotlin.math.abs(money - points / 1000.0) > 0.001 -> bad("price mismatch: $points points cost ${points / 1000.0}")
                call.param("method").isNullOrEmpty() -> bad("pay method missing")
                else -> Reply.ok(payParams(store.newPayOrder(a, "integral", 0, points, call)))
            }
        }
    }

    // Withdrawal to an Alipay account: bind (name + account), request (money; its points are taken), history.
    get("/api/v2/withdraw/check") { call ->
        signedIn(call) { a -> Reply.ok(linkedMapOf("accounts" to state.withdrawAccounts[a.userId], "methods" to listOf(WITHDRAW_METHOD))) }
    }
    post("/api/v2/withdraw/bindV2") { call ->
        signedIn(call) { a ->
            val account = call.param("account").orEmpty().trim()
            val name = call.param("name").orEmpty().trim()
            when {
                a.phone.isEmpty() -> bad("bind a phone number first")
                account.isEmpty() || name.isEmpty() -> bad("account and name required")
                call.param("withdraw_method_id")?.toDoubleOrNull()?.toInt() != WITHDRAW_METHOD["id"] -> bad("unknown withdrawal method")
                else -> {
                    state.withdrawAccounts[a.userId] = linkedMapOf("id" to state.nextId++, "account" to account, "name" to name)
                    Reply.ok(message = "account bound")
                }
            }
        }
    }
    post("/api/v2/withdraw/withdrawV2") { call ->
        signedIn(call) { a ->
            val bound = state.withdrawAccounts[a.userId]
            val amount = call.param("amount")?.toDoubleOrNull() ?: 0.0
            val points = ceil(amount * 1000 / (1 - WITHDRAW_METHOD["withdrawal_fee"] as Float)).toLong()
            when {
                bound == null -> bad("bind a withdrawal account first")
                call.param("withdraw_account_id")?.toDoubleOrNull()?.toLong() != bound["id"] -> bad("unknown withdrawal account")
                amount < (WITHDRAW_METHOD["min_amount"] as Float) || amount > (WITHDRAW_METHOD["max_amount"] as Float) ->
                    bad("amount must be between ${WITHDRAW_METHOD["min_amount"]} and ${WITHDRAW_METHOD["max_amount"]}")
                !store.changePoints(a, -points, "withdraw $amount") -> bad("insufficient points: $points needed, ${a.points} available")
                else -> {
                    state.withdrawals += WithdrawRecord(state.nextId++, a.userId, amount, points, bound["account"].toString(), now())
                    Reply.ok(message = "withdrawal requested")
                }
            }
        }
    }
    get("/api/v2/withdraw/listV2") { call ->
        signedIn(call) { a ->
            val (items, more) = page(state.withdrawals.filter { it.userId == a.userId }.asReversed(), call.param("page")?.toIntOrNull(), 20)
            Reply.ok(linkedMapOf("list" to items.map {
                linkedMapOf("id" to it.id, "amount" to it.amount, "integral" to it.points, "account" to it.account,
                    "status" to it.status, "created_time" to it.time)
            }, "has_more" to if (more) 1 else 0))
        }
    }

    // Gift shop: goods list and detail; an order is paid with points and waits for shipping.
    post("/api/v2/goods/getAll2") { call ->
        Reply.ok(page(state.goods, call.param("page")?.toIntOrNull(), call.param("size")?.toIntOrNull()).first.map(::goodsSummary))
    }
    get("/api/v2/goods/queryAppInfo") { call ->
        val g = state.goods.firstOrNull { it.get("id").asLong == call.param("id")?.toLongOrNull() } ?: return@get bad("no such goods")
        Reply.ok(linkedMapOf("main" to goodsSummary(g), "sub" to g.getAsJsonArray("sub").map { it.asJsonObject }))
    }
    post("/api/v2/goods/order/commitAppV2") { call ->
        signedIn(call) { a ->
            val g = state.goods.firstOrNull { it.get("id").asLong == call.param("goods_id")?.toLongOrNull() } ?: return@signedIn bad("no such goods")
            val sub = g.getAsJsonArray("sub").map { it.asJsonObject }.firstOrNull { it.get("id").asLong == call.param("sub_goods_id")?.toLongOrNull() }
                ?: return@signedIn bad("no such goods option")
            val count = call.param("count")?.toIntOrNull() ?: 0
            val sold = state.orders.filter { it.subGoodsId == sub.get("id").asLong }.sumOf { it.count }
            val cost = sub.get("integral").asLong * count
            when {
                count <= 0 -> bad("count must be positive")
                sold + count > sub.get("stock").asInt -> bad("out of stock")
                call.param("receipt_name").isNullOrBlank() || call.param("receipt_address").isNullOrBlank() -> bad("delivery address required")
                !store.changePoints(a, -cost, "gift: " + g.str("name")) -> bad("insufficient points: $cost needed, ${a.points} available")
                else -> {
                    state.orders += GoodsOrderRecord(state.nextId++, a.userId, call.param("out_trade_no").orEmpty().ifEmpty { "G" + System.nanoTime() },
                        g.get("id").asLong, sub.get("id").asLong, g.str("name"), sub.str("name"), count, cost,
                        call.param("goods_icon_key").orEmpty(), now(), call.param("receipt_name")!!, call.param("receipt_phone").orEmpty(),
                        call.param("receipt_area").orEmpty(), call.param("receipt_address")!!)
                    Reply.ok(message = "order placed")
                }
            }
        }
    }
    // Orders by status (0 or none = all; 1 awaiting shipment, 2 shipped, 3 received), newest first.
    post("/api/v2/goods/order/getAllAppV2") { call ->
        signedIn(call) { a ->
            val status = call.param("status")?.toDoubleOrNull()?.toInt() ?: 0
            val mine = state.orders.filter { it.userId == a.userId && (status == 0 || it.status == status) }.asReversed()
            Reply.ok(page(mine, call.param("page")?.toDoubleOrNull()?.toInt(), call.param("size")?.toDoubleOrNull()?.toInt()).first.map(::orderJson))
        }
    }
    post("/api/v2/goods/order/confirmOrder") { call ->
        signedIn(call) { a ->
            val o = state.orders.firstOrNull { it.userId == a.userId && it.id == call.param("id")?.toLongOrNull() } ?: return@signedIn bad("no such order")
            if (o.status != 2) bad("order not shipped") else { o.status = 3; Reply.ok(message = "receipt confirmed") }
        }
    }
    put("/api/v2/goods/order/commitAppReceipt") { call ->
        signedIn(call) { a ->
            val o = state.orders.firstOrNull { it.userId == a.userId && it.id == call.param("id")?.toLongOrNull() } ?: return@signedIn bad("no such order")
            if (o.status != 1) return@signedIn bad("order already shipped")
            o.receiptName = call.param("receipt_name").orEmpty(); o.receiptPhone = call.param("receipt_phone").orEmpty()
            o.receiptArea = call.param("receipt_area").orEmpty(); o.receiptAddress = call.param("receipt_address").orEmpty()
            Reply.ok(message = "address changed")
        }
    }
    // Logistics of a shipped order, found by its tracking number: traces by the time since shipping;
    // returnCode 500 (as ExpressActivity reads it) when there are none.
    get("/api/v2/express/getExpress") { call ->
        val o = state.orders.firstOrNull { it.tracking.isNotEmpty() && it.tracking == call.param("logistic_code") }
            ?: return@get Reply.ok(linkedMapOf("returnCode" to 500,
                "message" to if (call.param("logistic_code").isNullOrEmpty()) "not shipped yet" else "no traces for this number",
                "data" to emptyList<Any>()))
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT)
        val steps = listOf(0L to "Picked up by ${o.courier}", 6L to "Left the sorting centre", 24L to "Arrived in ${o.receiptArea}",
            30L to "Out for delivery to ${o.receiptAddress}", 36L to "Delivered")
        val hours = (System.currentTimeMillis() - o.shippedAtMillis) / 3600_000L
        val traces = steps.filter { it.first <= hours || it.first == 0L }
            .map { linkedMapOf("time" to fmt.format(java.util.Date(o.shippedAtMillis + it.first * 3600_000L)), "context" to it.second) }
        Reply.ok(linkedMapOf("returnCode" to 200, "message" to "", "data" to traces.asReversed()))
    }

    // Delivery addresses: one default (check = 1); the first is default, and deleting it makes the next one default.
    fun mine(a: Account) = state.addresses.filter { it.userId == a.userId }
    get("/api/v2/goods/receipt/getAllAppV2") { call ->
        signedIn(call) { a -> Reply.ok(page(mine(a), call.param("page")?.toIntOrNull(), call.param("size")?.toIntOrNull()).first.map(::receiptJson)) }
    }
    get("/api/v2/goods/receipt/defaultV2") { call ->
        signedIn(call) { a -> mine(a).firstOrNull { it.check == 1 }?.let { Reply.ok(receiptJson(it)) } ?: bad("no default address") }
    }
    post("/api/v2/goods/receipt/addOrUpdate") { call ->
        signedIn(call) { a ->
            val name = call.param("name").orEmpty().trim(); val phone = call.param("phone").orEmpty().trim()
            val address = call.param("address").orEmpty().trim(); val area = call.param("province_city_district").orEmpty().trim()
            if (name.isEmpty() || phone.isEmpty() || address.isEmpty() || area.isEmpty()) return@signedIn bad("name, phone, area and address required")
            val id = call.param("id")?.toLongOrNull() ?: 0   // 0 or less (the app sends -1): a new address
            val r = if (id <= 0L) Address(state.nextId++, a.userId, name, phone, area, address, 0).also { state.addresses += it }
                else mine(a).firstOrNull { it.id == id }?.apply { this.name = name; this.phone = phone; this.area = area; this.address = address }
                    ?: return@signedIn bad("no such address")
            if (call.param("check") == "1" || mine(a).none { it.check == 1 }) { mine(a).forEach { it.check = 0 }; r.check = 1 }
            Reply.ok(receiptJson(r))
        }
    }
    delete("/api/v2/goods/address/delete") { call ->
        signedIn(call) { a ->
            val r = mine(a).firstOrNull { it.id == call.param("id")?.toLongOrNull() } ?: return@signedIn bad("no such address")
            state.addresses.remove(r)
            if (r.check == 1) mine(a).firstOrNull()?.check = 1
            Reply.ok(message = "address deleted")
        }
    }

    // Invites: the user's code and link, whom they invited, and binding an inviter's code (both get INVITE_REWARD points once).
    get("/api/v2/invite/info") { call ->
        signedIn(call) { a ->
            val invited = store.accounts.filter { it.invitedBy == a.userId }
            Reply.ok(linkedMapOf("invite_code" to a.inviteCode, "invite_link" to "${baseOf(call)}/invite?code=${a.inviteCode}",
                "invite_count" to invited.size, "reward_per_invite" to INVITE_REWARD, "total_reward" to invited.size * INVITE_REWARD,
                "inviter_bound" to a.invitedBy.isNotEmpty(),
                "records" to invited.map { linkedMapOf("user_id" to it.userId, "nickname" to it.nickname, "reward" to INVITE_REWARD) }))
        }
    }
    post("/api/v2/invite/bind") { call ->
        signedIn(call) { a ->
            val code = call.param("invite_code").orEmpty().trim()
            val inviter = store.accounts.firstOrNull { it.inviteCode.equals(code, ignoreCase = true) }
            when {
                a.invitedBy.isNotEmpty() -> bad("an invite code is already bound")
                inviter == null -> bad("no such invite code")
                inviter === a -> bad("you cannot bind your own invite code")
                else -> {
                    a.invitedBy = inviter.userId
                    store.changePoints(inviter, INVITE_REWARD, "invite reward: ${a.userId}")
                    store.changePoints(a, INVITE_REWARD, "invite code bound")
                    Reply.ok(mapOf("reward" to INVITE_REWARD))
                }
            }
        }
    }

    // Promotions (Jutuike): entries, their activities, and a link for one (some need a bound phone).
    get("/api/v2/jutuike/entries") { Reply.ok(state.promotions.getAsJsonArray("entries")) }
    get("/api/v2/jutuike/activities") { call ->
        val code = call.param("entry_code").orEmpty()
        val entry = state.promotions.getAsJsonArray("entries").map { it.asJsonObject }.firstOrNull { it.str("code") == code }
            ?: return@get bad("no such entry")
        Reply.ok(linkedMapOf("entry" to entry,
            "list" to state.promotions.getAsJsonArray("activities").map { it.asJsonObject }.filter { it.str("entry") == code }))
    }
    post("/api/v2/jutuike/link") { call ->
        val act = state.promotions.getAsJsonArray("activities").map { it.asJsonObject }
            .firstOrNull { it.get("act_id").asInt == call.param("act_id")?.toIntOrNull() } ?: return@post bad("no such activity")
        if (act.get("bind_phone").asBoolean && call.param("mobile").isNullOrEmpty()) return@post bad("this activity needs a bound phone number")
        val url = "${baseOf(call)}/stubserver/promotions/${act.get("act_id").asInt}?sid=${call.param("sid").orEmpty()}"
        Reply.ok(linkedMapOf("h5" to url, "long_h5" to url, "we_app_id" to "", "original_id" to "", "we_page_path" to "", "we_app_info" to null))
    }
    get("/stubserver/promotions/{id}") { call ->
        val act = state.promotions.getAsJsonArray("activities").map { it.asJsonObject }
            .firstOrNull { it.get("act_id").asInt == call.param("id")?.toIntOrNull() } ?: return@get bad("no such activity")
        Reply.bytes("<html><body><h1>${act.str("act_name")}</h1><p>${act.str("desc")}</p></body></html>".toByteArray(), "text/html; charset=utf-8")
    }
}

/** Scheme, host and port the request came to, for URLs the answer hands back. */
fun baseOf(call: Call) = "http://" + (call.header("Host") ?: "127.0.0.1:" + call.exchange.localAddress.port)
