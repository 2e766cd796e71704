/*
 * Sends tagged messages through MarsMain.SendMessage and compares the lines GameActivity records
 * in CALLBACK_LINES with the expected callback of each platform. In each row the first element is
 * the tag, the second the message id, and the rest the data, which shows up in the callback line
 * as a list. A second test switches MarsDefine.SendMessages off, then sends unknown tags and ids,
 * and expects nothing recorded. The permission part checks that a refused grant reaches OnDenied.
 */
package com.pribevan.mars.core;

import android.Manifest;

import com.pribevan.game.GameActivity;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.common.PermissionManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Every tag reaches its platform's Callback with its data, unless messages are switched off. */
public class MessageRoutingTest extends MarsTestBase
{
	/**
	 * Each row matches the line at the same position in EXPECTED, so the two lists must keep the
	 * same order.
	 */
	private static final String[][] MESSAGES = {
		{ "1", "4", "10001", "13" },
		{ "2", "5", "unsupported" },
		{ "3", "1", "2" },
		{ "4", "1", "login", "1234567890" },
		{ "7", "3", "1" },
	};

	private static final List<String> EXPECTED = Arrays.asList(
		"callback MarsPlatform.doMsgProcessDelegateBindSuccess [[10001, 13]]",
		"callback GooglePlatform.doEventDeviceNotSupportGooglePlayService [[unsupported]]",
		"callback PribevanPlatform.doUJEventRequestGold [[2]]",
		"callback FacebookPlatform.doFacebookCallbackOnSuccess [[login, 1234567890]]",
		"callback TelephoneVerifyPlatform.doEventRequestPassSucceeded ");

	private final List<String> _permissionResults = new ArrayList<String>();

	@Test
	public void EachTagReachesItsPlatform()
	{
		StartGame();
		// The list is static, so it is cleared and only this test's lines are compared.
		GameActivity.CALLBACK_LINES.clear();
		SendAll();
		assertEquals(EXPECTED, GameActivity.CALLBACK_LINES);

		PermissionManager.Instance().RequestPermissions(new String[]{ Manifest.permission.RECORD_AUDIO }, new PermissionManager.PermissionRequestCallbacks() {
			public void OnConfirm(String[] permissions) { _permissionResults.add("confirm " + Arrays.toString(permissions)); }
			public void OnCancel(String[] permissions) { _permissionResults.add("cancel " + Arrays.toString(permissions)); }
			public void OnDenied(String[] permissions) { _permissionResults.add("denied " + Arrays.toString(permissions)); }
		}, true);
		// The request code is read back from the shadow, so the result answers the request
		// PermissionManager actually made.
		int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
		// -1 is PackageManager.PERMISSION_DENIED, and the refusal arrives at OnDenied with the
		// permission list.
		activity.onRequestPermissionsResult(requestCode, new String[]{ Manifest.permission.RECORD_AUDIO }, new int[]{ -1 });
		Idle();
		assertEquals(Arrays.asList("denied [" + Manifest.permission.RECORD_AUDIO + "]"), _permissionResults);
	}

	@Test
	public void SwitchedOffOrUnknownMessagesAreDropped()
	{
		StartGame();
		GameActivity.CALLBACK_LINES.clear();
		MarsDefine.SendMessages = false;
		try
		{
			SendAll();
		}
		finally
		{
			// The static switch is restored in finally because the sends below, and later tests,
			// need messages on.
			MarsDefine.SendMessages = true;
		}
		// With messages back on, these pairs still produce no callback: the unknown tags 0, 5 and
		// 6, and ids the known tags do not route.
		for (String[] message : new String[][]{ { "5", "1" }, { "6", "1" }, { "1", "23" }, { "2", "99" }, { "3", "99" }, { "4", "99" }, { "7", "99" }, { "0", "999" } })
		{
			MarsMain.Instance().SendMessage(message[0], message[1], new String[]{ "x" });
		}
		// Idle runs any posted work before the empty check, so a late callback line would still
		// fail it.
		Idle();
		assertEquals(new ArrayList<String>(), GameActivity.CALLBACK_LINES);
	}

	private static void SendAll()
	{
		for (String[] message : MESSAGES)
		{
			MarsMain.Instance().SendMessage(message[0], message[1], Arrays.copyOfRange(message, 2, message.length));
		}
		Idle();
	}
}
