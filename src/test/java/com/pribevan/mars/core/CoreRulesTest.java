/*
 * Checks two core rules: the reply cipher gives back JSON, Chinese and one-character text under
 * its key and something else under another key, and the password and email checks accept and
 * refuse sample inputs.
 */
package com.pribevan.mars.core;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjTools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules the core carries: the reply cipher and the input checks. */
public class CoreRulesTest extends MarsTestBase
{
	/**
	 * The samples are a JSON command body, multi-byte Chinese text and a single character, so the
	 * cipher sees ASCII punctuation, non-ASCII characters and the shortest non-empty input.
	 */
	private static final String[] PLAIN = { "{\"cmd\":44,\"0\":\"abc\"}", "玩家帳號：小明", "a" };

	@Test
	public void QuHashGivesThePlainTextBackOnlyWithItsKey()
	{
		for (String plain : PLAIN)
		{
			String quHash = QuHash.Encrypt(plain, "MARS");
			assertNotEquals(plain, quHash);
			assertEquals(plain, QuHash.Decrypt(quHash, "MARS"));
			// A key that differs only in its last letter must not give the plain text back.
			assertNotEquals(plain, QuHash.Decrypt(quHash, "MARZ"));
		}
	}

	@Test
	public void PasswordAndEmailChecksAcceptAndRefuse()
	{
		// Lengths 6 and 16 pass and 5 and 17 fail; a space, an underscore or Chinese characters
		// fail even at a passing length.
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
