/*
 * Encrypts a string with an RSA public key given as Base64 X.509 bytes and returns the Base64
 * ciphertext, or an empty string if any step throws.
 */
@file:JvmName("RsaEncryptor")

package com.nortetor.ip360.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

fun encrypt(str: String, publicKey: String): String {
    try { // 得到公钥
        val keyBytes = Base64.decode(publicKey, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")
        val pubKey = keyFactory.generatePublic(keySpec) as RSAPublicKey //加密数据
        val cp = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cp.init(Cipher.ENCRYPT_MODE, pubKey)
        // PKCS#1 padding limits input to the key size minus 11 bytes, such as 245 for 2048-bit
        // keys.
        return Base64.encodeToString(cp.doFinal(str.toByteArray()), Base64.DEFAULT)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}
