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
		return Base64.getEncoder().encodeToString(ToByteArray(v));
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

	/** Little-endian bytes of the words. **/
	private static byte[] ToByteArray(int[] data)
	{
		byte[] result = new byte[data.length << 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
		return result;
	}
}
