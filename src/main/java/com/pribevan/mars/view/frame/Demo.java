package com.pribevan.mars.view.frame;

/**
 * Demo frame (FRAME_ID_DEMO, layout "demo"): an empty screen with a close button.
 */
public class Demo extends CloseFrameViewBase
{
	public Demo()
	{
		super("demo");
	}
}
