package com.pribevan.mars.core.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * The SDK's reversible string cipher (mode NetworkDefine.QUHASH): the UTF-8 bytes of the text are
 * XORed with a stream drawn from the key (SHA-256 of key and block counter) and written as
 * URL-safe Base64 without padding. The same key turns the text back; another key gives other
 * bytes. It wraps the request JSON, the replies and the ids LoginMgr shares across apps.
 */
public class QuHash
{
	public static String Encrypt(String plain, String key)
	{
		byte[] data = plain.getBytes(StandardCharsets.UTF_8);
		XorStream(data, key);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	public static String Decrypt(String cipher, String key)
	{
		byte[] data = Base64.getUrlDecoder().decode(cipher.trim());
		XorStream(data, key);
		return new String(data, StandardCharsets.UTF_8);
	}

	/** XORs data in place with the key stream; applying it twice restores the data. **/
	private static void XorStream(byte[] data, String key)
	{
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		byte[] block = null;
		for (int i = 0; i < data.length; i++) {
			int offset = i % 32;
			if (offset == 0) {
				int counter = i / 32;
				sha.update(keyBytes);
				sha.update(new byte[] { (byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter });
				block = sha.digest();
			}
			data[i] ^= block[offset];
		}
	}
}
