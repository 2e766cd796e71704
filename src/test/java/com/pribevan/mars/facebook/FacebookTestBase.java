package com.pribevan.mars.facebook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.login.LoginClient;
import com.pribevan.mars.MarsTestBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Facebook side of the device for the tests (MarsTestBase starts the SDK, its tasks kept in
 * FB_TASKS): tokens as an earlier login left them, the Graph requests the SDK made, and the
 * screens the SDK opens.
 */
public abstract class FacebookTestBase extends MarsTestBase
{
	private final List<ActivityController<?>> screens = new ArrayList<>();
	// MarsServer keeps its Facebook users for the class: each test logs in as a new one
	private static int player;

	@Before
	public void NewFacebookUser()
	{
		player++;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		AccessToken.setCurrentAccessToken(null);
	}

	@After
	public void CloseScreens()
	{
		for (ActivityController<?> screen : screens)
		{
			if (!screen.get().isDestroyed())
			{
				screen.pause().stop().destroy();
			}
		}
		// A task still waiting for an answer that never came ends as cancelled.
		FacebookDefine.PermissionRequestState = 3;
	}

	protected static AccessToken Token(String appId, String... permissions)
	{
		return new AccessToken("token-" + appId + "-" + player, appId, "fb-user", Arrays.asList(permissions), null, null,
				AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), null, null);
	}

	/** A token kept under FB_Login_token (login app) or FB_Game_token (game app), as an earlier login stored it. */
	protected static void StoreToken(String key, String appId, String... permissions)
	{
		FacebookPrefs.Instance().SetToken(key, Token(appId, permissions));
	}

	/** Waits for the game's activity to start the given screen and runs it. */
	protected <T extends Activity> T OpenScreen(Class<T> type)
	{
		WaitFor(type.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		Idle();
		return screen.get();
	}

	/** The player leaves a screen before Facebook answered. */
	protected void LeaveScreen(Activity screen)
	{
		for (ActivityController<?> controller : screens)
		{
			if (controller.get() == screen)
			{
				controller.pause().stop().destroy();
			}
		}
		Idle();
	}

	/** Takes the Facebook activity a screen started (login, share or request dialog), which nothing answers here. */
	protected static Intent FacebookActivityOf(Activity screen)
	{
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertNotNull("Facebook activity started", intent);
		assertEquals("com.facebook.FacebookActivity", intent.getComponent().getClassName());
		return intent;
	}

	/** Facebook's answer to a login screen: the player granted the token's permissions. */
	protected static void AnswerLogin(Activity screen, AccessToken token)
	{
		Intent asked = FacebookActivityOf(screen);
		Bundle extras = asked.getBundleExtra(com.facebook.login.LoginFragment.REQUEST_KEY);
		LoginClient.Request request = extras.getParcelable(com.facebook.login.LoginFragment.EXTRA_REQUEST);
		Intent answer = new Intent().putExtra(com.facebook.login.LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, answer);
		Idle();
	}

	/** Waits for the SDK to hand a Graph request for the path to its executor and returns it. */
	protected static GraphRequest WaitForGraphRequest(String graphPath)
	{
		WaitFor("Graph request " + graphPath, () -> FindGraphRequest(graphPath) != null);
		return FindGraphRequest(graphPath);
	}

	protected static GraphRequest FindGraphRequest(String graphPath)
	{
		for (Runnable task : FB_TASKS.toArray(new Runnable[0]))
		{
			try
			{
				// The executor gets the AsyncTask's future, an inner class of the task.
				Field outer = task.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				if (outer.get(task) instanceof GraphRequestAsyncTask)
				{
					for (GraphRequest request : ((GraphRequestAsyncTask) outer.get(task)).getRequests())
					{
						if (graphPath.equals(request.getGraphPath()))
						{
							return request;
						}
					}
				}
			}
			catch (ReflectiveOperationException e)
			{
				// a plain SDK task
			}
		}
		return null;
	}
}
