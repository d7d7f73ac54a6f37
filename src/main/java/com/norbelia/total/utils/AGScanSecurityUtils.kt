/*
 * Builds and reads QR-code authorization strings. generateEncryptedAuthUri serializes an
 * AccountAuthPayload to JSON with Gson, encrypts it with AES-CBC and puts the protocol prefix in
 * front. decryptAndVerify reverses those steps and then checks the time window and the token. The
 * encoded part is URL-safe Base64 of a random 16-byte IV followed by the ciphertext. All calls
 * share one lazily derived key, one Gson instance and one SecureRandom.
 */
package com.norbelia.total.utils

import android.util.Base64
import com.google.gson.Gson
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 扫码授权加解密与协议识别工具类
 *
 * 采用 AES/CBC/PKCS5Padding 进行 JSON 数据的加解密。
 */
object AGScanSecurityUtils {

    private const val TAG = "AGScanSecurityUtils"
    /**
     * When content starts with this exact prefix, everything after it is taken verbatim as the
     * encoded payload.
     */
    private const val PROTOCOL_PREFIX = "agauth://account?payload="
    private const val AES_ALGORITHM = "AES"
    private const val AES_TRANSFORMATION = "AES/CBC/PKCS5Padding"
    
    // 密钥长度：256-bit AES
    private val SECRET_KEY: ByteArray by lazy {
        // 通信授权密钥种子，通过 SHA-256 得到标准长度的密钥
        val rawSeedKey = "YOUR_SCAN_AUTH_MASTER_KEY"
        // SHA-256 always gives 32 bytes, so the key is AES-256; the lazy delegate computes it
        // once, on first use.
        val digest = MessageDigest.getInstance("SHA-256")
        digest.digest(rawSeedKey.toByteArray(StandardCharsets.UTF_8))
    }

    private val gson = Gson()
    private val secureRandom = SecureRandom()

    /**
     * 账户授权业务数据载体
     */
    data class AccountAuthPayload(
        val app_key: String,
        val app_name: String = "",
        val token: String,
        val user_id: String = "",
        val nickname: String = "",
        val phone: String = "",
        val timestamp: Long = System.currentTimeMillis(),
        val expires_at: Long = System.currentTimeMillis() + 5 * 60 * 1000L, // 默认5分钟后过期
        val nonce: String = UUID.randomUUID().toString()
    )

