/*
 * Starts the game activity and checks that MarsMain holds that activity and its application
 * context. It also checks that MarsMain attaches its own FrameLayout directly under the content
 * view, and that ViewMgr's current frame is login_main, shown as that layout's single visible
 * child.
 */
package com.pribevan.mars.core;

import android.view.View;
import android.widget.FrameLayout;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The start: the game's activity starts the SDK, which holds it and shows the login panel over it. */
public class MarsMainStartTest extends MarsTestBase
{
	@Test
	public void GameActivityStartsTheSdk()
	{
		StartGame();

		MarsMain mars = MarsMain.Instance();
		assertSame(activity, mars.GetActivity());
		assertSame(activity.getApplicationContext(), mars.GetContext());
		FrameLayout main = mars.MainLayout();
		assertTrue(main.isAttachedToWindow());
		// The parent check puts the layout directly in android.R.id.content, not nested deeper.
		assertSame(activity.findViewById(android.R.id.content), main.getParent());

		assertEquals("login_main", ViewMgr.Instance().GetCurrentFrame().GetLayoutName());
		assertEquals(1, main.getChildCount());
		assertEquals(View.VISIBLE, main.getChildAt(0).getVisibility());
	}
}
