package com.pribevan.mars.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.pribevan.game.GameActivity;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Drives the login frames the way a player does, and reads what the game is told. */
abstract class LoginTestBase extends MarsTestBase
{
	static final String SUCCESS = "MarsPlatform.doMsgProcessDelegateSuccess";
	static final String ERROR = "MarsPlatform.doMsgProcessDelegateError";

	/** The device's part: shared storage is mounted, and Facebook's init provider (Robolectric starts no providers) has run; its tasks go nowhere. */
	@Before
	public void DeviceAsInGame()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FacebookSdk.setExecutor(task -> { });
		Robolectric.setupContentProvider(FacebookInitProvider.class);
	}

	static FrameViewBase Frame()
	{
		return ViewMgr.Instance().GetCurrentFrame();
	}

	static String Layout()
	{
		return Frame() == null ? null : Frame().GetLayoutName();
	}

	static void WaitFrame(String layout)
	{
		WaitFor("frame " + layout, () -> layout.equals(Layout()));
	}

	static void Click(String id)
	{
		Frame().GetComponent(id).performClick();
		Idle();
	}

	/** Ticks frame 109's terms checkbox. */
	static void Tick()
	{
		((CheckBox) Frame().GetComponent("checkbox")).setChecked(true);
	}

	static void Type(String id, String text)
	{
		((TextView) Frame().GetComponent(id)).setText(text);
	}

	static String Text(String id)
	{
		return ((TextView) Frame().GetComponent(id)).getText().toString();
	}

	static String Pref(String key)
	{
		return Prefs.Instance().GetValue(key, "");
	}

	/** Answers the confirm dialog that is on screen. */
	static void AnswerDialog(String message, boolean confirm)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof AlertDialog && d.isShowing());
		assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		((AlertDialog) d).getButton(confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		Idle();
	}

	static void AssertToast(String name)
	{
		Idle();
		assertEquals(UjTools.GetStringResource(name), ShadowToast.getTextOfLatestToast());
	}

	/** The one callback line with this prefix, after waiting for it; the lines are then cleared. */
	static String Take(String prefix)
	{
		String line = WaitForCallback(prefix);
		GameActivity.CALLBACK_LINES.clear();
		return line;
	}

	/** Job 2 from the start: a new quick account made and started; returns {playerId, password}. */
	String[] NewAccount()
	{
		StartGame();
		Tick();
		Click("btn_login_oc");
		WaitFrame("login_success");
		Click("btn_startgame");
		Take(SUCCESS);
		return new String[] { Pref("Mars_PlayerId"), Pref("Mars_Password") };
	}

	/** The game started anew in a new process: the stored prefs stay, the SDK's memory does not. */
	void Restart() throws Exception
	{
		CloseGame();
		ResetSdk();
		StartGame();
	}
}
