package com.pribevan.mars.login;

import com.pribevan.game.GameActivity;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;

import static org.junit.Assert.*;

/** The login panel's logins, binds and account changes, against the Mars server stand-in. */
public class LoginTest extends LoginTestBase
{
	/** One-click login makes a new account, frame 110 shows it and its start button logs in. */
	@Test
	public void OneClickLogin()
	{
		StartGame();
		assertEquals("login_main", Layout());
		LoginOneClick();
		String pid = Pref("Mars_PlayerId");
		assertTrue(pid.matches("\\d+") && !Pref("Mars_AccountId").isEmpty());
		assertEquals(pid, Text("acc_value_text"));
		assertEquals(Pref("Mars_Password"), Text("pwd_value_text"));
		assertTrue(UjTools.CheckPasswordFormat(Pref("Mars_Password")));
		AssertNotLogged(Pref("Mars_Password"));
		assertEquals(pid, QuHash.Decrypt(SystemSetting.Instance().GetValue("SYS_PID"), "MARS"));
		assertNull(FindCallback(SUCCESS));
		WaitFor("screenshot", () -> activity.getExternalFilesDir(null).list((dir, name) -> name.endsWith(".png")).length == 1);

		Click("btn_startgame");
		assertEquals(SuccessLine(), Take(SUCCESS));
		AssertToast("LoginSuccess");
		assertNull(Frame());
	}

	/** "1"/1 as the game must get it: token, session and passkey of the login. */
	private static String SuccessLine()
	{
		LoginMgr m = LoginMgr.Instance();
		return "callback " + SUCCESS + " [[" + m.GetAccessToken() + ", " + m.GetLoginSession() + ", " + m.GetPassKey() + "]]";
	}

	/** Login tail: before the panel was ever opened (storage refused), even a new account only gets "1"/1 and the toast. */
	@Test
	public void LoginOutsideThePanel()
	{
		StartGameAsIs();
		AnswerDialog(UjTools.GetStringResource("needpermission"), false);
		assertNull(Frame());
		LoginMgr.Instance().LoginByOneClickV2();
		Take(SUCCESS);
		AssertToast("LoginSuccess");
		assertTrue(LoginMgr.Instance().IsNewAccount());
		assertNull(Frame());
	}

	/** A later start shows frame 111 for the stored account; its start button logs in. */
	@Test
	public void ResumeStoredAccount() throws Exception
	{
		String pid = NewAccount()[0];
		Restart();
		assertEquals("login_quick", Layout());
		assertEquals(pid, Text("acc_value_text"));
		assertFalse(LoginMgr.Instance().HasLoginTokens());
		Click("btn_startgame");
		String line = Take(SUCCESS);
		assertEquals(SuccessLine(), line);
		assertEquals(LoginMgr.LoginState.LOGIN_SUCCESS, LoginMgr.Instance().GetLoginState());
		AssertToast("LoginSuccess");
		assertNull(Frame());
	}

	/** Frame 114 checks the password's format, and the server checks the password. */
	@Test
	public void PlayerIdAndPassword()
	{
		String[] acc = NewAccount();
		LoginMgr.Instance().ClearMarsInfoForLogin();
		MarsPlatform.OpenLoginAccountPanel();
		Idle();
		Tick();
		Click("btn_login_pwd");
		assertEquals("login_input", Layout());
		GameActivity.CALLBACK_LINES.clear();

		Type("acc_input", acc[0]);
		Type("pwd_input", "ab#");
		Click("btn_login");
		AssertToast("PasswordFormatError");

		Type("pwd_input", acc[1] + "x");
		Click("btn_login");
		assertEquals("callback " + ERROR + " [[41004, 2]]", Take(ERROR));
		AssertToast("AccountPasswordError");
		assertEquals("", Pref("Mars_PlayerId"));

		Type("pwd_input", acc[1]);
		Click("btn_login");
		Take(SUCCESS);
		AssertToast("LoginSuccess");
		assertEquals(acc[0], Pref("Mars_PlayerId"));
		assertEquals(acc[1], Pref("Mars_Password"));
		assertNull(Frame());
	}

	/** Frame 116's new quick login asks first; cancel keeps the account, confirm clears it and makes a new one. */
	@Test
	public void SwitchAccount()
	{
		String pid = NewAccount()[0];
		MarsPlatform.OpenLoginAccountPanel();
		Idle();
		Click("btn_change_acc");
		assertEquals("login_change_account", Layout());

		Click("btn_new_quick_login");
		AnswerDialog(UjTools.GetStringResource("ClearLoginInfoMessage"), false);
		assertEquals(pid, Pref("Mars_PlayerId"));
		Click("btn_back");
		assertEquals("login_quick", Layout());

		Click("btn_change_acc");
		Click("btn_new_quick_login");
		AnswerDialog(UjTools.GetStringResource("ClearLoginInfoMessage"), true);
		assertNotNull(FindCallback("MarsPlatform.doMsgProcessClearUserInfo"));
		WaitForFrame("login_success");
		assertNotEquals(pid, Pref("Mars_PlayerId"));
		assertEquals(Pref("Mars_PlayerId"), Text("acc_value_text"));
	}

