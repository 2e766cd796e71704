package com.pribevan.mars.core;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.XXTEA;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules the core carries: its two ciphers, the stored settings and the input checks. */
public class CoreRulesTest extends MarsTestBase
{
	private static final String[] PLAIN = { "{\"cmd\":44,\"0\":\"abc\"}", "玩家帳號：小明", "a" };

	@Test
	public void CiphersGiveThePlainTextBackOnlyWithTheirKey()
	{
		for (String plain : PLAIN)
		{
			String quHash = QuHash.Encrypt(plain, "MARS");
			assertNotEquals(plain, quHash);
			assertEquals(plain, QuHash.Decrypt(quHash, "MARS"));
			assertNotEquals(plain, QuHash.Decrypt(quHash, "MARZ"));

			String xxtea = XXTEA.Encrypt(plain, "0123456789abcdef");
			assertNotEquals(plain, xxtea);
			assertEquals(plain, XXTEA.Decrypt(xxtea, "0123456789abcdef"));
			assertNotEquals(plain, XXTEA.Decrypt(xxtea, "0123456789abcdeg"));
		}
	}

	@Test
	public void PrefsValueIsReadByANewPrefs() throws Exception
	{
		StartGame();
		Prefs.Instance().SetValue("Mars_PlayerId", "10001");
		Prefs.Instance().SetValue("Flags", 5);
		Prefs.Instance().SetValue("isChecked", true);

		Field instance = Prefs.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);

		assertEquals("10001", Prefs.Instance().GetValue("Mars_PlayerId", ""));
		assertEquals(5, Prefs.Instance().GetValue("Flags", 0));
		assertTrue(Prefs.Instance().GetValue("isChecked", false));
		assertFalse(Prefs.Instance().CheckValue("Mars_AccountId"));
	}

	@Test
	public void PasswordAndEmailChecksAcceptAndRefuse()
	{
		assertTrue(UjTools.CheckPasswordFormat("abc123"));
		assertTrue(UjTools.CheckPasswordFormat("Abcdefgh12345678"));
		assertFalse(UjTools.CheckPasswordFormat("abc12"));
		assertFalse(UjTools.CheckPasswordFormat("Abcdefgh123456789"));
		assertFalse(UjTools.CheckPasswordFormat("abc 123"));
		assertFalse(UjTools.CheckPasswordFormat("abc_123"));
		assertFalse(UjTools.CheckPasswordFormat("密碼密碼密碼"));

		assertTrue(UjTools.IsEmailAddress("player@example.com"));
		assertTrue(UjTools.IsEmailAddress("first.last+tag@mail.example.com.tw"));
		assertFalse(UjTools.IsEmailAddress("player@"));
		assertFalse(UjTools.IsEmailAddress("player.example.com"));
		assertFalse(UjTools.IsEmailAddress("play er@example.com"));
		assertFalse(UjTools.IsEmailAddress(""));
	}
}
