package com.pribevan.mars.core.view;

import android.widget.FrameLayout;

import com.pribevan.mars.core.MarsMain;

/**
 * A full-size layer in MarsMain's main layout that holds drawing boards. ViewMgrBase creates it on
 * the first AddBordToSurface and adds each board to it full-size.
 */
public abstract class SurfaceViewBase extends FrameLayout
{
	public SurfaceViewBase()
	{
		super(MarsMain.Instance().GetActivity());
	}
}
