/*
 * Starts the game with and without the storage permission and checks which dialog, frame or
 * activity follows. It covers a granted, refused or declined prompt and stale or empty permission
 * results. It also checks stored accounts that open the quick or bind frame, the terms page, and
 * the unchecked provision box that blocks every login button. Last, it follows the Hong Kong logo
 * and Facebook button art on the login frames. The helpers read the latest Robolectric dialog and
 * answer the explanation before any frame is shown.
 */
package com.pribevan.mars.view;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.pribevan.game.GameActivity;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The login panel, its permission prompt, the terms page and the Hong Kong art. */
public class LoginPanelTest extends MarsTestBase
{
	/**
	 * The text view with android.R.id.message holds an AlertDialog's message; the cast fails if
	 * the dialog has none.
	 */
	private static String DialogMessage(Dialog dialog)
	{
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Confirms the needpermission dialog on screen and returns the permission request it makes. */
	private ShadowActivity.PermissionsRequest ConfirmExplanation()
	{
		// The explanation must be the latest dialog and no frame may be open yet, since the login
		// panel waits for the permission.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(UjTools.GetStringResource("needpermission"), DialogMessage(ask));
		assertNull(Frame());
		((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();
		// The request must list at least two permissions with write storage second; index 1 throws
		// if fewer were asked for.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
		return request;
	}

	/** Starts the game without the storage permission and answers the permission request. */
	private void StartAndAnswerPermission(int grant)
	{
		StartGameAsIs();
		ShadowActivity.PermissionsRequest request = ConfirmExplanation();
		// 0 is PERMISSION_GRANTED, so the shadow app is granted storage before the result arrives,
		// and later permission checks agree with it.
		if (grant == 0)
			GrantStorage();
		// GameActivity pairs each permission with its result and passes them on as a tag "0"
		// message; both permissions get the same answer.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { grant, grant });
		Idle();
	}

	@Test
	public void GrantedStorageShowsFirstLoginFrame()
	{
		StartAndAnswerPermission(0);
		assertEquals("login_main", Frame().GetLayoutName());
	}

	@Test
	public void RefusedStorageOffersTheSettingsScreen()
	{
		StartAndAnswerPermission(-1);
		// A refusal opens no frame, only the offer to go to the settings screen.
		assertNull(Frame());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(UjTools.GetStringResource("gotopermissionsetting"), DialogMessage(offer));
		((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The intent's data is this app's package URI, so settings opens on its own details page.
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());
	}

	@Test
	public void DeclinedOrInterruptedPermissionOpensNothing()
	{
		// Declining the explanation must make no permission request at all.
		StartGameAsIs();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Idle();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertNull(Frame());

		MarsPlatform.OpenLoginAccountPanel();
		Idle();
		ShadowActivity.PermissionsRequest request = ConfirmExplanation();
		Dialog explanation = ShadowDialog.getLatestDialog();
		// A result for another request code, then an empty one for the right code, must both be
		// ignored: no frame opens and no new dialog replaces the explanation.
		activity.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, new int[] { 0, 0 });
		activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
		Idle();
		assertNull(Frame());
		assertSame(explanation, ShadowDialog.getLatestDialog());
	}

	@Test
	public void StoredAccountShowsQuickOrBindFrameAndExitCloses()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes at once, so the stored account exists before StartGame reads it.
		prefs.edit().putString("Mars_AccountId", "A1").putString("Mars_PlayerId", "10000123").putString("Mars_DeviceId", "D1").commit();
		StartGame();
		assertEquals("login_quick", Frame().GetLayoutName());
		assertEquals("10000123", ((TextView) Frame().GetComponent("acc_value_text")).getText().toString());
		Click("btn_exit");
		assertNull(Frame());
		assertEquals(0, MarsMain.Instance().MainLayout().getChildCount());
		// The printer writes "callback Platform.method" and the arguments' deepToString; "[[]]" is
		// one argument that prints as an empty list.
		assertEquals("callback MarsPlatform.doMsgProcessLoginViewClose [[]]", WaitForCallback("MarsPlatform.doMsgProcessLoginViewClose"));

		GameActivity.CALLBACK_LINES.clear();
		// With BindPlatform stored, the same account opens login_bind instead of login_quick.
		prefs.edit().putString("BindPlatform", "_UJ_FB_").commit();
		MarsPlatform.OpenLoginAccountPanel();
		Idle();
		assertEquals("login_bind", Frame().GetLayoutName());
		Click("btn_exit");
		assertNull(Frame());
		WaitForCallback("MarsPlatform.doMsgProcessLoginViewClose");
	}

	@Test
	public void ReadmeShowsTermsPageAndGoesBack()
	{
		StartGame();
		Click("readme");
		assertEquals("readme", Frame().GetLayoutName());
		WebView web = (WebView) Frame().GetComponent("webview");
		// The web view must have loaded the UserRuleTW string resource as its URL.
		assertEquals(UjTools.GetStringResource("UserRuleTW"), shadowOf(web).getLastLoadedUrl());
		Click("close");
		assertEquals("login_main", Frame().GetLayoutName());
	}

	@Test
	public void UncheckedProvisionStartsNoLogin()
	{
		StartGame();
		assertFalse(((CheckBox) Frame().GetComponent("checkbox")).isChecked());
		for (String button : new String[] { "btn_login_oc", "btn_login_fb", "btn_login_pwd" })
		{
			// The toast is reset before each click, so AssertToast sees this button's toast and
			// not the previous one.
			ShadowToast.reset();
			Click(button);
			AssertToast("NotCheckProvision");
		}
		// The refusals leave the main frame in place and open no dialog or activity.
		assertEquals("login_main", Frame().GetLayoutName());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void HongKongArtShowsOnLoginFrames()
	{
		// The Language resource is "tw" here, so the switch is called as Login_FrameViewBase.DoVisible
		// calls it, with "hk", on each login frame on screen.
		StartGame();
		for (int id : new int[] { 109, 110, 111, 112, 113, 114, 116 })
		{
			// Each id is switched to with 109 as its argument.
			ViewMgr.Instance().SwitchFrame(id, false, true, new Object[] { 109 });
			Idle();
			String layout = Frame().GetLayoutName();
			FrameLayout root = (FrameLayout) Frame().GetComponent(layout);
			SwitchUILanguage.Instance().LanguageSwitcher(root, "hk", layout);
			ImageView logo = (ImageView) root.findViewById(UjTools.GetResourceId("id", "logo"));
			// The layout name is the assertion message, so a failure names the frame without the
			// up_logo art.
			assertEquals(layout, UjTools.GetResourceId("drawable", "up_logo"), shadowOf(logo.getDrawable()).getCreatedFromResId());
		}
		// After the loop the frame on screen is the last one switched to, 116.
		View fb = Frame().GetComponent("btn_login_fb");
		assertEquals(UjTools.GetResourceId("drawable", "up_btn_login_fb"), shadowOf(fb.getBackground()).getCreatedFromResId());
	}
}
