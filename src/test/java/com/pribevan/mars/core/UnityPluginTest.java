/*
 * Calls the MarsPlatform entry points used by Unity and checks ViewMgr after each one.
 * OpenMainFrame shows the main layout and OpenWebFrame the ujwebbilling layout. OpenMainFrame2,
 * called on the instance, leaves no current frame and an empty main layout.
 */
package com.pribevan.mars.core;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Unity asks the SDK to open its main or web frame, or to close every frame. */
public class UnityPluginTest extends MarsTestBase
{
	@Test
	public void UnityOpensAndClosesFrames()
	{
		StartGame();

		MarsPlatform.UnityFC_OpenMainFrame();
		Idle();
		assertEquals("main", ViewMgr.Instance().GetCurrentFrame().GetLayoutName());

		MarsPlatform.UnityFC_OpenWebFrame();
		Idle();
		assertEquals("ujwebbilling", ViewMgr.Instance().GetCurrentFrame().GetLayoutName());

		MarsPlatform.Instance().UnityFC_OpenMainFrame2();
		Idle();
		assertNull(ViewMgr.Instance().GetCurrentFrame());
		assertEquals(0, MarsMain.Instance().MainLayout().getChildCount());
	}
}
