package com.pribevan.mars.core.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The XXTEA block cipher (Corrected Block TEA, Wheeler and Needham) over text: the UTF-8 bytes
 * of the data plus their length are encrypted under the first 16 bytes of the key (zero-padded
 * when shorter) and returned as Base64. NetworkDefine derives its working keys with it and
 * encrypts the "e" field of every request.
 */
public class XXTEA
{
	private static final int DELTA = 0x9E3779B9;

	/**
	 * @return Base64 text of the cipher bytes of data
	 */
	public static String Encrypt(String data, String key)
	{
		byte[] plain = data.getBytes(StandardCharsets.UTF_8);
		if (plain.length == 0)
			return "";
		int[] v = EncryptInts(ToIntArray(plain, true), ToKey(key));
		return Base64.getEncoder().encodeToString(ToByteArray(v, false));
	}

	/**
	 * The inverse of Encrypt.
	 *
	 * @return the plain text, or null when the data is not cipher text of this key
	 */
	public static String Decrypt(String data, String key)
	{
		byte[] cipher = Base64.getDecoder().decode(data.trim());
		if (cipher.length == 0)
			return "";
		if ((cipher.length & 3) != 0)
			return null;
		byte[] plain = ToByteArray(DecryptInts(ToIntArray(cipher, false), ToKey(key)), true);
		return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
	}

	private static int Mx(int sum, int y, int z, int p, int e, int[] k)
	{
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}

	private static int[] EncryptInts(int[] v, int[] k)
	{
		int n = v.length - 1;
		int z = v[n], y, sum = 0, e, p;
		int q = 6 + 52 / (n + 1);
		while (q-- > 0) {
			sum += DELTA;
			e = (sum >>> 2) & 3;
			for (p = 0; p < n; p++) {
				y = v[p + 1];
				z = v[p] += Mx(sum, y, z, p, e, k);
			}
			y = v[0];
			z = v[n] += Mx(sum, y, z, p, e, k);
		}
		return v;
	}

	private static int[] DecryptInts(int[] v, int[] k)
	{
		int n = v.length - 1;
		int z, y = v[0], e, p;
		int q = 6 + 52 / (n + 1);
		int sum = q * DELTA;
		while (sum != 0) {
			e = (sum >>> 2) & 3;
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= Mx(sum, y, z, p, e, k);
			}
			z = v[n];
			y = v[0] -= Mx(sum, y, z, p, e, k);
			sum -= DELTA;
		}
		return v;
	}

	private static int[] ToKey(String key)
	{
		byte[] k = new byte[16];
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(keyBytes, 0, k, 0, Math.min(16, keyBytes.length));
		return ToIntArray(k, false);
	}

	/** Little-endian words; with includeLength the byte count is appended as a last word. **/
	private static int[] ToIntArray(byte[] data, boolean includeLength)
	{
		int n = (data.length + 3) >>> 2;
		int[] result = includeLength ? new int[n + 1] : new int[n];
		if (includeLength)
			result[n] = data.length;
		for (int i = 0; i < data.length; i++)
			result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
		return result;
	}

	/** The inverse of toIntArray; null when the stored length does not fit. **/
	private static byte[] ToByteArray(int[] data, boolean includeLength)
	{
		int n = data.length << 2;
		if (includeLength) {
			int m = data[data.length - 1];
			n -= 4;
			if (m < n - 3 || m > n)
				return null;
			n = m;
		}
		byte[] result = new byte[n];
		for (int i = 0; i < n; i++)
			result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
		return result;
	}
}
