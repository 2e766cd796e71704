/*
 * Drives the Facebook plugin's social calls and the Instagram photo share through Robolectric, and
 * checks what reaches Facebook's screens and which callback lines reach the game. Each test first
 * calls StartGame, and most then store a game-app token under FB_Game_token, because these calls
 * use that token rather than logging in. Graph requests that the SDK queues are found by path with
 * WaitForGraphRequest. Answer or Fail then feeds each request its result directly, so the request
 * itself is never executed. Screens the game starts are opened with OpenScreen, and their Facebook
 * or Instagram results are faked with receiveResult.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.PlatformProxyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing, friends, game requests, app events and the Instagram photo share. */
public class FacebookSocialTest extends FacebookTestBase
{
	/**
	 * The shared link: the tests expect it verbatim in the share dialog's extras and in the Graph
	 * "link" parameter.
	 */
	private static final String URL = "http://localhost:18080/applink";

	private static void Answer(GraphRequest request, String json) throws Exception
	{
		// Builds a response that carries both the raw text and the parsed object and hands it to
		// the request's own callback. The JSONObject constructor throws on malformed JSON, which
		// is why the method declares Exception.
		request.getCallback().onCompleted(new GraphResponse(request, null, json, new JSONObject(json)));
		Idle();
	}

	private static void Fail(GraphRequest request, String message)
	{
		// A response with no body and only an error of code 500. The message text is passed
		// through to the game, so "graph unreachable" ends up as [[FriendList, graph
		// unreachable]].
		request.getCallback().onCompleted(new GraphResponse(request, null, null, null, null, new FacebookRequestError(500, "GraphMethodException", message)));
		Idle();
	}

	private static byte[] Png()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 4x4 bitmap compressed to PNG gives real image bytes for SharePhoto and for the file
		// Instagram receives. PNG is lossless, so the quality value of 100 has no effect.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private void Install(String packageName)
	{
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		// Only the package name is set. That is enough for package-manager lookups of the app to
		// succeed, which switches the editable photo share and the Instagram share from their "not
		// installed" paths.
		shadowOf(activity.getPackageManager()).installPackage(app);
	}

	/** The editable shares open Facebook's dialog with the link or photo; the others post through ShareApi with the game token. */
	@Test
	public void ShareLinkAndPhoto() throws Exception
	{
		StartGame();
		StoreToken("FB_Game_token", FacebookDefine.FACEBOOK_GAME_APP_ID, "public_profile");
		// true asks for the editable share, which opens Facebook's dialog. The false call below
		// posts through Graph instead.
		FacebookPlugin.Instance().ShareLink(URL, true);
		FacebookSharerActivity sharer = OpenScreen(FacebookSharerActivity.class);
		Intent dialog = FacebookActivityOf(sharer);
		assertTrue(String.valueOf(dialog.getExtras()).contains(URL));
		// Facebook's page comes back with no result the share callback knows: the page closes as a cancel.
		shadowOf(sharer).receiveResult(dialog, Activity.RESULT_OK, null);
		assertTrue(sharer.isFinishing());
		LeaveScreen(sharer);
		assertEquals("callback FacebookPlatform.doFacebookCallbackOnCancel [[SharePhoto]]", WaitForCallback("FacebookPlatform.doFacebookCallbackOnCancel"));

		FacebookPlugin.Instance().ShareLink(URL, false);
		// The non-editable link share posts to me/feed with the game token, and the Graph answer's
		// id, post-1, comes back in the success line.
		GraphRequest feed = WaitForGraphRequest("me/feed");
		assertEquals(Token(FacebookDefine.FACEBOOK_GAME_APP_ID).getToken(), feed.getAccessToken().getToken());
		assertEquals(URL, feed.getParameters().getString("link"));
		Answer(feed, "{\"id\":\"post-1\"}");
		assertEquals("callback FacebookPlatform.doFacebookCallbackOnSuccess [[SharePhoto, post-1]]", WaitForCallback("FacebookPlatform.doFacebookCallbackOnSuccess"));

		// The non-editable photo goes to me/photos. The test only checks its token and leaves the
		// request unanswered.
		FacebookPlugin.Instance().SharePhoto(Png(), false);
		assertEquals(Token(FacebookDefine.FACEBOOK_GAME_APP_ID).getToken(), WaitForGraphRequest("me/photos").getAccessToken().getToken());
		// Facebook must be installed before the editable photo share. Without it, ShareRefusals
		// shows that the market page opens instead of the dialog.
		Install("com.facebook.katana");
		FacebookPlugin.Instance().SharePhoto(Png(), true);
		FacebookSharePhotoActivity photo = OpenScreen(FacebookSharePhotoActivity.class);
		assertTrue(String.valueOf(FacebookActivityOf(photo).getExtras()).contains("media="));
	}

