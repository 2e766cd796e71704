package com.pribevan.mars.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The login state before and after a login, and another Mars service URL. */
public class LoginStateTest extends AccountTestBase
{
	/** The service URL is a static the SDK reset leaves alone: the next tests need the stand-in's. */
	@After
	public void RestoreServiceUrl()
	{
		NetworkDefine.URL_MARS_SERVICE = UjTools.GetStringResource("Mars_Service");
	}

	@Test
	public void LoginStateBeforeAndAfterALogin()
	{
		StartGame();
		assertFalse(LoginMgr.Instance().CheckLoginState());
		Idle();
		assertTrue(Toasted("PleaseLoginFirst"));
		assertFalse(LoginMgr.Instance().HasInfoForLogin());

		LoginMgr.Instance().LoginByOneClickV2();
		WaitFor("login tokens", () -> LoginMgr.Instance().HasLoginTokens());
		assertTrue(LoginMgr.Instance().CheckLoginState());
		assertEquals(LoginMgr.LoginState.LOGIN_SUCCESS, LoginMgr.Instance().GetLoginState());
		assertTrue(LoginMgr.Instance().HasInfoForLogin());
		assertTrue(LoginMgr.Instance().IsNewAccount());

		// A session taken over elsewhere asks for a new login ("1"/23 has no handler: nothing reaches the game).
		LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DUPLICATE;
		assertFalse(LoginMgr.Instance().CheckLoginState());
		Idle();
		assertTrue(Toasted("IllegalSession"));

		LoginMgr.Instance().ClearMarsInfoForLogin();
		assertEquals(LoginMgr.LoginState.NOT_LOGIN, LoginMgr.Instance().GetLoginState());
		assertFalse(LoginMgr.Instance().HasInfoForLogin());
	}

	@Test
	public void AnotherServiceUrlServesOnlyTheMarsAgent()
	{
		StartGame();
		String first = LoginMgr.Instance().GetServiceURL();
		String other = "http://localhost:18080/uj/webapi";
		LoginMgr.Instance().SetServiceURL(other);
		assertEquals(other, LoginMgr.Instance().GetServiceURL());
		LoginMgr.Instance().LoginByOneClickV2();
		WaitFor("login tokens", () -> LoginMgr.Instance().HasLoginTokens());
		assertTrue(LoginMgr.Instance().CheckMatchLoginedMarsUrl(other));
		assertFalse(LoginMgr.Instance().CheckMatchLoginedMarsUrl(first));

		// A URL the server does not serve for the Mars agent: the API agent keeps its own URL.
		LoginMgr.Instance().SetServiceURL("http://localhost:18080/mars/nowhere");
		MarsPlatform.AdditionalApiProtocol(700, new String[] {});
		WaitForCallback("MarsPlatform.doMsgProcessDelegateAdditionalProtocol");
	}
}
