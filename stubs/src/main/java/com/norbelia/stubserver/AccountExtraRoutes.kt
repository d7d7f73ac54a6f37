/*
 * Stand-in for the backend's feedback, file, real-name, third-party sign-in, scan-login and
 * contact endpoints (network stand-in): feedback with its conversation kept in memory; file upload
 * (multipart; the bytes kept in memory and served back by GET /files/{key}) and delete; real-name
 * verification with the ID-card checksum rule that AGIdCardValidator applies (no identity
 * service is asked); WeChat/QQ sign-in and binding, where the stand-in trusts the code or openid
 * that the host app (WeChat, QQ) handed to the app; QR scan sessions for signing in from another
 * device and by WeChat; the contact QQ/WeChat from the app's settings. The WeChat app's part in
 * its scan login is played by a run or test through POST /stubserver/wechat/scan/authorize.
 * Paths and fields are those of AGFeedBackApi, AGDomainApi, AGFileApi, AGFileViewModel,
 * AGRealNameApi, AGWechatApi, AGBottomApi and AGContactApi.
 */
package com.norbelia.stubserver

import java.net.URLConnection
import java.net.URLEncoder
import java.util.Calendar
import java.util.UUID

private const val SCAN_TTL_MILLIS = 5 * 60_000L
private const val MAX_REAL_NAME_TRIES = 5
private const val MAX_FEEDBACK_CHARS = 1000

class Feedback(val id: Int, val userId: String, val category: String, val content: String, val contact: String,
               val files: List<Map<String, Any>>, val createdMillis: Long, var status: Int = 0)

class FeedbackMessage(val feedbackId: Int, val userId: String, val message: String, val isAdmin: Boolean)

/** A QR sign-in session: one device shows it, a signed-in device (or WeChat) scans and confirms it. */
class ScanSession(val id: String, val clientType: String, val appName: String, val clientIp: String, val createdMillis: Long,
                  var status: String = "pending", var userId: String = "", var token: String = "",
                  var openid: String = "", var nickname: String = "", var verifyCode: String = "")

class ExtraState {
    val feedback = mutableListOf<Feedback>()
    val messages = mutableListOf<FeedbackMessage>()
    val scans = mutableMapOf<String, ScanSession>()
    /** Uploaded files by key. */
    val files = mutableMapOf<String, ByteArray>()
    var nextFeedbackId = 1
}

/**
 * For test code: the backend's staff answer a feedback (an admin message); the feedback then waits
 * for the user's reply (status 20; the app knows 0 new, 10 in process, 20 waiting reply, 30 solved).
 */
fun Store.replyToFeedback(feedbackId: Int, message: String): Boolean {
    val f = extra.feedback.firstOrNull { it.id == feedbackId } ?: return false
    extra.messages += FeedbackMessage(feedbackId, "", message, isAdmin = true)
    f.status = 20
    return true
}

/** The ID-card rule of AGIdCardValidator.isValidIdCard: 18 characters, province, weighted checksum, a real past birth date. */
fun isValidIdCard(raw: String): Boolean {
    val id = raw.trim().uppercase()
    if (id.length != 18 || !id.take(17).all { it in '0'..'9' } || id.take(2) !in PROVINCES) return false
    val sum = (0 until 17).sumOf { (id[it] - '0') * WEIGHTS[it] }
    if (id[17] != "10X98765432"[sum % 11]) return false
    val (y, m, d) = Triple(id.substring(6, 10).toInt(), id.substring(10, 12).toInt(), id.substring(12, 14).toInt())
    val now = Calendar.getInstance()
    val birth = Calendar.getInstance().apply { isLenient = false; clear(); set(y, m - 1, d) }
    return y in 1900..now.get(Calendar.YEAR) && runCatching { birth.timeInMillis }.isSuccess && !birth.after(now) &&
        now.get(Calendar.YEAR) - y <= 130
}

private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
private val PROVINCES = ("11 12 13 14 15 21 22 23 31 32 33 34 35 36 37 41 42 43 44 45 46 50 51 52 53 54 " +
    "61 62 63 64 65 71 81 82").split(' ').toSet()

