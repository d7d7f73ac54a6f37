/*
 * Stand-in for the backend's start-up endpoints (network stand-in): the app's remote settings
 * (AdminParams), other apps' settings, the market URL, package mappings and all package names, the
 * signed-in user's info, the trial quota, the update check (in the update library's JSON format)
 * and crash/log upload. Paths are those of AGApi, AGUserApi, AGVipApi, AGLogApi and
 * XUpdateServiceImpl, relative to ServerUrlConfig.ANGUO_GO_BASE_URL. Every answer is computed from
 * the Store and the request.
 */
package com.norbelia.stubserver

import com.google.gson.JsonObject

fun Router.backendRoutes(store: Store) {
    fun unknownApp() = Reply.fail(Reply.BAD_REQUEST, "unknown app")

    // AGApi: NetDataResponse<AdminParams>, NetDataResponse<String>, NetDataResponse<AppPackageMapping>,
    // NetDataResponse<List<AGPackageNames>>
    // A download path that test code stored ("/files/…", served here) goes out absolute, as a real
    // server's URL is.
    fun downloadUrl(app: JsonObject, call: Call) = app.str("down_app_url").let { if (it.startsWith("/")) baseOf(call) + it else it }

    get("/api/v2/admin/params") { call ->
        val app = store.appFor(call) ?: return@get unknownApp()
        Reply.ok(app.deepCopy().apply { if (has("down_app_url")) addProperty("down_app_url", downloadUrl(app, call)) })
    }
    get("/api/v2/admin/other/params") { call -> store.appFor(call)?.let { Reply.ok(it) } ?: unknownApp() }
    get("/api/v2/market/url") { call ->
        store.appFor(call)?.let { Reply.ok("market://details?id=" + it.str("package_name")) } ?: unknownApp()
    }
    get("/api/v2/packageMappings/platform/{platform}") { call ->
        val platform = call.param("platform").orEmpty()
        val app = store.appFor(call)
        when {
            app == null -> unknownApp()
            !app.str("platform").equals(platform, ignoreCase = true) -> Reply.fail(Reply.BAD_REQUEST, "no mapping for platform $platform")
            else -> Reply.ok(packageNames(app))
        }
    }
    get("/api/v1/admin/app/admin/allPackageName") { Reply.ok(store.apps.map(::packageNames)) }

    // AGUserApi.userInfo: NetDataResponse<AGV2UserInfo>; an unknown token gets 70001, on which the
    // app's TokenInterceptor signs out.
    get("/api/v2/userInfo") { call ->
        store.accountFor(call)?.let { Reply.ok(userInfo(it)) } ?: Reply.fail(Reply.TOKEN_INVALID, "token invalid")
    }

    // AGVipApi trial quota: NetDataResponse<TrialQuotaSnapshot> / NetDataResponse<TrialConsumeResult>.
    get("/api/v2/vip/trialQuota") { call ->
        store.appFor(call)?.let { Reply.ok(trialSnapshot(store, it, call)) } ?: unknownApp()
    }
    post("/api/v2/vip/consumeTrial") { call ->
        val app = store.appFor(call) ?: return@post unknownApp()
        val snapshot = trialSnapshot(store, app, call)
        val allowed = snapshot["remainingCount"] as Int > 0
        if (allowed) store.trialUsed[trialKey(store, app, call)] = snapshot["usedCount"] as Int + 1
        Reply.ok(trialSnapshot(store, app, call) + mapOf("allowed" to allowed, "subject" to call.param("subject").orEmpty()))
    }

    // XUpdateServiceImpl: GET {base}/api/v2/admin/update?app_key=&platform=, answered in the update
    // library's own JSON (Code 0 = answered; UpdateStatus 0 = none, 1 = new version).
    // A version counts as published when the app's settings carry a download URL; a path ("/files/…",
    // a file that test code put in Store.extra.files) is served by this server and made absolute.
    get("/api/v2/admin/update") { call ->
        val app = store.appFor(call)
            ?: return@get Reply.json(linkedMapOf("Code" to 1, "Msg" to "unknown app", "UpdateStatus" to 0))
        val url = downloadUrl(app, call)
        Reply.json(linkedMapOf(
            "Code" to 0,
            "Msg" to "",
            "UpdateStatus" to if (url.isEmpty()) 0 else 1,
            "VersionCode" to (app.get("version_code")?.asInt ?: 0),
            "VersionName" to app.str("version_name"),
            "UploadTime" to app.str("upload_time"),
            "ModifyContent" to app.str("update_str"),
            "DownloadUrl" to url,
            "ApkSize" to (app.get("apk_file_size")?.asLong ?: 0L) / 1024,
            "ApkMd5" to "",
        ))
    }

    // AGLogApi.log: NetResponse; the record is kept in Store.logs.
    post("/api/v1/admin/logsV2") { call ->
        val record = call.body as? JsonObject ?: return@post Reply.fail(Reply.BAD_REQUEST, "log body must be a JSON object")
        store.logs += record
        Reply.ok()
    }
}

