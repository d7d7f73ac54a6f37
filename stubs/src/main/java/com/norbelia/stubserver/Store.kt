/*
 * Stand-in for the backend's database (network stand-in): the in-memory state that the endpoints
 * read and change. Apps (their remote settings, which are the AdminParams the app reads) come from
 * stubserver/apps.json, quake records from stubserver/quakes.json or a given file; accounts,
 * sessions, sent codes, trial use and uploaded logs start empty and live as long as the server.
 * Billing is a stand-in that answers unpaid: no account is VIP and no trial is left unless test
 * code changes this state (Account.vipLevel, trialTotal).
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
)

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

    fun newAccount(): Account = Account(userId = (100001 + accounts.size).toString(),
        inviteCode = UUID.randomUUID().toString().take(6).uppercase()).also { accounts += it }
}

fun JsonObject.str(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
