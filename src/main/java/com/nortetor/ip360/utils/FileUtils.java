package com.nortetor.ip360.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * File hashes, file text and the RSA signature of evidence records; file operations on paths.
 */
public class FileUtils {
	/** Hash of an evidence file (hex SHA-256), or null when the file cannot be read. */
	public static String getFileHash(String path) {
		return hash(path, "SHA-256");
	}

	public static String encodeFile(String path) {
		return getFileHash(path);
	}

	public static String getMd5(String path) {
		return getFileHash(path);
	}

	public static String SHA256(String path) {
		return hash(path, "SHA-256");
	}

	public static String SHA512(String path) {
		return hash(path, "SHA-512");
	}

	/** The whole file as UTF-8 text, or null when it cannot be read. */
	public static String readFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * SHA256withRSA signature of the UTF-8 bytes of data, Base64 without line breaks; privateKey is
	 * a Base64 PKCS#8 RSA key.
	 */
	public static String sign(String data, String privateKey) throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key);
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	private static String hash(String path, String algorithm) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void delete(String path) {
		deleteFile(path);
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	public static boolean exists(String path) {
		return fileExists(path);
	}

	/** Copies source to target (making its folder); false when the copy fails. */
	public static Boolean copyFile(File source, File target) {
		target.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Writes content as UTF-8 text over the file; a null content writes nothing. */
	public static void writeFile(Context context, String path, String content) {
		if (content == null) {
			return;
		}
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			LogUtils.log("writeFile " + path + ": " + e);
		}
	}
}