	/** Sharing refused: no network (NetworkConError, "1"/3, nothing shared); no Facebook app for the editable photo (its install starts). */
	@Test
	public void ShareRefusals()
	{
		StartGame();
		StoreToken("FB_Game_token", FacebookDefine.FACEBOOK_GAME_APP_ID, "public_profile");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be restored after going offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the plugin see no connection. It then toasts, sends net
		// error [[2, -1]] and starts no screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		FacebookPlugin.Instance().ShareLink(URL, true);
		AssertToast("NetworkConError");
		assertEquals("callback MarsPlatform.doMsgProcessDelegateNetError [[2, -1]]", WaitForCallback("MarsPlatform.doMsgProcessDelegateNetError"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(online);
		// This test installs no Facebook app, so the editable photo share opens its market page
		// instead of a dialog.
		FacebookPlugin.Instance().SharePhoto(Png(), true);
		Idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.facebook.katana"), install.getData());
		// Exactly one activity was started, the market intent.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The friend list is read from Graph with the game token; a failure reaches "4" ONERROR. */
	@Test
	public void FriendList()
	{
		StartGame();
		// The token already holds user_friends, so no permission step comes before the request.
		StoreToken("FB_Game_token", FacebookDefine.FACEBOOK_GAME_APP_ID, "public_profile", "user_friends");
		FacebookPlugin.Instance().GetFriendLists();
		// The path is matched with equals, so it must include the leading slash; feed and photos
		// use none.
		GraphRequest friends = WaitForGraphRequest("/me/friends");
		assertEquals(Token(FacebookDefine.FACEBOOK_GAME_APP_ID).getToken(), friends.getAccessToken().getToken());
		assertEquals("id,name,picture", friends.getParameters().getString("fields"));
		Fail(friends, "graph unreachable");
		assertEquals("callback FacebookPlatform.doFacebookCallbackOnError [[FriendList, graph unreachable]]", WaitForCallback("FacebookPlatform.doFacebookCallbackOnError"));
	}

	/** Friend list refused: the player grants public_profile but not user_friends in the permission step: PermissionError, no request. */
	@Test
	public void FriendListWithoutUserFriends()
	{
		StartGame();
		StoreToken("FB_Game_token", FacebookDefine.FACEBOOK_GAME_APP_ID, "public_profile");
		FacebookPlugin.Instance().GetFriendLists();
		// Lacking user_friends, the plugin opens a permission screen that asks for both
		// permissions listed below.
		RequestExtendedPermissionActivity step = OpenScreen(RequestExtendedPermissionActivity.class);
		assertArrayEquals(new String[]{"public_profile", "user_friends"}, step.getIntent().getStringArrayExtra("permission"));
		// The granted token still lacks user_friends, so the plugin shows PermissionError and
		// never queues /me/friends.
		AnswerLogin(step, Token(FacebookDefine.FACEBOOK_GAME_APP_ID, "public_profile"));
		WaitFor("PermissionError", () -> UjTools.GetStringResource("PermissionError").equals(ShadowToast.getTextOfLatestToast()));
		assertNull(FindGraphRequest("/me/friends"));
	}

	/** The invite opens Facebook's game request dialog; the request list is read from Graph with the game token. */
	@Test
	public void InviteAndRequestList() throws Exception
	{
		StartGame();
		StoreToken("FB_Game_token", FacebookDefine.FACEBOOK_GAME_APP_ID, "public_profile");
		FacebookPlugin.Instance().ShowFacebookInviteFriends("Join", "Play with me", false);
		FacebookGameRequestActivity invite = OpenScreen(FacebookGameRequestActivity.class);
		Intent dialog = FacebookActivityOf(invite);
		String asked = String.valueOf(dialog.getExtras());
		// The dialog extras must name apprequests, carry the message and include app_non_users.
		assertTrue(asked, asked.contains("apprequests") && asked.contains("Play with me") && asked.contains("app_non_users"));
		// The player cancels Facebook's dialog: the callback's cancel, and none more when the page closes.
		shadowOf(invite).receiveResult(dialog, Activity.RESULT_CANCELED, dialog);
		WaitForCallback("FacebookPlatform.doFacebookCallbackOnCancel [[GameRequest]]");
		LeaveScreen(invite);
		// Leaving the screen afterwards must not add a second cancel line.
		assertEquals(1, Callbacks("FacebookPlatform.doFacebookCallbackOnCancel").size());

		FacebookPlugin.Instance().GetGameRequestList();
		GraphRequest requests = WaitForGraphRequest("/me/apprequests");
		assertEquals(Token(FacebookDefine.FACEBOOK_GAME_APP_ID).getToken(), requests.getAccessToken().getToken());
		// The Graph body is passed to the game unchanged, so {"data":[]} appears inside the
		// success line.
		Answer(requests, "{\"data\":[]}");
		assertEquals("callback FacebookPlatform.doFacebookCallbackOnSuccess [[RequestList, {\"data\":[]}]]", WaitForCallback("FacebookPlatform.doFacebookCallbackOnSuccess"));
	}

	/** An event before InitAppEventLogger is dropped; after it, events reach Facebook's logger. */
	@Test
	public void AppEvents()
	{
		StartGame();
		// Debug mode plus APP_EVENTS logging makes the SDK write "Created app event" messages that
		// ShadowLog records. These settings are static, so the finally block turns them off for
		// later tests.
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		try
		{
			// Sent before InitAppEventLogger, this event must not appear in the log.
			FacebookPlugin.Instance().LogEvent("before_init");
			FacebookPlugin.Instance().InitAppEventLogger();
			FacebookPlugin.Instance().LogEvent("after_init", 2.0);
			Idle();
			String created = "";
			for (ShadowLog.LogItem item : ShadowLog.getLogs())
			{
				// All matching log messages are joined into one string, so the checks below find
				// an event whatever its position.
				created += item.msg.startsWith("Created app event") ? item.msg : "";
			}
			assertTrue(created, created.contains("\"_eventName\":\"after_init\""));
			assertFalse(created.contains("before_init"));
		}
		finally
		{
			FacebookSdk.setIsDebugEnabled(false);
			FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
		}
	}

	/**
	 * The proxy reports a missing Instagram app; with the app, it hands it the photo as a
	 * uri it can read, and the app's result as a success or a cancel.
	 */
	@Test
	public void InstagramSharePhoto() throws Exception
	{
		StartGame();
		// The photo is written to external cache, and the shared uri must be served from there;
		// the query below reads its name and size back.
		File photo = new File(activity.getExternalCacheDir(), "shot.png");
		Files.write(photo.toPath(), Png());
		InstagramPlatform.SharePhoto(photo.getPath());
		PlatformProxyActivity proxy = OpenScreen(PlatformProxyActivity.class);
		// With no Instagram app installed, the proxy reports an error naming the package and then
		// finishes.
		assertEquals("callback InstagramPlatform.doInstagramCallbackOnError [[SharePhoto, com.instagram.android]]", WaitForCallback("InstagramPlatform.doInstagramCallbackOnError"));
		assertTrue(proxy.isFinishing());

		Install("com.instagram.android");
		InstagramPlatform.SharePhoto(photo.getPath());
		proxy = OpenScreen(PlatformProxyActivity.class);
		Intent share = shadowOf(proxy).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.instagram.android", share.getPackage());
		// The EXTRA_STREAM uri must resolve through this app's content resolver. Its DISPLAY_NAME
		// and SIZE must match the file on disk, proving Instagram gets a readable content uri.
		try (Cursor file = activity.getContentResolver().query(share.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null))
		{
			assertTrue("a content uri the app's FileProvider serves", file.moveToFirst());
			assertEquals("shot.png", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(photo.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
		}
		// The proxy stays open until Instagram's result arrives. RESULT_OK then becomes a success
		// and the proxy finishes.
		assertFalse(proxy.isFinishing());
		shadowOf(proxy).receiveResult(share, Activity.RESULT_OK, null);
		assertEquals("callback InstagramPlatform.doInstagramCallbackOnSuccess [[SharePhoto]]", WaitForCallback("InstagramPlatform.doInstagramCallbackOnSuccess"));
		assertTrue(proxy.isFinishing());

		InstagramPlatform.SharePhoto(photo.getPath());
		proxy = OpenScreen(PlatformProxyActivity.class);
		// A share started again, on the same file, ends with RESULT_CANCELED, which is reported as
		// a cancel.
		shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("callback InstagramPlatform.doInstagramCallbackOnCancel [[SharePhoto]]", WaitForCallback("InstagramPlatform.doInstagramCallbackOnCancel"));
	}
}
