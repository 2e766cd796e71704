package com.pribevan.mars.view.surface;

import com.pribevan.mars.core.view.SurfaceViewBase;

/**
 * The top surface (SURFACE_ID_TOP): the layer of drawing boards over the frames.
 */
public class TopSurfaceView extends SurfaceViewBase
{
	public TopSurfaceView()
	{
		super();
		// A raised z keeps it drawn over frames added to the main layout after it.
		setTranslationZ(1);
	}
}
