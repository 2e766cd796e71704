/*
 * Drives Facebook login and bind through the login panel and LoginMgr, using the helpers of
 * FacebookTestBase to store tokens, open and leave screens, and wait for callbacks. FB_Login_token
 * is stored under the login app id and FB_Game_token under the game app id. With both tokens,
 * login reaches success without any screen; with only the login token,
 * RequestExtendedPermissionActivity opens; with no token, FacebookLoginActivity opens. Finished
 * logins are counted through Callbacks(SUCCESS), so later checks expect totals that grow with each
 * login.
 */
package com.pribevan.mars.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;

import com.facebook.AccessToken;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook login and bind through MarsServer, the game-app permission step and the token rules. */
public class FacebookLoginTest extends FacebookTestBase
{
	/**
	 * The callback name of a completed login; counting its lines tells how many logins have
	 * finished.
	 */
	private static final String SUCCESS = "MarsPlatform.doMsgProcessDelegateSuccess";

	/**
	 * Ticks the panel checkbox and then presses the Facebook button, so in these tests only the
	 * tokens and the network decide the outcome.
	 */
	private static void ClickFacebookLogin()
	{
		((CheckBox) Frame().GetComponent("checkbox")).setChecked(true);
		Click("btn_login_fb");
	}

	/** With the tokens of an earlier login, frame 109's button and LoginByFacebook log in through MarsServer. */
	@Test
	public void LoginWithStoredTokens()
	{
		StartGame();
		StoreToken("FB_Login_token", FacebookDefine.FACEBOOK_MARS_APP_ID, "public_profile");
		StoreToken("FB_Game_token", FacebookDefine.FACEBOOK_GAME_APP_ID, "public_profile");
		ClickFacebookLogin();
		WaitForCallback(SUCCESS);
		// With both tokens the login finishes without starting any screen, closes the panel and
		// shows the LoginSuccess toast.
		assertTrue(FacebookPlatform.IsBindFacebook());
		assertNull(Frame());
		AssertToast("LoginSuccess");
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The current player id is kept so it can be compared after the LoginByFacebook login.
		String pribevanPlayer = LoginMgr.Instance().GetPlayerID();
		LoginMgr.Instance().LoginByFacebook(new String[]{"public_profile"}, true);
		WaitFor("second login", () -> Callbacks(SUCCESS).size() == 2);
		assertNotEquals("type 1 is another SNS account", pribevanPlayer, LoginMgr.Instance().GetPlayerID());
	}

