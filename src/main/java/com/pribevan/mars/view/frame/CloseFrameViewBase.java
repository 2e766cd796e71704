package com.pribevan.mars.view.frame;

import android.view.View;

import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewMgr;

/**
 * A frame whose "close" button closes all frames (message 0) and that has nothing to do when it
 * is shown, hidden or destroyed.
 */
public abstract class CloseFrameViewBase extends FrameViewBase
{
	public CloseFrameViewBase(String layoutName)
	{
		super(layoutName);

		GetComponent("close").setOnClickListener(_listenBtnClose);
	}

	View.OnClickListener _listenBtnClose = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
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
