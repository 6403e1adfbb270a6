/*
 * MD5 helpers. setHashMD5List joins the values in list order with no separator and hashes the
 * result, and encryptText hashes a single string. Both hash the UTF-8 bytes and return 32
 * lowercase hex digits.
 */
package com.solrifen.textzhitu.phone.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SecurityUtils {

	/**
	 * 签名：各值按顺序拼接后取MD5（十六进制）
	 */
	public static String setHashMD5List(List<String> list) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		for (String value : list) {
			sb.append(value);
		}
		return md5Hex(sb.toString());
	}

	/**
	 * 注册请求发送的密码：明文的MD5（十六进制）
	 */
	public static String encryptText(String text) {
		try {
			return md5Hex(text);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5, so the checked exception is turned into an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}

	private static String md5Hex(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(
				text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// & 0xff keeps negative bytes from sign-extending, and %02x keeps leading zeros, so
			// byte 0x0a gives "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