	/** Facebook login refused: unticked box, no network, and no token (the Facebook login screen opens; the player leaves it). */
	@Test
	public void LoginRefusals()
	{
		StartGame();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The online info is saved before it is cleared, so it can be restored for the attempt
		// without tokens.
		shadowOf(cm).setActiveNetworkInfo(null);
		ClickFacebookLogin();
		AssertToast("NetworkConError");
		assertEquals("callback MarsPlatform.doMsgProcessDelegateNetError [[2, -1]]", WaitForCallback("MarsPlatform.doMsgProcessDelegateNetError"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(online);
		ClickFacebookLogin();
		FacebookLoginActivity login = OpenScreen(FacebookLoginActivity.class);
		assertArrayEquals(new String[]{"public_profile"}, login.getIntent().getStringArrayExtra("permission"));
		// The intent carries the requested permission and platform 16, the same number the bind
		// callback reports in BindFromFrame111.
		assertEquals(16, login.getIntent().getIntExtra("platform", 0));
		FacebookActivityOf(login);
		// Leaving the Facebook screen counts as a cancel: the cancel callback and the AuthCanceled
		// toast follow, and no success line is recorded.
		LeaveScreen(login);
		assertEquals("callback FacebookPlatform.doFacebookCallbackOnCancel [[login]]", WaitForCallback("FacebookPlatform.doFacebookCallbackOnCancel"));
		AssertToast("AuthCanceled");
		assertEquals(0, Callbacks(SUCCESS).size());
	}

	/** Frame 111's Facebook button binds the stored account ("1"/4); the panel then shows 112. */
	@Test
	public void BindFromFrame111()
	{
		StartGame();
		// After a one-click login and start game, the account is stored, so reopening the panel
		// shows login_quick instead of login_main.
		LoginOneClick();
		Click("btn_startgame");
		MarsPlatform.OpenLoginAccountPanel();
		Idle();
		assertEquals("login_quick", Frame().GetLayoutName());

		// The tokens are stored only after the quick login, so the bind uses them for the account
		// already logged in.
		StoreToken("FB_Login_token", FacebookDefine.FACEBOOK_MARS_APP_ID, "public_profile");
		StoreToken("FB_Game_token", FacebookDefine.FACEBOOK_GAME_APP_ID, "public_profile");
		Frame().GetComponent("btn_fb").performClick();
		assertEquals("callback MarsPlatform.doMsgProcessDelegateBindSuccess [[" + LoginMgr.Instance().GetPlayerID() + ", 16]]",
				WaitForCallback("MarsPlatform.doMsgProcessDelegateBindSuccess"));
		// The bind mode is back at -1 once the bind finishes, and the panel then opens on
		// login_bind.
		assertEquals(-1, LoginMgr.Instance().GetBindMode());
		MarsPlatform.OpenLoginAccountPanel();
		Idle();
		assertEquals("login_bind", Frame().GetLayoutName());
	}

	/**
	 * Double login asks the game app for its token after MarsServer's reply; the answer is kept
	 * in FacebookPrefs and checked by app and permission; ForceLogOut leaves the kept tokens, so the
	 * next ForceLogin needs no screen; the player cancelling the step is error 31; without double
	 * login the step is skipped.
	 */
	@Test
	public void DoubleLoginAndTokens()
	{
		StartGame();
		StoreToken("FB_Login_token", FacebookDefine.FACEBOOK_MARS_APP_ID, "public_profile");
		ClickFacebookLogin();
		// Only the login token is stored, so after the server reply the game-app step opens, and
		// no success is recorded until it is answered.
		RequestExtendedPermissionActivity step = OpenScreen(RequestExtendedPermissionActivity.class);
		// Type 1 matches the second argument HasContainPermission takes for the game-app token
		// below, where 0 is the login app.
		assertEquals(1, step.getIntent().getIntExtra("type", 0));
		assertTrue(step.getIntent().getBooleanExtra("isLogin", false));
		assertEquals(0, Callbacks(SUCCESS).size());
		// The answer is a game-app token with public_profile and openid; the callback reports
		// RequestPermission with fb-user.
		AnswerLogin(step, Token(FacebookDefine.FACEBOOK_GAME_APP_ID, "public_profile", "openid"));
		assertEquals("callback FacebookPlatform.doFacebookCallbackOnSuccess [[RequestPermission, fb-user]]", WaitForCallback("FacebookPlatform.doFacebookCallbackOnSuccess"));
		assertEquals("a new account shows its ids first", "login_success", Frame().GetLayoutName());
		// A new account stops on login_success, and pressing start game completes the login.
		Frame().GetComponent("btn_startgame").performClick();
		WaitForCallback(SUCCESS);

		FacebookPlugin plugin = FacebookPlugin.Instance();
		assertTrue(plugin.HasContainPermission("public_profile", 1));
		assertFalse(plugin.HasContainPermission("user_friends", 1));
		assertFalse("a game-app token is not the login app's", plugin.HasContainPermission("public_profile", 0));
		// ForceLogOut clears the SDK's current token, but the tokens kept in FacebookPrefs remain,
		// so the next login reaches a second success without any screen.
		plugin.ForceLogOut();
		assertNull(AccessToken.getCurrentAccessToken());
		LoginMgr.Instance().LoginByPribevanFacebook(true);
		WaitFor("login with kept tokens", () -> Callbacks(SUCCESS).size() == 2);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Clearing the prefs and storing only the login token brings the game-app step back, this
		// time to be cancelled.
		FacebookPrefs.Instance().ClearFacebookPrefs();
		StoreToken("FB_Login_token", FacebookDefine.FACEBOOK_MARS_APP_ID, "public_profile");
		LoginMgr.Instance().LoginByPribevanFacebook(true);
		step = OpenScreen(RequestExtendedPermissionActivity.class);
		FacebookActivityOf(step);
		LeaveScreen(step);
		// Cancelling the step fails the login with error 31, together with a RequestPermission
		// cancel callback.
		assertEquals("callback MarsPlatform.doMsgProcessDelegateError [[31]]", WaitForCallback("MarsPlatform.doMsgProcessDelegateError"));
		assertEquals("callback FacebookPlatform.doFacebookCallbackOnCancel [[RequestPermission]]", FindCallback("FacebookPlatform.doFacebookCallbackOnCancel"));

		// With double login off the game-app step is skipped, so the login token alone gives a
		// third success.
		plugin.SetDoubleLogin(false);
		LoginMgr.Instance().LoginByPribevanFacebook(true);
		WaitFor("login without the step", () -> Callbacks(SUCCESS).size() == 3);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
