package com.pribevan.mars.account;

import android.view.View;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.pribevan.game.GameActivity;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Steps the account tests share: a logged-in player, the frame on screen, typing, clicking, toasts. */
abstract class AccountTestBase extends MarsTestBase
{
	/**
	 * On a device the Facebook SDK's own content provider initializes it at start (logging out, as
	 * clearing the stored login does, needs that); Robolectric creates no providers. Its tasks go
	 * nowhere: there is no network here.
	 */
	@Before
	public void StartFacebookSdk()
	{
		FacebookSdk.setExecutor(task -> { });
		Robolectric.setupContentProvider(FacebookInitProvider.class);
	}

	/** Starts the game and logs in a new one-click player (job 2), leaving frame 110 on screen. */
	protected void StartGameLoggedIn()
	{
		StartGame();
		LoginMgr.Instance().LoginByOneClickV2();
		WaitFor("login tokens", () -> LoginMgr.Instance().HasLoginTokens());
	}

	protected static String Frame()
	{
		FrameViewBase frame = ViewMgr.Instance().GetCurrentFrame();
		return frame == null ? null : frame.GetLayoutName();
	}

	protected static void WaitForFrame(String layout)
	{
		WaitFor("frame " + layout, () -> layout.equals(Frame()));
	}

	protected static View Find(String id)
	{
		return ViewMgr.Instance().GetCurrentFrame().GetComponent(id);
	}

	protected static void Type(String id, String text)
	{
		((EditText) Find(id)).setText(text);
	}

	protected static void Click(String id)
	{
		Find(id).performClick();
		Idle();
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

	/** The lines the game printed for a callback, e.g. "MarsPlatform.doMsgProcessDelegateAdditionalProtocol". */
	protected static List<String> Callbacks(String prefix)
	{
		synchronized (GameActivity.CALLBACK_LINES)
		{
			return GameActivity.CALLBACK_LINES.stream().filter(l -> l.startsWith("callback " + prefix)).collect(Collectors.toList());
		}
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
