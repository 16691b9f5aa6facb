/*
 * Encrypts text for a URL. Its UTF-8 bytes are interleaved with bytes of a random MD5 hex key, the
 * whole is XORed with the MD5 hex of the given key, and the result is URL-safe Base64. A fresh
 * random number on each call makes equal inputs encode differently.
 */
package org.zalmelor.spark.encryptordecrypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

/**
 * AzDG 加密：门户单点登录时把 "用户名&密码" 加密后放入 URL 的 unp 参数。
 * 随机 md5 密钥与明文交错异或，结果再与 md5(key) 异或，最后做 URL 安全的 base64。
 */
public class Azdg {

	/** 与门户约定的密钥 */
	public static final String key = "zalmelor";

	private static final Random random = new Random();

	public static String encrypt(String text, String key) {
		byte[] txt;
		try {
			txt = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// A number from 0 to 32000 is hashed to 32 hex characters, so ctr cycles through 0 to 31.
		byte[] encryptKey = md5(String.valueOf(random.nextInt(32001)));
		// The output is twice the input: 5 text bytes become 10 bytes, which encode to 14 Base64
		// characters without padding.
		byte[] tmp = new byte[txt.length * 2];
		for (int i = 0, ctr = 0; i < txt.length; i++, ctr = (ctr + 1) % encryptKey.length) {
			tmp[2 * i] = encryptKey[ctr];
			tmp[2 * i + 1] = (byte) (txt[i] ^ encryptKey[ctr]);
		}
		return Base64.encodeBase64URLSafeString(passportKey(tmp, key));
	}

	/**
	 * 与 md5(key) 循环异或
	 */
	private static byte[] passportKey(byte[] txt, String key) {
		byte[] encryptKey = md5(key);
		byte[] tmp = new byte[txt.length];
		for (int i = 0; i < txt.length; i++) {
			tmp[i] = (byte) (txt[i] ^ encryptKey[i % encryptKey.length]);
		}
		return tmp;
	}

	/**
	 * md5 的 32 位十六进制字符串（ASCII 字节）
	 */
	private static byte[] md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			// Returns the hex digits as ASCII bytes, not the raw 16-byte digest.
			return hex.toString().getBytes("US-ASCII");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
