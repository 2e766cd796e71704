package com.pribevan.mars.login;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.WindowManager;

import com.pribevan.game.GameActivity;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the player and the game get when the server refuses a request or cannot be reached. */
public class LoginErrorPathsTest extends LoginTestBase
{
	/** A non-zero status (ServiceReplyResolver.StatusResolve) and error reply 56 (ErrorResolve). */
	@Test
	public void ServerRefusals()
	{
		NewAccount();
		LoginMgr.Instance().RequestBindPlatform(6, 0, "tw-user-2");
		Take("MarsPlatform.doMsgProcessDelegateBindSuccess");
		// Binding the same platform again: status 36003.
		LoginMgr.Instance().RequestBindPlatform(6, 0, "tw-user-3");
		assertEquals("callback " + ERROR + " [[36003]]", Take(ERROR));
		AssertToast("AlreadyBind");
		assertNull(FindCallback("MarsPlatform.doMsgProcessDelegateBindSuccess"));

		// Stored ids the server does not know: resuming them gets reply 56 with code 22.
		Prefs.Instance().SetValue("Mars_AccountId", "0badc0de");
		Prefs.Instance().SetValue("Mars_PlayerId", "10099999");
		MarsPlatform.OpenLoginAccountPanel();
		Idle();
		Click("btn_startgame");
		assertEquals("callback " + ERROR + " [[22]]", Take(ERROR));
		AssertToast("PlayerIdNotFound");
		assertNull(FindCallback(SUCCESS));
		assertEquals("login_quick", Layout());
	}

	/** An HTTP error code, a server that cannot be reached, and no network at all. */
	@Test
	public void NetworkFailures() throws Exception
	{
		StartGame();
		Tick();
		String url = NetworkDefine.URL_MARS_SERVICE;
		try
		{
			LoginMgr.Instance().SetServiceURL("http://localhost:18080/mars/nothing");
			Click("btn_login_oc");
			WaitFor("HTTP error toast", () -> (UjTools.GetStringResource("ResErrorCode") + "404").equals(ShadowToast.getTextOfLatestToast()));
			AssertOverlayGone();

			LoginMgr.Instance().SetServiceURL("http://localhost:1/mars/service");
			Frame().GetComponent("btn_login_oc").performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			WaitFor("progress closed", () -> !progress.isShowing());
			AssertOverlayGone();
		}
		finally
		{
			// The URL is static: later tests get the server back.
			LoginMgr.Instance().SetServiceURL(url);
		}
		assertEquals("login_main", Layout());
		assertEquals("", Pref("Mars_AccountId"));

		// Shown and dismissed from a worker thread, as a chained request that fails at once: the overlay closes.
		Thread worker = new Thread(() -> { WaitProgress.Instance().ShowProgress(); WaitProgress.Instance().DismissProgress(); });
		worker.start();
		worker.join();
		AssertOverlayGone();
		assertTrue(GameActivity.CALLBACK_LINES.isEmpty());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetMgr.Instance().NetworkDetect());
		assertEquals("callback MarsPlatform.doMsgProcessDelegateNetError [[2, -1]]", Take("MarsPlatform.doMsgProcessDelegateNetError"));
		AssertToast("NetworkConError");
	}

	private void AssertOverlayGone()
	{
		Idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
}
