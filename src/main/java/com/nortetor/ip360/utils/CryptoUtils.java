/*
 * Encrypts in one call: the UTF-8 bytes of the key text serve as both AES key and CBC IV. The
 * plaintext's UTF-8 bytes go through the cipher, and the ciphertext comes back as one line of
 * Base64.
 */
package com.nortetor.ip360.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES (CBC, PKCS5 padding) with a 16-character key, which is also the IV; the result is Base64. */
public class CryptoUtils {
	public static String encrypt(String text, String key) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchPaddingException,
			BadPaddingException, IllegalBlockSizeException {
		// Byte length, not character count, is what matters. The IV must be exactly 16 bytes, so a
		// 16-character key containing non-ASCII characters encodes to more bytes and init throws.
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		// PKCS5 padding adds 1 to 16 bytes, so a 5-byte text gives 16 cipher bytes and 24 Base64
		// characters.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
