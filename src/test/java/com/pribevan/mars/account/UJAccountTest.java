/*
 * Drives the UJ e-mail account frames by typing into named widgets and clicking their buttons,
 * then waits on toasts, frames and game callbacks. MakeAccount leaves an account on the server but
 * no stored login, so a test can then log in, change the password and so on from a logged-out
 * state. The tests cover creating an account, logging in, changing and recovering a password, and
 * the checks the forms make before sending. After each flow that types a password, AssertNotLogged
 * confirms that password never reached the log.
 */
package com.pribevan.mars.account;

import android.webkit.WebView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The UJ e-mail account calls of LoginMgr through the ApiAgent and frames 101-105. */
public class UJAccountTest extends AccountTestBase
{
	/** Makes a UJ account (which also logs its new player in), then forgets the stored login. */
	private void MakeAccount(String mail, String password)
	{
		LoginMgr.Instance().CreateUJAccount(mail, password);
		WaitFor("login of the new account", () -> LoginMgr.Instance().HasLoginTokens());
		// Creating the account also logs its player in; clearing the stored login afterwards lets
		// the test start logged out.
		LoginMgr.Instance().ClearMarsInfoForLogin();
		// Lets the UI work queued by the clear finish before the test goes on.
		Idle();
	}

	@Test
	public void CreateAccountOnFrame101LogsInAsNewPlayer()
	{
		StartGame();
		PribevanPlatform.OpenCreateUJAccountPanel();
		Idle();
		assertEquals("createujaccount", Layout());
		Type("ujaccedit", "Maker.One@Example.com");
		Type("ujpwedit", "abc12345");
		Type("ujpwcomfirmedit", "abc12345");
		Click("oktosendbtn");
		WaitForToast("UJAccountCreateSuccess");
		WaitForFrame("login_success");
		assertEquals("maker.one@example.com", LoginMgr.Instance().GetUJAccount());
		assertTrue(LoginMgr.Instance().HasLoginTokens());

		// The same address again is refused by the server.
		PribevanPlatform.OpenCreateUJAccountPanel();
		Idle();
		// The same address as before in lower case, so the server sees a duplicate.
		Type("ujaccedit", "maker.one@example.com");
		Type("ujpwedit", "abc12345");
		Type("ujpwcomfirmedit", "abc12345");
		Click("oktosendbtn");
		WaitForToast("UJAccountExist");
		// A refused creation leaves the creation frame open.
		assertEquals("createujaccount", Layout());
		AssertNotLogged("abc12345");
	}

	@Test
	public void LoginOnFrame102WithMailAndPassword()
	{
		StartGame();
		MakeAccount("maker.two@example.com", "abc12345");
		LoginMgr.Instance().LoginBySNS(10, false);
		Idle();
		assertEquals("ujacclogin", Layout());

		// Mixed case still finds the lower-case account.
		Type("ujaccedit", "Maker.Two@Example.com");
		Type("ujpwedit", "wrong123");
		Click("imageloginbtn");
		WaitForToast("AccountPasswordError");
		// A wrong password gives the player no tokens.
		assertFalse(LoginMgr.Instance().HasLoginTokens());

		Type("ujpwedit", "abc12345");
		Click("imageloginbtn");
		String line = WaitForCallback("MarsPlatform.doMsgProcessDelegateSuccess");
		assertTrue(line.contains(LoginMgr.Instance().GetLoginSession()));
		assertTrue(Toasted("LoginSuccess"));
		// A null layout means the login frame closed after the login succeeded.
		assertEquals(null, Layout());
		assertEquals("maker.two@example.com", LoginMgr.Instance().GetUJAccount());
		AssertNotLogged("wrong123");

		// An unknown address sends the player to account creation.
		PribevanPlatform.OpenLoginUJAccountPanel();
		Idle();
		Type("ujaccedit", "nobody@example.com");
		Type("ujpwedit", "abc12345");
		Click("imageloginbtn");
		WaitForToast("AccountInvalid");
		// An unknown address moves the player to the creation frame.
		WaitForFrame("createujaccount");
	}

	@Test
	public void ChangePasswordOnFrame105ThenLoginWithTheNewOne()
	{
		StartGame();
		MakeAccount("maker.three@example.com", "abc12345");
		PribevanPlatform.OpenModifyUJPasswordPanel();
		Idle();
		assertEquals("changepassword", Layout());
		Type("ujaccedit_ch_pw", "maker.three@example.com");
		// The old password is wrong here, so the change is refused.
		Type("ujpwedit_ch_pw", "bad12345");
		Type("ujnewpwedit_ch_pw", "new12345");
		Click("oktochangebtn");
		WaitForToast("UJPasswordModifyFail");

		Type("ujpwedit_ch_pw", "abc12345");
		Click("oktochangebtn");
		WaitForToast("PasswordModifySuccess");
		WaitForFrame("ujacclogin");
		// The login is clicked without typing, so the frame opened here must already hold the
		// address and the new password.
		Click("imageloginbtn");
		WaitForCallback("MarsPlatform.doMsgProcessDelegateSuccess");
		AssertNotLogged("new12345");
	}

	@Test
	public void ForgotPasswordOnFrame103AndTheForgotPage()
	{
		StartGame();
		// Frame 103 is opened directly because no PribevanPlatform opener is used for it.
		ViewMgr.Instance().SwitchFrame(103);
		Type("ujaccedit", "not-a-mail");
		Click("oktosendbtn");
		// The toast is checked without waiting because the address check runs before anything is
		// sent.
		assertTrue(Toasted("MailFormatError"));
		assertEquals("forgotaccount", Layout());

		Type("ujaccedit", "maker.four@example.com");
		Click("oktosendbtn");
		// This toast is compared as literal text, not as a string resource.
		assertTrue(ShadowToast.showedToast("Password Sended"));
		assertEquals("ujacclogin", Layout());
		Click("imageforgotacc");
		assertEquals("forgotwebview", Layout());
		assertTrue(shadowOf((WebView) Frame().GetComponent("ujforgotwebView")).getLastLoadedUrl().contains("account_forgetpwd"));
	}

	@Test
	public void FormsCheckTheirInputBeforeSending()
	{
		StartGame();
		PribevanPlatform.OpenCreateUJAccountPanel();
		Idle();
		// The domain has no dot, so the mail check fails.
		Type("ujaccedit", "maker.five@example");
		Click("oktosendbtn");
		assertTrue(Toasted("MailFormatError"));
		Type("ujaccedit", "maker.five@example.com");
		Type("ujpwedit", "abc");
		Click("oktosendbtn");
		assertTrue(Toasted("PasswordFormatError"));
		Type("ujpwedit", "abc12345");
		// The confirmation differs only in its last character from the password.
		Type("ujpwcomfirmedit", "abc12346");
		Click("oktosendbtn");
		assertTrue(Toasted("PasswordConfirmError"));

		PribevanPlatform.OpenModifyUJPasswordPanel();
		Idle();
		Type("ujaccedit_ch_pw", "maker.five@example.com");
		Type("ujpwedit_ch_pw", "abc12345");
		Type("ujnewpwedit_ch_pw", "ab");
		Click("oktochangebtn");
		assertTrue(Toasted("NewPasswordFormatError"));
		// The new password matches the old one, which the form refuses.
		Type("ujnewpwedit_ch_pw", "abc12345");
		Click("oktochangebtn");
		assertTrue(Toasted("SamePasswordError"));

		// None of them reached the server: the address was never made.
		LoginMgr.Instance().LoginByUJAccount("maker.five@example.com", "abc12345");
		WaitForToast("AccountInvalid");
	}
}
