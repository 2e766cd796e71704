package com.pribevan.mars.account;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: a logged-in player, toasts, the SDK's log, the Mars agent drained. */
abstract class AccountTestBase extends MarsTestBase
{
	/** Starts the game and logs in a new one-click player, leaving frame 110 on screen. */
	protected void StartGameLoggedIn()
	{
		StartGame();
		LoginMgr.Instance().LoginByOneClickV2();
		WaitFor("login tokens", () -> LoginMgr.Instance().HasLoginTokens());
	}

	protected static void WaitForToast(String name)
	{
		String text = UjTools.GetStringResource(name);
		WaitFor("toast " + name, () -> ShadowToast.showedToast(text));
	}

	protected static boolean Toasted(String name)
	{
		return ShadowToast.showedToast(UjTools.GetStringResource(name));
	}

	/** True when the SDK has logged a line (tag "MARS") that contains the text. */
	protected static boolean Logged(String text)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MARS"))
		{
			if (item.msg.contains(text))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits until everything queued on the Mars agent before this call has been answered: the
	 * agent sends one request at a time, in order, so the reply to an additional protocol sent now
	 * comes after them.
	 */
	protected static void DrainMarsAgent()
	{
		int before = Callbacks("MarsPlatform.doMsgProcessDelegateAdditionalProtocol").size();
		MarsPlatform.AdditionalMarsProtocol(9000, new String[] {});
		WaitFor("the Mars agent to drain", () -> Callbacks("MarsPlatform.doMsgProcessDelegateAdditionalProtocol").size() > before);
	}
}
