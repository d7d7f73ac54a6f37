/*
 * Stand-in for the backend's account endpoints (network stand-in): sending sign-in codes (the SMS,
 * WeChat official-account and e-mail delivery is a plain stand-in: the code is generated, kept in
 * Store.sentCodes, printed, and listed at GET /stubserver/codes), code and password sign-in,
 * registration by phone or e-mail, password reset, set and change password, nickname and avatar,
 * binding and changing phone or e-mail, sign-out and account deletion. Paths and field names are
 * those of AGBottomApi, AGUserApi and AccountAndSafeApi; accounts and sessions are in-memory.
 */
package com.norbelia.stubserver

import kotlin.random.Random

/** How long a sent code stays valid. */
private const val CODE_TTL_MILLIS = 10 * 60_000L

/**
 * The test environment's fixed sign-in code for api/v2/login (AGLoginTestHelper.TEST_CODE, used by
 * the test direct login); it signs in but gives no VIP.
 */
private const val TEST_ENV_LOGIN_CODE = "1111"

private val PHONE = Regex("\\d{5,15}")
private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

private fun Store.sendCode(target: String, areaCode: String, purpose: String, via: String): SentCode {
    val sent = SentCode(target, areaCode, Random.nextInt(1_000_000).toString().padStart(6, '0'), purpose, System.currentTimeMillis())
    sentCodes += sent
    println("StubServer: $via code for ${if (areaCode.isEmpty()) "" else "+$areaCode "}$target ($purpose): ${sent.code}")
    return sent
}

/** The newest valid code sent to [target] matches [code]: it is used up and the match returned. */
private fun Store.takeCode(target: String, code: String?): SentCode? {
    val now = System.currentTimeMillis()
    val sent = sentCodes.lastOrNull { it.target == target && now - it.sentAtMillis < CODE_TTL_MILLIS }
    if (sent == null || code.isNullOrEmpty() || sent.code != code) return null
    sentCodes.removeAll { it.target == target }
    return sent
}

private fun Store.byPhone(phone: String, areaCode: String?) =
    accounts.firstOrNull { it.phone == phone && (areaCode.isNullOrEmpty() || it.areaCode == areaCode) }

private fun Store.byEmail(email: String) = accounts.firstOrNull { it.email.equals(email, ignoreCase = true) }

private fun Store.register(invite: String?, init: Account.() -> Unit): Account = newAccount().apply {
    init()
    nickname = nickname.ifEmpty { "user" + userId }
    invitedBy = accounts.firstOrNull { invite != null && invite.isNotEmpty() && it.inviteCode == invite && it !== this }?.userId.orEmpty()
}

private fun bad(message: String) = Reply.fail(Reply.BAD_REQUEST, message)
private fun signedOut() = Reply.fail(Reply.TOKEN_INVALID, "token invalid")
private fun tokenOf(store: Store, a: Account) = Reply.ok(mapOf("token" to store.newSession(a)))
private fun badPassword(p: String?) = p == null || p.length < 6