private fun packageNames(app: JsonObject) = linkedMapOf(
    "package_name" to app.str("package_name"),
    "app_key" to app.str("app_key"),
    "platform" to app.str("platform"),
)

/** AGV2UserInfo's JSON names (snake_case, as its users read them); VIP only as bought or exchanged. */
fun userInfo(a: Account) = linkedMapOf(
    "user_id" to a.userId,
    "account" to a.phone.ifEmpty { a.email },
    "nickname" to a.nickname,
    "avatar" to a.avatar,
    "phone_number" to a.phone,
    "area_code" to if (a.phone.isEmpty()) "" else a.areaCode,
    "email" to a.email,
    // a flag, as AGSetPasswordViewModel sets it: "1" once a password is set
    "password" to if (a.password.isEmpty()) "" else "1",
    "vip_level" to if (a.isVip) a.vipLevel else 0,
    "vip_expiry_time" to a.vipExpiryMillis,
    "is_omni_vip" to a.isOmniVip,
    "omni_vip_level" to if (a.isOmniVip) a.omniVipLevel else 0,
    "omni_vip_expiry_time" to a.omniVipExpiryMillis,
    "omni_vip_status_desc" to "",
    "omni_cloud_quota_limit" to 0,
    "omni_cloud_quota_remaining" to 0,
    "is_real_name_verified" to a.realNameVerifiedAt.isNotEmpty(),
    "real_name_masked" to maskName(a.realName),
    "id_card_masked" to maskIdCard(a.idCard),
    "real_name_verified_at" to a.realNameVerifiedAt,
    "is_bind_wechat" to a.wechatOpenid.isNotEmpty(),
    "wechat_bound" to a.wechatOpenid.isNotEmpty(),
    "wechat_openid" to a.wechatOpenid,
    "wechat_nickname" to a.wechatNickname,
    "wechat_mp_bound" to a.wechatMpBound,
    "can_wechat_mp_free_unlock" to (a.wechatMpBound && a.mpFreeUnlocks > 0),
    "invite_code" to a.inviteCode,
)

/** A real name masked as AGIdCardValidator.maskRealName does: "张*", "欧*锋". */
fun maskName(name: String) = when (name.length) {
    0 -> ""; 1 -> "*"; 2 -> name.take(1) + "*"
    else -> name.take(1) + "*".repeat(name.length - 2) + name.takeLast(1)
}

/** An ID number masked as AGIdCardValidator.maskIdCard does: its first and last 4 shown. */
fun maskIdCard(id: String) = when {
    id.isEmpty() -> ""
    id.length >= 14 -> id.take(4) + "*".repeat(id.length - 8) + id.takeLast(4)
    id.length >= 6 -> id.take(2) + "*".repeat(id.length - 4) + id.takeLast(2)
    else -> "*".repeat(id.length)
}

private fun trialKey(store: Store, app: JsonObject, call: Call) =
    app.str("app_key") + "/" + (store.accountFor(call)?.userId ?: "guest")

/** TrialQuotaSnapshot's fields; the quota is Store.trialTotal for the app: none left unless test code sets it. */
private fun trialSnapshot(store: Store, app: JsonObject, call: Call): Map<String, Any> {
    val total = store.trialTotal[app.str("app_key")] ?: 0
    val used = (store.trialUsed[trialKey(store, app, call)] ?: 0).coerceAtMost(total)
    return linkedMapOf(
        "enabled" to true,
        "totalCount" to total,
        "usedCount" to used,
        "remainingCount" to total - used,
        "isReviewVersion" to false,
        "appKey" to app.str("app_key"),
    )
}
