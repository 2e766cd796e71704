package com.pribevan.mars.core.view;

import android.view.View;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

/**
 * One screen of the SDK: the layout it is named after, inflated when it is built. ViewMgrBase
 * shows it in MarsMain's main layout and drives its life cycle: DoVisible when it is shown,
 * DoHide when another frame takes its place, then DoDestroy unless it is kept (SetFlagHide or
 * IsProtected), and DoDestroy when all frames are closed.
 */
public abstract class FrameViewBase
{
	public interface MessageProcesser
	{
		void DoProcess(MsgBody msgBody);
	}

	private static final int MESSAGE_COUNT = 16;

	/** Handlers of this frame's messages; the index is the message id. */
	protected MessageProcesser[] _msgProcessers = new MessageProcesser[MESSAGE_COUNT];
	/** The root of the inflated layout. */
	protected View _view = null;
	private String _layoutName;
	private boolean _flagHide = false;

	public FrameViewBase(String layoutName)
	{
		_layoutName = layoutName;
		// Inflated here, so subclasses can look up their views straight after super().
		_view = MarsMain.Instance().LayoutInflater().inflate(UjTools.GetResourceId("layout", layoutName), null);
	}

	/**
	 * The view whose id has this name, or null when the layout has none.
	 */
	public View GetComponent(String idName)
	{
		return _view.findViewById(UjTools.GetResourceId("id", idName));
	}

	public String GetLayoutName()
	{
		return _layoutName;
	}

	/**
	 * When another frame is shown, this frame is only hidden and kept, not destroyed, so showing
	 * its id again without recreating it brings back the same frame.
	 */
	public void SetFlagHide()
	{
		_flagHide = true;
	}

	boolean IsFlagHide()
	{
		return _flagHide;
	}

	protected abstract void DoVisible();

	protected abstract void DoHide();

	protected abstract void DoDestroy();

	/**
	 * True keeps the frame hidden instead of destroying it when another frame is shown, like
	 * SetFlagHide, for every instance of the class.
	 */
	public abstract boolean IsProtected();
}