	/** Clearing the stored info forgets the account and the login, and tells the game ("1"/10). */
	@Test
	public void ClearStoredInfo()
	{
		NewAccount();
		LoginMgr.Instance().ClearMarsInfoForLogin();
		Idle();
		assertEquals("callback MarsPlatform.doMsgProcessClearUserInfo [null]", FindCallback("MarsPlatform.doMsgProcessClearUserInfo"));
		AssertToast("ClearLoginInfo");
		assertFalse(LoginMgr.Instance().HasInfoForLogin());
		assertEquals(LoginMgr.LoginState.NOT_LOGIN, LoginMgr.Instance().GetLoginState());
		assertEquals("", SystemSetting.Instance().GetValue("SYS_PID"));
		MarsPlatform.OpenLoginAccountPanel();
		Idle();
		assertEquals("login_main", Layout());
	}

	/** Frame 119 (reached through a login when not logged in) checks both entries, then the server changes the password. */
	@Test
	public void ChangeQuickAccountPassword() throws Exception
	{
		String pid = NewAccount()[0];
		Restart();
		Click("btn_modifypwd_quick");
		WaitForFrame("login_input_quick_modifypassword");
		assertEquals(pid, Text("acc_logined_text"));

		Type("new_pass_input", "abc");
		Type("confirm_input", "abc");
		Click("uj_btn_send_confirm");
		AssertToast("NewPasswordFormatError");
		Type("new_pass_input", "newpass1");
		Type("confirm_input", "newpass2");
		Click("uj_btn_send_confirm");
		AssertToast("PasswordConfirmError");

		Type("confirm_input", "newpass1");
		Click("uj_btn_send_confirm");
		WaitForFrame("login_quick");
		AssertToast("PasswordModifySuccess");
		assertEquals("newpass1", Pref("Mars_Password"));
		assertTrue(LoginMgr.Instance().HasLoginTokens());
		Click("btn_modifypwd_quick");
		assertEquals("login_input_quick_modifypassword", Layout());
	}

	/** The ids of a player id come back from the server and are stored; no message goes to the game. */
	@Test
	public void RecoverIdsByPlayerId()
	{
		String pid = NewAccount()[0];
		String accountId = Pref("Mars_AccountId"), deviceId = Pref("Mars_DeviceId");
		LoginMgr.Instance().ClearMarsInfoForLogin();
		GameActivity.CALLBACK_LINES.clear();
		LoginMgr.Instance().RequestHashedAccountIdByPlayerId(pid);
		WaitFor("stored ids", () -> accountId.equals(Pref("Mars_AccountId")));
		assertEquals(pid, Pref("Mars_PlayerId"));
		assertEquals(deviceId, Pref("Mars_DeviceId"));
		assertTrue(GameActivity.CALLBACK_LINES.isEmpty());
	}

	/** A caller's SNS token binds the account ("1"/4), and later logs in to that same account. */
	@Test
	public void SnsTokenBindAndLogin()
	{
		String pid = NewAccount()[0];
		LoginMgr.Instance().RequestBindPlatform(6, 0, "tw-user-1");
		assertEquals("callback MarsPlatform.doMsgProcessDelegateBindSuccess [[" + pid + ", 6]]", Take("MarsPlatform.doMsgProcessDelegateBindSuccess"));
		AssertToast("BindSuccess");
		assertEquals("_UJ_TW_", LoginMgr.Instance().GetBindPlatform());

		LoginMgr.Instance().ClearMarsInfoForLogin();
		LoginMgr.Instance().RequestHashedAccountIdBySnsV2(6, "tw-user-1");
		Take(SUCCESS);
		assertEquals(pid, Pref("Mars_PlayerId"));
		assertEquals("_UJ_TW_", Pref("BindPlatform"));

		// An SNS login the server refuses with error reply 56 ends there: the stored account is not logged in instead.
		LoginMgr.Instance().RequestHashedAccountIdBySnsV2(13, "10099999,nopass1");
		assertEquals("callback " + ERROR + " [[22]]", Take(ERROR));
		Settle();
		assertNull(FindCallback(SUCCESS));
	}
}
