package com.pribevan.mars.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.game.GameActivity;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.common.Prefs;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Drives the login frames the way a player does, and reads what the game is told. */
abstract class LoginTestBase extends MarsTestBase
{
	static final String SUCCESS = "MarsPlatform.doMsgProcessDelegateSuccess";
	static final String ERROR = "MarsPlatform.doMsgProcessDelegateError";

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

	/** The one callback line with this prefix, after waiting for it; the lines are then cleared. */
	static String Take(String prefix)
	{
		String line = WaitForCallback(prefix);
		GameActivity.CALLBACK_LINES.clear();
		return line;
	}

	/** One-click login from the start: a new quick account made and started; returns {playerId, password}. */
	String[] NewAccount()
	{
		StartGame();
		LoginOneClick();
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
