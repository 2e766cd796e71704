package com.pribevan.mars.phone;

import com.pribevan.game.GameActivity;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Telephone verification status, bind and pass, against the Mars server stand-in. */
public class TelephoneVerifyTest extends MarsTestBase
{
	private static int _numbers = 0;

	/** A 10-character number no other test of this server has used. */
	private static String NewNumber()
	{
		return String.format("09%08d", ++_numbers);
	}

	/** Asks a code for the number and returns the code the server texted. */
	private String SendCode(String number)
	{
		TelephoneVerifyPlatform.StartTelephoneBind(number);
		WaitFor("code expiry", () -> TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime() > 0);
		return server.SmsCode(number);
	}

	private void Bind(String number)
	{
		TelephoneVerifyPlatform.DoTelephoneBind(SendCode(number));
		WaitForCallback("TelephoneVerifyPlatform.doEventBindSucceeded");
	}

	@Test
	public void BindPathEndToEnd()
	{
		StartGame();
		LoginOneClick();
		TelephoneVerifyPlatform platform = TelephoneVerifyPlatform.Instance();
		String number = NewNumber();
		String code = SendCode(number);
		assertNotNull(code);
		assertTrue(platform.GetVerifyCodeExpiryTime() > 170 && platform.GetVerifyCodeExpiryTime() <= 180);
		assertFalse(platform.IsBind());

		TelephoneVerifyPlatform.DoTelephoneBind(code);
		WaitForCallback("TelephoneVerifyPlatform.doEventBindSucceeded");
		assertTrue(platform.IsBind());
		assertEquals(0, platform.GetVerifyCodeExpiryTime());
		assertTrue(platform.GetPassTime() > 86390);

		// The status, asked for by the game and again by the next login, reports the binding.
		GameActivity.CALLBACK_LINES.clear();
		TelephoneVerifyPlatform.GetTelephoneVerifyStatus();
		WaitForCallback("TelephoneVerifyPlatform.doEventHasBinded");
		GameActivity.CALLBACK_LINES.clear();
		LoginMgr.Instance().LoginByHashAccountId();
		WaitForCallback("TelephoneVerifyPlatform.doEventHasBinded");
	}

	@Test
	public void PassPath()
	{
		StartGame();
		LoginOneClick();
		String number = NewNumber();
		Bind(number);
		TelephoneVerifyPlatform platform = TelephoneVerifyPlatform.Instance();

		TelephoneVerifyPlatform.RequestTelephoneVerifyPass();
		WaitFor("pass code", () -> platform.GetVerifyCodeExpiryTime() > 0);
		String code = server.SmsCode(number);
		assertNotNull(code);

		TelephoneVerifyPlatform.DoTelephoneVerifyPass(code);
		WaitForCallback("TelephoneVerifyPlatform.doEventRequestPassSucceeded");
		assertEquals(0, platform.GetVerifyCodeExpiryTime());
		assertTrue(platform.GetPassTime() > 86390);
		assertTrue(platform.IsBind());
	}

	@Test
	public void Refusals()
	{
		StartGame();
		LoginOneClick();
		String taken = NewNumber();

		// Numbers that are not 10 characters are dropped: only the valid one after them is texted.
		String shortNumber = "091234567";
		String longNumber = "09123456789";
		TelephoneVerifyPlatform.StartTelephoneBind(shortNumber);
		TelephoneVerifyPlatform.StartTelephoneBind(longNumber);
		String code = SendCode(taken);
		assertNull(server.SmsCode(shortNumber));
		assertNull(server.SmsCode(longNumber));

		// A wrong code fails the bind and leaves the telephone unbound.
		TelephoneVerifyPlatform.DoTelephoneBind(code.equals("000000") ? "000001" : "000000");
		WaitForCallback("TelephoneVerifyPlatform.doEventBindFailed");
		assertFalse(TelephoneVerifyPlatform.Instance().IsBind());

		// With the right code it binds; the bound account cannot bind another number.
		TelephoneVerifyPlatform.DoTelephoneBind(code);
		WaitForCallback("TelephoneVerifyPlatform.doEventBindSucceeded");
		GameActivity.CALLBACK_LINES.clear();
		TelephoneVerifyPlatform.StartTelephoneBind(NewNumber());
		WaitForCallback("TelephoneVerifyPlatform.doEventHasBinded");

		// Another account cannot bind the number already bound.
		LoginMgr.Instance().ClearMarsInfoForLogin();
		MarsPlatform.OpenLoginAccountPanel();
		Idle();
		LoginOneClick();
		TelephoneVerifyPlatform.StartTelephoneBind(taken);
		WaitForCallback("TelephoneVerifyPlatform.doEventTelephoneNumberRepeat");
		assertFalse(TelephoneVerifyPlatform.Instance().IsBind());
	}
}
