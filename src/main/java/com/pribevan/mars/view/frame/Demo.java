package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.Button;

import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewMgr;

/**
 * Demo frame (FRAME_ID_DEMO, layout "demo"): an empty screen with a close button.
 */
public class Demo extends FrameViewBase
{
	Button _close = null;

	public Demo()
	{
		super("demo");

		_close = (Button)GetComponent("close");
		_close.setOnClickListener(_listenBtnClose);
	}

	View.OnClickListener _listenBtnClose = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
		}
	};

	@Override
	protected void DoVisible()
	{
	}

	@Override
	protected void DoHide()
	{
	}

	@Override
	protected void DoDestroy()
	{
	}

	@Override
	public boolean IsProtected()
	{
		return false;
	}
}