fun Router.accountRoutes(store: Store) {
    // SendVerifyCodeData: the WeChat official account delivers when the account has it bound, the
    // caller prefers it and does not force SMS; else SMS.
    post("/api/v2/sendSms") { call ->
        val phone = call.param("phone").orEmpty()
        val area = call.param("area_code").orEmpty().ifEmpty { "86" }
        if (!PHONE.matches(phone)) return@post bad("invalid phone number")
        val viaWechat = call.param("force_sms") != "1" && call.param("prefer_wechat") == "1" &&
            store.byPhone(phone, area)?.wechatMpBound == true
        val channel = if (viaWechat) "wechat_mp" else "sms"
        store.sendCode(phone, area, call.param("channel").orEmpty(), channel)
        Reply.ok(mapOf("channel" to channel, "isWechatMp" to viaWechat), "code sent by $channel")
    }
    post("/api/v2/wechat/mp/send-code") { call ->
        val phone = call.param("phone").orEmpty()
        val area = call.param("area_code").orEmpty().ifEmpty { "86" }
        if (store.byPhone(phone, area)?.wechatMpBound != true) return@post bad("WeChat official account not bound")
        store.sendCode(phone, area, call.param("channel").orEmpty(), "wechat_mp")
        Reply.ok(mapOf("channel" to "wechat_mp", "isWechatMp" to true), "code sent by wechat_mp")
    }
    post("/api/v2/sendEmailCode") { call ->
        val email = call.param("email").orEmpty()
        if (!EMAIL.matches(email)) return@post bad("invalid e-mail address")
        store.sendCode(email, "", call.param("type").orEmpty(), "e-mail")
        Reply.ok(message = "code sent by e-mail")
    }
    get("/stubserver/codes") { Reply.ok(store.sentCodes.map {
        mapOf("target" to it.target, "area_code" to it.areaCode, "code" to it.code, "purpose" to it.purpose)
    }) }

    // Code sign-in: an unknown phone is registered on the way (V2LoginData).
    post("/api/v2/login") { call ->
        val phone = call.param("phone_number").orEmpty()
        val area = call.param("area_code").orEmpty().ifEmpty { "86" }
        val code = call.param("code")
        if (!PHONE.matches(phone)) return@post bad("invalid phone number")
        if (store.takeCode(phone, code) == null && code != TEST_ENV_LOGIN_CODE) return@post bad("wrong or expired code")
        val account = store.byPhone(phone, area) ?: store.register(call.param("invite_code")) { this.phone = phone; areaCode = area }
        tokenOf(store, account)
    }
    // Password sign-in; phone_number may hold an e-mail address too.
    post("/api/v2/loginByPwd") { call ->
        val id = call.param("phone_number").orEmpty()
        val account = if (id.contains('@')) store.byEmail(id) else store.byPhone(id, call.param("area_code"))
        when {
            account == null || account.password.isEmpty() || account.password != call.param("password") -> bad("wrong account or password")
            else -> tokenOf(store, account)
        }
    }
    post("/api/v2/loginByEmail") { call ->
        val account = store.byEmail(call.param("email").orEmpty())
        if (account == null || account.password.isEmpty() || account.password != call.param("password")) bad("wrong e-mail or password")
        else tokenOf(store, account)
    }
    post("/api/v2/registerByPhone") { call ->
        val phone = call.param("phone").orEmpty()
        val area = call.param("area_code").orEmpty().ifEmpty { "86" }
        when {
            !PHONE.matches(phone) -> bad("invalid phone number")
            badPassword(call.param("password")) -> bad("password too short")
            store.byPhone(phone, area) != null -> bad("phone number already registered")
            store.takeCode(phone, call.param("code")) == null -> bad("wrong or expired code")
            else -> {
                store.register(call.param("invite_code")) { this.phone = phone; areaCode = area; password = call.param("password")!! }
                Reply.ok(message = "registered")
            }
        }
    }
    post("/api/v2/registerByEmail") { call ->
        val email = call.param("email").orEmpty()
        when {
            !EMAIL.matches(email) -> bad("invalid e-mail address")
            badPassword(call.param("password")) -> bad("password too short")
            store.byEmail(email) != null -> bad("e-mail already registered")
            store.takeCode(email, call.param("code")) == null -> bad("wrong or expired code")
            else -> {
                store.register(call.param("invite_code")) { this.email = email; password = call.param("password")!! }
                Reply.ok(message = "registered")
            }
        }
    }
    post("/api/v2/forgetPasswordByEmail") { call ->
        val email = call.param("email").orEmpty()
        val account = store.byEmail(email)
        when {
            account == null -> bad("e-mail not registered")
            badPassword(call.param("password")) -> bad("password too short")
            store.takeCode(email, call.param("code")) == null -> bad("wrong or expired code")
            else -> { account.password = call.param("password")!!; Reply.ok(message = "password reset") }
        }
    }
    // The body carries the code and the new password only: the code tells whose phone it went to.
    post("/api/v2/forgetPassword") { call ->
        val code = call.param("code")
        val now = System.currentTimeMillis()
        val sent = store.sentCodes.lastOrNull { it.code == code && it.areaCode.isNotEmpty() && now - it.sentAtMillis < CODE_TTL_MILLIS }
        val account = sent?.let { store.byPhone(it.target, it.areaCode) }
        when {
            badPassword(call.param("password")) -> bad("password too short")
            sent == null -> bad("wrong or expired code")
            account == null -> bad("phone number not registered")
            else -> { store.takeCode(sent.target, code); account.password = call.param("password")!!; Reply.ok(message = "password reset") }
        }
    }

    // Signed-in account endpoints.
    fun signedIn(call: Call, action: (Account) -> Reply): Reply = store.accountFor(call)?.let(action) ?: signedOut()

    get("/api/v2/logout") { call -> signedIn(call) { store.sessions.remove(call.token); Reply.ok(message = "signed out") } }
    delete("/api/v2/deleteAccount") { call ->
        signedIn(call) { a ->
            store.accounts.remove(a)
            store.sessions.values.removeAll { it == a.userId }
            Reply.ok(message = "account deleted")
        }
    }
    post("/api/v2/setPwd") { call ->
        signedIn(call) { a ->
            if (badPassword(call.param("password"))) bad("password too short")
            else { a.password = call.param("password")!!; Reply.ok(message = "password set") }
        }
    }
    post("/api/v2/changePassword") { call ->
        signedIn(call) { a ->
            if (badPassword(call.param("newPwd"))) bad("password too short")
            else { a.password = call.param("newPwd")!!; Reply.ok(message = "password changed") }
        }
    }
    put("/api/v2/changeNickname") { call ->
        signedIn(call) { a ->
            val name = call.param("nickname").orEmpty().trim()
            if (name.isEmpty()) bad("nickname empty") else { a.nickname = name; Reply.ok(message = "nickname changed") }
        }
    }
    put("/api/v2/changeAvatar") { call ->
        signedIn(call) { a ->
            val key = call.param("key").orEmpty()
            if (key.isEmpty()) bad("avatar key empty") else { a.avatar = key; Reply.ok(message = "avatar changed") }
        }
    }
    get("/api/v2/checkPhoneExist") { call -> Reply.ok(mapOf("exist" to (store.byPhone(call.param("phone").orEmpty(), null) != null))) }

    // Binding or changing the phone or e-mail of the signed-in account, each confirmed by a code.
    fun setPhone(call: Call) = signedIn(call) { a ->
        val phone = call.param("phone").orEmpty()
        val other = store.byPhone(phone, null)
        if (other != null && other !== a) return@signedIn bad("phone number already used by another account")
        val sent = store.takeCode(phone, call.param("code")) ?: return@signedIn bad("wrong or expired code")
        a.phone = phone
        a.areaCode = call.param("area_code") ?: sent.areaCode
        Reply.ok(message = "phone number set")
    }
    fun setEmail(call: Call) = signedIn(call) { a ->
        val email = call.param("email").orEmpty()
        val other = store.byEmail(email)
        when {
            other != null && other !== a -> bad("e-mail already used by another account")
            store.takeCode(email, call.param("code")) == null -> bad("wrong or expired code")
            else -> { a.email = email; Reply.ok(message = "e-mail set") }
        }
    }
    post("/api/v2/bind-phone", ::setPhone)
    put("/api/v2/modifyPhone", ::setPhone)
    post("/api/v2/bind-email", ::setEmail)
    put("/api/v2/modifyEmail", ::setEmail)
}
