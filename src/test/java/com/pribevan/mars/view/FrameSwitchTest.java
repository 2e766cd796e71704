/*
 * Drives frame switches through ViewMgr and PribevanPlatform. After most switches it idles the
 * main looper, then checks the current frame's layout name and that the main layout holds exactly
 * one child. The tests open each panel in turn and follow the background video as it is hidden and
 * shown again. They close all panels, expecting an empty main layout, and check that a switch to
 * an unknown id leaves the shown frame as it was. Tapping LoginFrameView's step button eventually
 * places a drawing board on the top surface.
 */
package com.pribevan.mars.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.bord.Test2DrawingBoard;
import com.pribevan.mars.view.frame.LoginFrameView;
import com.pribevan.mars.view.surface.TopSurfaceView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Frames 1, 101-108, 117 and 118, the test boards, and a switch to an id with no frame. */
public class FrameSwitchTest extends MarsTestBase
{
	/**
	 * The MarsMain singleton's main layout; its child count shows how many frames are attached at
	 * once.
	 */
	private static FrameLayout Main()
	{
		return MarsMain.Instance().MainLayout();
	}

	/**
	 * Idles first so a switch posted to the main looper has run; a switch that leaves the previous
	 * frame attached fails the child count.
	 */
	private static void AssertShown(String layout)
	{
		Idle();
		assertEquals(layout, Frame().GetLayoutName());
		assertEquals(1, Main().getChildCount());
	}

	@Test
	public void PribevanPanelsOpen()
	{
		StartGame();
		PribevanPlatform.OpenGetBackPanel();
		AssertShown("main");
		PribevanPlatform.OpenCreateUJAccountPanel();
		AssertShown("createujaccount");
		PribevanPlatform.OpenLoginUJAccountPanel();
		AssertShown("ujacclogin");
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJFORGOT);
		AssertShown("forgotaccount");
		PribevanPlatform.OpenForgotWebview();
		AssertShown("forgotwebview");
		PribevanPlatform.OpenModifyUJPasswordPanel();
		AssertShown("changepassword");
		PribevanPlatform.OpenFirstLoginPanel();
		AssertShown("firstlogin");
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MAINVIDEO);
		AssertShown("mainvideo");
		// Kept hidden behind another frame, the background video pauses, and plays again when shown.
		VideoView video = (VideoView) Frame().GetComponent("backgroundvideo");
		// The VideoView fetched above is checked here and again after mainvideo returns, so the
		// test expects mainvideo's video to be the same object when it is shown again.
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_DEVLOGIN, true, false, null);
		Idle();
		assertFalse(video.isPlaying());
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MAINVIDEO);
		AssertShown("mainvideo");
		assertTrue(video.isPlaying());
		PribevanPlatform.OpenDevLoginPanel();
		AssertShown("devlogin");
		// Closing every panel must leave no current frame and detach all children from the main
		// layout.
		PribevanPlatform.CloseAllPanell();
		Idle();
		assertNull(Frame());
		assertEquals(0, Main().getChildCount());
	}

	@Test
	public void SwitchToIdWithoutFrameChangesNothing()
	{
		StartGame();
		PribevanPlatform.OpenGetBackPanel();
		Idle();
		FrameViewBase main = Frame();
		// performClick returns true only when the button has a click listener, so this also checks
		// the main frame wired webviewbtn.
		assertTrue(main.GetComponent("webviewbtn").performClick());
		// Neither this switch nor the one to 999 may replace the main frame, add a second child or
		// hide it.
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN);
		ViewMgr.Instance().SwitchFrame(999, false, true, new Object[] { 1 });
		Idle();
		assertSame(main, Frame());
		assertEquals(1, Main().getChildCount());
		assertEquals(View.VISIBLE, Main().getChildAt(0).getVisibility());
	}

	@Test
	public void DemoFramesAndTestBoardsOpen()
	{
		StartGame();
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_DEMO_VOICE_RECORD);
		AssertShown("demo_voicerecord");
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_DEMO);
		AssertShown("demo");
		assertTrue(Frame().GetComponent("close").performClick());
		Idle();
		assertNull(Frame());

		// LoginFrameView (frame 2, which ViewMgr does not build) drives board 1 one step per tap;
		// step 7 puts board 2 on the top surface.
		View step = new LoginFrameView().GetComponent("provisionbtn");
		// Each of these taps must hit a click listener and, as checked after the loop, adds
		// nothing to the main layout; the tap after them adds the top surface.
		for (int i = 0; i < 7; i++)
		{
			assertTrue(step.performClick());
			Idle();
		}
		assertEquals(0, Main().getChildCount());
		step.performClick();
		Idle();
		TopSurfaceView surface = (TopSurfaceView) Main().getChildAt(0);
		assertTrue(surface.getChildAt(0) instanceof Test2DrawingBoard);
	}
}