    /**
     * 解析扫码二维码内容，并校验协议和过期时效
     *
     * @param content 扫描到的原始二维码字符串
     * @return 如果解析成功并处于有效期内，则返回 AccountAuthPayload，否则返回 Result.failure
     */
    fun decryptAndVerify(content: String): Result<AccountAuthPayload> {
        val trimmed = content.trim()
        // The regex fallback keeps only the first run of letters, digits, '_' and '-' after
        // "payload=", so "x?payload=ab-_c&y=1" yields "ab-_c".
        val rawPayloadBase64 = if (trimmed.startsWith(PROTOCOL_PREFIX)) {
            trimmed.substring(PROTOCOL_PREFIX.length)
        } else if (trimmed.contains("payload=")) {
            val regex = Regex("payload=([a-zA-Z0-9_-]+)")
            regex.find(trimmed)?.groupValues?.get(1) ?: ""
        } else {
            ""
        }

        // The payload is also empty when the prefix matched but nothing follows it, or when the
        // regex found no match.
        if (rawPayloadBase64.isEmpty()) {
            return Result.failure(IllegalArgumentException("invalid_protocol"))
        }

        return try {
            // 1. Base64解码 + 解密
            val decryptedJson = decryptAes(rawPayloadBase64)
            // Gson returns null for empty JSON input, which the next check turns into a failure.
            val payload = gson.fromJson(decryptedJson, AccountAuthPayload::class.java)

            if (payload == null) {
                return Result.failure(IllegalArgumentException("json_parse_error"))
            }

            // 2. 检查是否已过期
            val now = System.currentTimeMillis()
            // The payload is rejected once now passes expires_at, or when timestamp is more than
            // 60 000 ms ahead of now, which allows for that much clock skew; with now = 1 000 000,
            // a timestamp of 1 050 000 passes and 1 070 000 fails.
            if (now > payload.expires_at || payload.timestamp > now + 60000L) {
                return Result.failure(IllegalStateException("credential_expired"))
            }

            // 3. 检查 Token 字段存在
            if (payload.token.isEmpty()) {
                return Result.failure(IllegalArgumentException("token_empty"))
            }

            Result.success(payload)
        } catch (e: Exception) {
            LL.e(TAG, "decrypt failed: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * 生成加密的二维码协议文本
     */
    fun generateEncryptedAuthUri(
        appKey: String,
        appName: String = "",
        token: String,
        userId: String = "",
        nickname: String = "",
        phone: String = ""
    ): String {
        // expires_at is 5 * 60 * 1000 = 300 000 ms after creation, the window decryptAndVerify
        // enforces.
        val payload = AccountAuthPayload(
            app_key = appKey,
            app_name = appName,
            token = token,
            user_id = userId,
            nickname = nickname,
            phone = phone,
            timestamp = System.currentTimeMillis(),
            expires_at = System.currentTimeMillis() + 5 * 60 * 1000L,
            nonce = UUID.randomUUID().toString()
        )
        val jsonStr = gson.toJson(payload)
        val encryptedBase64 = encryptAes(jsonStr)
        return "$PROTOCOL_PREFIX$encryptedBase64"
    }

    /**
     * 检查输入字符串是否为账户授权协议
     */
    fun isAccountAuthProtocol(content: String): Boolean {
        val trimmed = content.trim()
        return trimmed.startsWith(PROTOCOL_PREFIX) || trimmed.startsWith("agauth://account?")
    }

    private fun encryptAes(plainText: String): String {
        // 随机生成 16 字节 IV
        val iv = ByteArray(16)
        // A fresh IV on each call makes identical payloads encrypt to different strings.
        secureRandom.nextBytes(iv)
        val ivSpec = IvParameterSpec(iv)
        val keySpec = SecretKeySpec(SECRET_KEY, AES_ALGORITHM)

        val cipher = Cipher.getInstance(AES_TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)

        val cipherBytes = cipher.doFinal(plainText.toByteArray(StandardCharsets.UTF_8))

        // 将 IV 与密文合并
        val combined = ByteArray(iv.size + cipherBytes.size)
        // The IV goes first because decryptAes reads the first 16 bytes as the IV.
        System.arraycopy(iv, 0, combined, 0, iv.size)
        System.arraycopy(cipherBytes, 0, combined, iv.size, cipherBytes.size)

        // 编码为URL-safe的Base64
        return Base64.encodeToString(combined, Base64.URL_SAFE or Base64.NO_WRAP)
    }

    private fun decryptAes(base64Cipher: String): String {
        val combined = Base64.decode(base64Cipher, Base64.URL_SAFE or Base64.NO_WRAP)
        // At least one byte must follow the IV; ciphertext that is not a multiple of 16 bytes
        // makes doFinal throw.
        if (combined.size <= 16) {
            throw IllegalArgumentException("ciphertext_too_short")
        }

        // 分离 IV 与密文
        val iv = ByteArray(16)
        System.arraycopy(combined, 0, iv, 0, 16)
        val ivSpec = IvParameterSpec(iv)

        val cipherBytes = ByteArray(combined.size - 16)
        System.arraycopy(combined, 16, cipherBytes, 0, cipherBytes.size)

        val keySpec = SecretKeySpec(SECRET_KEY, AES_ALGORITHM)
        val cipher = Cipher.getInstance(AES_TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)

        // doFinal removes the PKCS5 padding and throws when the padding is invalid.
        val plainBytes = cipher.doFinal(cipherBytes)
        return String(plainBytes, StandardCharsets.UTF_8)
    }
}
