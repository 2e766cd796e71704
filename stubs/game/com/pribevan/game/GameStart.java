package com.pribevan.game;

import android.Manifest;
import android.app.Application;

import com.pribevan.mars.view.ViewMgr;
import com.pribevan.marsserver.MarsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the Mars server stand-in, launches GameActivity (the game) under Robolectric, lets
 * the main looper run, and prints the layout of the frame on screen and every callback line.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void Start() throws Exception
	{
		MarsServer server = MarsServer.start(18080);
		try
		{
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			Robolectric.buildActivity(GameActivity.class).setup();
			ShadowLooper.idleMainLooper();
			System.out.println("frame on screen: " + (ViewMgr.Instance().GetCurrentFrame() == null ? "none" : ViewMgr.Instance().GetCurrentFrame().GetLayoutName()));
			System.out.println(GameActivity.CALLBACK_LINES.size() + " callback lines");
		}
		finally
		{
			server.stop();
		}
	}
}
