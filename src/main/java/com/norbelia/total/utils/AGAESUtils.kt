/*
 * Decrypts text stored as a Base64 IV and a Base64 AES/CBC ciphertext joined by "::". decrypt
 * first turns the passphrase into key bytes via generateKey, then splits and decodes the input and
 * runs the cipher.
 */
package com.norbelia.total.utils

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import unnamed.ErrorLogger

object AGAESUtils {

    /**
     * SHA-256 always yields 32 bytes, so the slice keeps the whole digest, giving a 256-bit AES
     * key derived from any passphrase length.
     */
    private fun generateKey(originalKey: String): ByteArray {
        val md = MessageDigest.getInstance("SHA-256")
        val hash = md.digest(originalKey.toByteArray())
        return hash.sliceArray(0..31) // 256 bit
    }

    fun decrypt(data: String, key: String): String? {
        val keyBytes = generateKey(key)
        val parts = data.split("::")
        // For example, "a::b::c" splits into three parts and returns null before any Base64
        // decoding is attempted.
        if (parts.size != 2) {
            ErrorLogger.report("Invalid encrypted data format")
            return null
        }

        val iv = Base64.decode(parts[0], Base64.DEFAULT)
        val cipherText = Base64.decode(parts[1], Base64.DEFAULT)

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val secretKey = SecretKeySpec(keyBytes, "AES")
        val ivSpec = IvParameterSpec(iv)

        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
        val plainBytes = cipher.doFinal(cipherText)
        return String(plainBytes)
    }

}
