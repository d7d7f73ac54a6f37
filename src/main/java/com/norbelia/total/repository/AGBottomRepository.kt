/*
 * Wraps AGBottomApi for login, registration, verification codes, password reset and the WeChat and
 * app QR-scan flows. Each method is a one-line suspend forwarder. The work lies in shaping
 * arguments: filling app keys from PackageMappingUtils, turning parameters into body maps and
 * deriving the two SMS flags. Instances come either from injection or from the internal
 * no-argument constructor, which reuses the Retrofit service cached in AGNetModule.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.AppScanCheckData
import com.norbelia.total.bean.AppScanCreateData
import com.norbelia.total.bean.AppScanScannedResult
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.SendVerifyCodeData
import com.norbelia.total.bean.V2LoginData
import com.norbelia.total.bean.WeChatScanCheckData
import com.norbelia.total.bean.WeChatScanCreateData
import com.norbelia.total.interfacee.net.AGBottomApi
import com.norbelia.total.net.module.AGNetModule
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import com.norbelia.total.utils.PackageMappingUtils

import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject

class AGBottomRepository @Inject constructor(
    private val myAPi: AGBottomApi
) {
    /** Builds the API through the shared service cache of [AGNetModule]. */
    internal constructor() : this(
        kotlin.run {
            val module = AGNetModule
            val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
            // The key joins a "default:" prefix, the base URL and the interface's full class name,
            // so a different interface or base URL gets its own entry in the shared cache.
            val cacheKey = "default:" + baseUrl + ":" + AGBottomApi::class.java.name
            val serviceCache: ConcurrentHashMap<String, Any> = module.serviceCache
            // On a miss, a service is built and offered with putIfAbsent, which returns an entry
            // stored earlier or null when this one won; in that case the new instance is used, so
            // racing callers all end up with the first stored service.
            val service = serviceCache[cacheKey] ?: kotlin.run {
                val created: Any = module.provideDefaultRetrofit(baseUrl).create(AGBottomApi::class.java)
                // Another thread may have stored an instance in the meantime
                serviceCache.putIfAbsent(cacheKey, created) ?: created
            }
            // The cache holds Any, so the entry is cast back to the interface type.
            service as AGBottomApi
        }
    )

    /**
     * Defaults to area code "86" and channel "login", so callers for other regions or purposes
     * must pass them explicitly.
     */
    suspend fun sendWechatMpCode(phone: String, areaCode: String = "86", channel: String = "login") = myAPi.sendWechatMpCode(phone, areaCode, channel)

    /**
     * The app key default is evaluated on each call that omits it, not once at construction.
     */
    suspend fun createWechatScanSession(appKey: String = PackageMappingUtils.getAppKey()) = myAPi.createWechatScanSession(appKey)

    suspend fun checkWechatScanSession(sceneId: String): NetDataResponse<WeChatScanCheckData> =
        myAPi.checkWechatScanSession(sceneId)

    /**
     * Sends the two values as a map body under the keys scene_id and code.
     */
    suspend fun verifyWechatScanCode(sceneId: String, code: String) = myAPi.verifyWechatScanCode(mapOf(
        "scene_id" to sceneId,
        "code" to code
    ))

    suspend fun createAppScanSession(clientType: String = "app", appKey: String = PackageMappingUtils.getAppKey(), appName: String = ""): NetDataResponse<AppScanCreateData> =
        myAPi.createAppScanSession(clientType, appKey, appName)

    suspend fun checkAppScanSession(ticket: String): NetDataResponse<AppScanCheckData> =
        myAPi.checkAppScanSession(ticket)

    /**
     * appName defaults to an empty string and is still sent, so the body always carries all four
     * keys.
     */
    suspend fun reportAppScanned(ticket: String, deviceName: String, appKey: String = PackageMappingUtils.getAppKey(), appName: String = ""): NetDataResponse<AppScanScannedResult> =
        myAPi.reportAppScanned(mapOf(
            "ticket" to ticket,
            "device_name" to deviceName,
            "app_key" to appKey,
            "app_name" to appName
        ))

    suspend fun confirmAppScan(ticket: String, appKey: String = PackageMappingUtils.getAppKey()): NetDataResponse<Any> =
        myAPi.confirmAppScan(mapOf(
            "ticket" to ticket,
            "app_key" to appKey
        ))

    suspend fun cancelAppScan(ticket: String): NetDataResponse<Any> =
        myAPi.cancelAppScan(mapOf("ticket" to ticket))

    /**
     * The two trailing flags are always opposite: isOfficialSms true sends "1" then "0", and the
     * default false sends "0" then "1".
     */
    suspend fun getSms(phone: String, areaCode: String, channel: String, isOfficialSms: Boolean = false) =
        myAPi.getSms(
            phone,
            areaCode,
            channel,
            if (isOfficialSms) "1" else "0",
            if (isOfficialSms) "0" else "1"
        )

    suspend fun sendEmailCode(email: String, channel: String = "register"): NetResponse =
        myAPi.sendEmailCode(email, channel)

    suspend fun loginByPwd(phone: String, pwd: String, areaCode: String): NetDataResponse<V2LoginData> =
        myAPi.loginByPwd(phone, pwd, areaCode)

    /**
     * An omitted invite code goes out as an empty string, not as a missing field.
     */
    suspend fun login(phone: String, code: String, areaCode: String, inviteCode: String = ""): NetDataResponse<V2LoginData> =
        myAPi.login(phone, code, areaCode, inviteCode)

    suspend fun bindPhone(phone: String, code: String, areaCode: String) =
        myAPi.bindPhone(mapOf(
            "phone" to phone,
            "code" to code,
            "area_code" to areaCode
        ))

    suspend fun registerByPhone(
        phone: String,
        pwd: String,
        verifyCode: String,
        areaCode: String,
        inviteCode: String = ""
    ): NetResponse = myAPi.registerByPhone(phone, pwd, verifyCode, areaCode, inviteCode)

    /**
     * Unlike registerByPhone, no area code is sent here.
     */
    suspend fun registerByEmail(
        email: String,
        pwd: String,
        verifyCode: String,
        inviteCode: String = ""
    ): NetResponse = myAPi.registerByEmail(email, pwd, verifyCode, inviteCode)

    suspend fun forgetPasswordByEmail(
        email: String,
        pwd: String,
        verifyCode: String
    ): NetResponse = myAPi.forgetPasswordByEmail(email, pwd, verifyCode)
}
