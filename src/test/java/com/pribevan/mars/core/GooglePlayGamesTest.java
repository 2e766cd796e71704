/*
 * Drives Google Play Games sign-in through GooglePlatform: InitGooglePlayApi starts
 * GooglePlayActivity, which connects the static GooglePlayAPI client, and achievement calls are
 * checked before and after a connection. Each test first nulls GooglePlayAPI.mClient, so it starts
 * with no client from another test. Without Play services the page shows the services error dialog
 * and no achievement reaches Play Games. With a shadow reporting SUCCESS the client connects, and
 * the achievements intent carries the unlocked list and step counts. With no network the init
 * stops at a toast and a net-error callback.
 */
package com.pribevan.mars.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.pribevan.mars.GooglePlay.GooglePlayAPI;
import com.pribevan.mars.GooglePlay.GooglePlayActivity;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google Play Games connects through GooglePlayActivity; achievements wait for a connection. */
public class GooglePlayGamesTest extends MarsTestBase
{
	@Test
	public void InitStartsGooglePlayActivityAndAchievementsWaitForAConnection()
	{
		GooglePlayAPI.mClient = null;
		StartGame();

		GooglePlatform.InitGooglePlayApi();
		Idle();
		// Robolectric records started activities rather than launching them, so the test takes the
		// intent and builds the page from it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GooglePlayActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(GooglePlayActivity.class, intent).setup();

		// Play services answer SERVICE_INVALID here: the connection fails with no resolution, so the error dialog shows.
		WaitFor("the Play services error dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String unsupported = UjTools.GetStringResource("common_google_play_services_unsupported_text");
		// The expected text is the unsupported-services resource with the app name filled into its
		// format placeholder.
		assertEquals(String.format(unsupported, UjTools.GetApplicationName(activity)), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertFalse(GooglePlayAPI.Instance().IsSignedIn());

		// While not connected, none of these three calls starts an activity.
		GooglePlatform.ShowArchievemet();
		GooglePlatform.UnlockAchievement("achievement_first_login", true);
		GooglePlatform.IncrementAchievements("achievement_ten_logins", 3);
		Idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The revealed list of the achievements intent is empty, so the unlock made while
		// disconnected was not recorded.
		Intent achievements = Games.Achievements.getAchievementsIntent(null);
		assertEquals(new ArrayList<String>(), achievements.getStringArrayListExtra("revealed"));
	}

	@Test
	@Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
	public void WithPlayServicesTheClientConnectsAndAchievementsReachPlayGames()
	{
		GooglePlayAPI.mClient = null;
		StartGame();

		GooglePlatform.InitGooglePlayApi();
		Idle();
		GooglePlayActivity page = Robolectric.buildActivity(GooglePlayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		WaitFor("the connection", () -> GooglePlayAPI.Instance().IsSignedIn());
		// Once signed in, the page finishes itself.
		assertTrue(page.isFinishing());
		// The page started once more while the client is connected closes as well.
		GooglePlayActivity again = Robolectric.buildActivity(GooglePlayActivity.class, new Intent(activity, GooglePlayActivity.class)).setup().get();
		// WaitFor polls because the second page may close after setup has returned.
		WaitFor("the second page to close", again::isFinishing);

		GooglePlatform.UnlockAchievement("achievement_first_login", true);
		GooglePlatform.IncrementAchievements("achievement_ten_logins", 3);
		GooglePlatform.ShowArchievemet();
		// ShowArchievemet is called last, so its single started intent carries both the unlock and
		// the 3 increment steps.
		Intent achievements = shadowOf(activity).getNextStartedActivity();
		assertEquals(Arrays.asList("achievement_first_login"), achievements.getStringArrayListExtra("unlocked"));
		assertEquals(3, achievements.getBundleExtra("steps").getInt("achievement_ten_logins"));
	}

	/** The device's part: Play services installed and up to date. */
	@Implements(GoogleApiAvailability.class)
	public static class PlayServicesPresent
	{
		/**
		 * Every availability query answers SUCCESS, whatever minimum version is asked, so the
		 * client goes on to connect.
		 */
		@Implementation
		protected int isGooglePlayServicesAvailable(Context context, int minApkVersion)
		{
			return ConnectionResult.SUCCESS;
		}
	}

	@Test
	public void InitWithoutNetworkReportsNetError()
	{
		GooglePlayAPI.mClient = null;
		StartGame();
		// Clearing the active network info makes the device look offline before init.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		GooglePlatform.InitGooglePlayApi();
		AssertToast("NetworkConError");
		assertEquals("callback MarsPlatform.doMsgProcessDelegateNetError [[2, -1]]", FindCallback("MarsPlatform.doMsgProcessDelegateNetError"));
		// When offline, no sign-in page is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