/** AGIdCardValidator.isValidRealName: 2-20 Han characters, with single middle dots (·) inside. */
private fun isValidRealName(name: String): Boolean {
    val cps = name.trim().codePoints().toArray()
    if (cps.size !in 2..20 || cps.first() == '·'.code || cps.last() == '·'.code) return false
    return cps.withIndex().all { (i, cp) ->
        if (cp == '·'.code) cps[i - 1] != '·'.code else Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN
    }
}

/** The parts of a multipart/form-data body: name -> (filename or null, bytes). */
private fun multipart(call: Call): Map<String, Pair<String?, ByteArray>> {
    val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"') ?: return emptyMap()
    if (boundary.isEmpty()) return emptyMap()
    val text = String(call.raw, Charsets.ISO_8859_1)   // one char per byte, so the bytes come back intact
    return text.split("--$boundary").mapNotNull { part ->
        val split = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val headers = part.substring(0, split)
        val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null
        val filename = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
        name to (filename to part.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }.toMap()
}

private fun feedbackJson(f: Feedback) = linkedMapOf("id" to f.id, "category" to f.category, "content" to f.content,
    "contact" to f.contact, "status" to f.status, "freeVip" to 0, "createTime" to f.createdMillis / 1000,
    "feedBackFiles" to f.files.map { linkedMapOf("qiniuKey" to it["key"], "isVideo" to if (it["isVideo"] == true) 1 else 0) })

fun Router.accountExtraRoutes(store: Store) {
    fun signedIn(call: Call, action: (Account) -> Reply): Reply =
        store.accountFor(call)?.let(action) ?: Reply.fail(Reply.TOKEN_INVALID, "token invalid")
    fun bad(message: String) = Reply.fail(Reply.BAD_REQUEST, message)
    val state = store.extra
    fun pageOf(items: List<Any>, call: Call): Map<String, Any> {
        val p = (call.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        return linkedMapOf("list" to items.drop((p - 1) * 20).take(20), "has_more" to if (items.size > p * 20) 1 else 0)
    }

    // Feedback: submit (text up to 1000 characters, uploaded files by key), list, conversation, reply, delete.
    post("/api/v2/feedback") { call ->
        signedIn(call) { a ->
            val content = call.param("content").orEmpty().trim()
            val files = (call.body?.asJsonObject?.getAsJsonArray("files") ?: com.google.gson.JsonArray()).map { f ->
                val o = f.asJsonObject
                mapOf<String, Any>("key" to o.str("key"), "isVideo" to (o.get("isVideo")?.asBoolean == true))
            }
            when {
                content.isEmpty() -> bad("feedback empty")
                content.length > MAX_FEEDBACK_CHARS -> bad("feedback longer than $MAX_FEEDBACK_CHARS characters")
                files.size > 5 -> bad("at most 5 files")
                else -> {
                    state.feedback += Feedback(state.nextFeedbackId++, a.userId, call.param("category").orEmpty(), content,
                        call.param("contact").orEmpty(), files, System.currentTimeMillis())
                    Reply.ok(message = "feedback received")
                }
            }
        }
    }
    get("/api/v2/feedback/list") { call ->
        signedIn(call) { a -> Reply.ok(pageOf(state.feedback.filter { it.userId == a.userId }.asReversed().map(::feedbackJson), call)) }
    }
    get("/api/v2/feedback/conversations/{feedbackId}") { call ->
        signedIn(call) { a ->
            val f = state.feedback.firstOrNull { it.id == call.param("feedbackId")?.toIntOrNull() && it.userId == a.userId }
                ?: return@signedIn bad("no such feedback")
            Reply.ok(pageOf(state.messages.filter { it.feedbackId == f.id }.map {
                linkedMapOf("message" to it.message, "avatar" to if (it.isAdmin) "" else a.avatar, "isAdmin" to if (it.isAdmin) 1 else 0)
            }, call))
        }
    }
    post("/api/v2/feedback/conversations") { call ->
        signedIn(call) { a ->
            val f = state.feedback.firstOrNull { it.id == call.param("feedback_id")?.toDoubleOrNull()?.toInt() && it.userId == a.userId }
                ?: return@signedIn bad("no such feedback")
            val text = call.param("content").orEmpty().trim()
            if (text.isEmpty()) bad("message empty") else { state.messages += FeedbackMessage(f.id, a.userId, text, false); Reply.ok(message = "sent") }
        }
    }
    delete("/api/v2/feedback/{id}") { call ->
        signedIn(call) { a ->
            val f = state.feedback.firstOrNull { it.id == call.param("id")?.toIntOrNull() && it.userId == a.userId } ?: return@signedIn bad("no such feedback")
            state.feedback.remove(f); state.messages.removeAll { it.feedbackId == f.id }
            Reply.ok(message = "feedback deleted")
        }
    }

    // Files: the upload and "others" hosts are this server; an upload answers the file's URL (data.path),
    // which the app keeps as the key, shows, and hands back to delete.
    get("/api/v2/open/file/domains") { call -> Reply.ok(linkedMapOf("uploads" to baseOf(call), "others" to baseOf(call), "downloads" to baseOf(call))) }
    post("/api/files/upload") { call ->
        val parts = multipart(call)
        val file = parts["file"] ?: return@post bad("file part missing")
        val key = parts["path"]?.second?.toString(Charsets.UTF_8)?.trim('/')?.takeIf { it.isNotEmpty() }
            ?: ("uploads/" + UUID.randomUUID() + "_" + file.first.orEmpty())
        state.files[key] = file.second
        Reply.ok(linkedMapOf("path" to "${baseOf(call)}/files/" + URLEncoder.encode(key, Charsets.UTF_8), "size" to file.second.size))
    }
    get("/files/{key}") { call ->
        val key = call.param("key").orEmpty()
        state.files[key]?.let { Reply.bytes(it, URLConnection.guessContentTypeFromName(key) ?: "application/octet-stream") }
            ?: Reply(404, "text/plain", "no such file".toByteArray())
    }
    delete("/api/files/delete") { call ->
        val path = call.param("path").orEmpty()
        val key = java.net.URLDecoder.decode(path.substringAfter("/files/"), Charsets.UTF_8)
        val deleted = state.files.remove(key) != null
        if (deleted) Reply.ok(linkedMapOf("delete" to true, "path" to path)) else bad("no such file")
    }

    // Real-name verification: consent, name and ID-card rules, at most 5 tries.
    fun realName(a: Account): Map<String, Any> {
        val verified = a.realNameVerifiedAt.isNotEmpty()
        val birthYear = a.idCard.takeIf { verified }?.substring(6, 10)?.toInt()
        return linkedMapOf("verified" to verified, "status" to if (verified) 1 else 0, "masked_name" to maskName(a.realName),
            "masked_id_card" to maskIdCard(a.idCard), "verified_at" to a.realNameVerifiedAt, "try_count" to a.realNameTries,
            "max_try_count" to MAX_REAL_NAME_TRIES, "remaining_tries" to (MAX_REAL_NAME_TRIES - a.realNameTries).coerceAtLeast(0),
            "provider" to "stand-in", "from_cache" to false,
            "gender" to if (verified) (if ((a.idCard[16] - '0') % 2 == 1) 1 else 2) else 0,
            "is_adult" to (birthYear != null && Calendar.getInstance().get(Calendar.YEAR) - birthYear >= 18))
    }
    get("/api/v2/realname/status") { call -> signedIn(call) { a -> Reply.ok(realName(a)) } }
    post("/api/v2/realname/verify") { call ->
        signedIn(call) { a ->
            val name = call.param("real_name").orEmpty().trim()
            val id = call.param("id_card").orEmpty().trim().uppercase()
            when {
                a.realNameVerifiedAt.isNotEmpty() -> Reply.ok(realName(a))
                call.param("consent_agreed") != "true" -> bad("consent required")
                a.realNameTries >= MAX_REAL_NAME_TRIES -> bad("too many tries")
                !isValidRealName(name) || !isValidIdCard(id) -> { a.realNameTries++; bad("name and ID number do not match") }
                else -> { a.realName = name; a.idCard = id; a.realNameVerifiedAt = now(); Reply.ok(realName(a)) }
            }
        }
    }

    // WeChat/QQ sign-in: the stand-in trusts what the host app handed over (the WeChat code stands
    // for the user's openid; QQ's openid with its access token). A bound openid signs in; an unknown
    // one answers the third-party profile, with which the app binds it to a phone account.
    post("/api/v2/{loginType}/thirdParty/loginOrGetInfo") { call ->
        val type = call.param("loginType").orEmpty()
        val openid = when (type) {
            "wechat" -> call.param("wechat_code")?.takeIf { it.isNotEmpty() }?.let { "wx_$it" }
            "qq" -> call.param("qq_openid")?.takeIf { it.isNotEmpty() && !call.param("qq_access_token").isNullOrEmpty() }
            else -> return@post bad("unsupported login type $type")
        } ?: return@post bad("missing $type credentials")
        val account = store.accounts.firstOrNull { (if (type == "qq") it.qqOpenid else it.wechatOpenid) == openid }
        if (account != null) Reply.ok(linkedMapOf("token" to store.newSession(account), "thirdParty" to null))
        else Reply.ok(linkedMapOf("token" to null, "thirdParty" to linkedMapOf("headimgurl" to "", "nickname" to "$type user",
            "openid" to openid, "unionid" to "", "qiniuUrl" to "", "loginType" to type)))
    }
    post("/api/v2/{loginType}/bind") { call ->
        signedIn(call) { a ->
            val type = call.param("loginType").orEmpty()
            val openid = call.param("openid").orEmpty()
            val other = store.accounts.firstOrNull { it !== a && (if (type == "qq") it.qqOpenid else it.wechatOpenid) == openid }
            when {
                type != "wechat" && type != "qq" -> bad("unsupported login type $type")
                openid.isEmpty() -> bad("openid missing")
                other != null -> bad("this $type account is bound to another account")
                else -> {
                    if (type == "qq") a.qqOpenid = openid else { a.wechatOpenid = openid; a.wechatNickname = call.param("nickname").orEmpty() }
                    if (a.avatar.isEmpty()) a.avatar = call.param("image_url").orEmpty()
                    Reply.ok(mapOf("token" to call.token))
                }
            }
        }
    }
    post("/api/v2/{loginType}/unbind") { call ->
        signedIn(call) { a ->
            when (call.param("loginType")) {
                "wechat" -> if (a.wechatOpenid.isEmpty()) bad("WeChat not bound") else { a.wechatOpenid = ""; a.wechatNickname = ""; Reply.ok(message = "unbound") }
                "qq" -> if (a.qqOpenid.isEmpty()) bad("QQ not bound") else { a.qqOpenid = ""; Reply.ok(message = "unbound") }
                else -> bad("unsupported login type")
            }
        }
    }

    // Scan login from another device: this device shows a ticket; a signed-in device reports it
    // scanned and confirms (or cancels); polling then answers the scanner's account and a new token.
    fun session(id: String?): ScanSession? = state.scans[id.orEmpty()]?.also {
        if (it.status in setOf("pending", "scanned") && System.currentTimeMillis() - it.createdMillis > SCAN_TTL_MILLIS) it.status = "expired"
    }
    post("/api/v2/app/scan/create") { call ->
        val s = ScanSession(UUID.randomUUID().toString().replace("-", ""), call.param("client_type").orEmpty().ifEmpty { "app" },
            call.param("app_name").orEmpty(), call.exchange.remoteAddress.address.hostAddress, System.currentTimeMillis())
        state.scans[s.id] = s
        Reply.ok(linkedMapOf("ticket" to s.id, "qrUrl" to "${baseOf(call)}/scan/login?ticket=${s.id}"))
    }
    get("/api/v2/app/scan/check") { call ->
        val s = session(call.param("ticket")) ?: return@get bad("no such ticket")
        val user = store.accounts.firstOrNull { it.userId == s.userId && s.status == "authorized" }
        Reply.ok(linkedMapOf("status" to s.status, "token" to s.token.ifEmpty { null }, "user" to user?.let(::userInfo)))
    }
    post("/api/v2/app/scan/scanned") { call ->
        signedIn(call) { a ->
            val s = session(call.param("ticket")) ?: return@signedIn bad("no such ticket")
            if (s.status != "pending" && !(s.status == "scanned" && s.userId == a.userId)) return@signedIn bad("ticket ${s.status}")
            s.status = "scanned"; s.userId = a.userId
            Reply.ok(linkedMapOf("appName" to s.appName, "clientType" to s.clientType, "clientIp" to s.clientIp))
        }
    }
    post("/api/v2/app/scan/confirm") { call ->
        signedIn(call) { a ->
            val s = session(call.param("ticket")) ?: return@signedIn bad("no such ticket")
            if (s.status != "scanned" || s.userId != a.userId) return@signedIn bad("ticket ${s.status}")
            s.status = "authorized"; s.token = store.newSession(a)
            Reply.ok(mapOf("status" to s.status))
        }
    }
    post("/api/v2/app/scan/cancel") { call ->
        val s = session(call.param("ticket")) ?: return@post bad("no such ticket")
        if (s.status == "authorized") return@post bad("ticket already authorized")
        s.status = "canceled"
        Reply.ok(mapOf("status" to s.status))
    }

    // WeChat scan login: the app shows a scene; WeChat (a run or test, through /stubserver/wechat/scan/authorize)
    // reports the user's openid; a bound openid signs in, an unknown one is handed back for binding.
    fun wechatCheck(s: ScanSession): Map<String, Any?> {
        val account = store.accounts.firstOrNull { s.openid.isNotEmpty() && it.wechatOpenid == s.openid }
        if (s.status == "authorized" && account != null && s.token.isEmpty()) s.token = store.newSession(account)
        return linkedMapOf("status" to s.status, "is_bound" to (account != null), "token" to s.token, "user_id" to account?.userId.orEmpty(),
            "avatar" to "", "nickname" to s.nickname, "openid" to s.openid, "unionid" to "",
            "third_party" to if (s.openid.isEmpty()) null else linkedMapOf("headimgurl" to "", "nickname" to s.nickname,
                "openid" to s.openid, "unionid" to "", "qiniuUrl" to "", "loginType" to "wechat"))
    }
    post("/api/v2/wechat/scan/create") { call ->
        val s = ScanSession("scene_" + UUID.randomUUID().toString().take(12), "wechat", "", "", System.currentTimeMillis())
        state.scans[s.id] = s
        Reply.ok(linkedMapOf("scene_id" to s.id, "qr_url" to "stubwechat://scan/login?scene_id=${s.id}"))
    }
    get("/api/v2/wechat/scan/check") { call ->
        session(call.param("scene_id"))?.let { Reply.ok(wechatCheck(it)) } ?: bad("no such scene")
    }
    post("/api/v2/wechat/scan/verify-code") { call ->
        val s = session(call.param("scene_id")) ?: return@post bad("no such scene")
        if (s.verifyCode.isEmpty() || s.verifyCode != call.param("code")) return@post bad("wrong code")
        s.verifyCode = ""; s.status = "authorized"
        Reply.ok(wechatCheck(s))
    }
    post("/stubserver/wechat/scan/authorize") { call ->
        val s = session(call.param("scene_id")) ?: return@post bad("no such scene")
        if (s.status !in setOf("pending", "scanned")) return@post bad("scene ${s.status}")
        s.openid = call.param("openid").orEmpty().ifEmpty { return@post bad("openid missing") }
        s.nickname = call.param("nickname").orEmpty()
        // with need_code=1 WeChat shows a code that the user types into the app (verify-code)
        if (call.param("need_code") == "1") { s.status = "scanned"; s.verifyCode = (100000..999999).random().toString() }
        else s.status = "authorized"
        Reply.ok(mapOf("status" to s.status, "code" to s.verifyCode))
    }

    // Contact: the app's customer-service QQ and WeChat (apps.json contact_qq, contact_wechat).
    get("/api/v2/app/contact/getWechatAndQQ") { call ->
        store.appFor(call)?.let { Reply.ok(mapOf("qq" to it.str("contact_qq"), "wechat" to it.str("contact_wechat"))) } ?: bad("unknown app")
    }
}
