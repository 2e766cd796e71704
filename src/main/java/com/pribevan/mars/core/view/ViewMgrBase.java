package com.pribevan.mars.core.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the SDK's frames in MarsMain's main layout over the game's activity, one at a time, and
 * keeps the surfaces and drawing boards. The subclass builds them by id (CreateFrame,
 * CreateSurface, CreateDrawingBord) and handles the messages posted to GetHandler(), which runs on
 * the main looper and hands msg.what to _msgProcessers.
 */
public abstract class ViewMgrBase
{
	public interface MessageProcesser
	{
		void DoProcess(MsgBody msgBody);
	}

	private static final int MESSAGE_COUNT = 16;

	/** Handlers of the messages posted to GetHandler(); the index is msg.what. */
	protected MessageProcesser[] _msgProcessers = new MessageProcesser[MESSAGE_COUNT];

	/** Frames in the main layout by id: the one on screen and the hidden ones that are kept. */
	private HashMap<Integer, FrameViewBase> _frames = new HashMap<Integer, FrameViewBase>();
	private FrameViewBase _currentFrame = null;
	private HashMap<Integer, SurfaceViewBase> _surfaces = new HashMap<Integer, SurfaceViewBase>();
	private HashMap<Integer, DrawingBordBase> _bords = new HashMap<Integer, DrawingBordBase>();

	private Handler _handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what >= 0 && msg.what < _msgProcessers.length && _msgProcessers[msg.what] != null)
				_msgProcessers[msg.what].DoProcess((MsgBody) msg.obj);
			else
				UjLog.LogErr("ViewMgr : no handler for message " + msg.what);
		}
	};

	public abstract FrameViewBase CreateFrame(int frameId);

	public abstract FrameViewBase CreateFrame(int frameId, Object[] parms);

	public abstract SurfaceViewBase CreateSurface(int surfaceId);

	public abstract DrawingBordBase CreateDrawingBord(int bordId);

	public Handler GetHandler()
	{
		return _handler;
	}

	/**
	 * The frame on screen, or null when none is shown.
	 */
	public FrameViewBase GetCurrentFrame()
	{
		return _currentFrame;
	}

	/**
	 * Shows frame frameId, bringing back a kept one with that id if there is one.
	 */
	public void SwitchFrame(int frameId)
	{
		SwitchFrame(frameId, false);
	}

	/**
	 * Shows frame frameId; reCreate builds it anew even when one with that id is kept.
	 */
	public void SwitchFrame(int frameId, boolean reCreate)
	{
		SwitchFrame(frameId, false, reCreate, null);
	}

	/**
	 * Shows frame frameId in place of the current one. keepCurrent only hides the current frame
	 * (it is kept, as with SetFlagHide) instead of destroying it; reCreate builds the new frame with
	 * parms even when one with that id is kept. When there is no frame for the id, nothing changes.
	 * Runs on the main thread; a call from another thread is posted there.
	 */
	public void SwitchFrame(final int frameId, final boolean keepCurrent, final boolean reCreate, final Object[] parms)
	{
		if(Looper.myLooper() != Looper.getMainLooper())
		{
			_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					SwitchFrame(frameId, keepCurrent, reCreate, parms);
				}
			});
			return;
		}

		FrameViewBase frame = reCreate ? null : _frames.get(frameId);
		boolean created = false;
		if(frame == null)
		{
			frame = (parms == null) ? CreateFrame(frameId) : CreateFrame(frameId, parms);
			if(frame == null)
			{
				UjLog.LogErr("SwitchFrame : no frame for id " + frameId);
				return;
			}
			created = true;
		}

		FrameViewBase current = _currentFrame;
		if(current != null && current != frame)
		{
			current.DoHide();
			if(keepCurrent || current.IsFlagHide() || current.IsProtected())
				current._view.setVisibility(View.GONE);
			else
				DestroyFrame(current);
		}

		if(created)
		{
			// A frame built anew replaces a kept one with the same id.
			FrameViewBase old = _frames.get(frameId);
			if(old != null)
				DestroyFrame(old);
			_frames.put(frameId, frame);
			MarsMain.Instance().MainLayout().addView(frame._view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		frame._view.setVisibility(View.VISIBLE);
		_currentFrame = frame;
		frame.DoVisible();
	}

	/**
	 * Closes every frame, kept ones included: each is destroyed and taken out of the main layout.
	 */
	public void MarkAllFramesDestry()
	{
		if(_currentFrame != null)
			_currentFrame.DoHide();
		for(FrameViewBase frame : new ArrayList<FrameViewBase>(_frames.values()))
			DestroyFrame(frame);
		_currentFrame = null;
	}

	/**
	 * Hands message msgId with data to board bordId on the main thread, building the board first if
	 * it does not exist yet.
	 */
	public void SendMessageToBoard(final int bordId, final int msgId, final String[] data)
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				DrawingBordBase bord = GetBord(bordId);
				if(bord != null)
					bord.DoMessage(msgId, new MsgBody(data));
			}
		});
	}

	/**
	 * Puts board bordId on surface surfaceId, building either if needed. A new surface is added
	 * full-size to the main layout.
	 */
	public void AddBordToSurface(final int bordId, final int surfaceId)
	{
		if(Looper.myLooper() != Looper.getMainLooper())
		{
			_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					AddBordToSurface(bordId, surfaceId);
				}
			});
			return;
		}

		SurfaceViewBase surface = _surfaces.get(surfaceId);
		if(surface == null)
		{
			surface = CreateSurface(surfaceId);
			if(surface == null)
			{
				UjLog.LogErr("AddBordToSurface : no surface for id " + surfaceId);
				return;
			}
			_surfaces.put(surfaceId, surface);
			MarsMain.Instance().MainLayout().addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		DrawingBordBase bord = GetBord(bordId);
		if(bord == null)
			return;
		if(bord.getParent() != null)
			((ViewGroup) bord.getParent()).removeView(bord);
		surface.addView(bord, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private DrawingBordBase GetBord(int bordId)
	{
		DrawingBordBase bord = _bords.get(bordId);
		if(bord == null)
		{
			bord = CreateDrawingBord(bordId);
			if(bord == null)
			{
				UjLog.LogErr("no drawing board for id " + bordId);
				return null;
			}
			_bords.put(bordId, bord);
		}
		return bord;
	}

	private void DestroyFrame(FrameViewBase frame)
	{
		frame.DoDestroy();
		MarsMain.Instance().MainLayout().removeView(frame._view);
		_frames.values().remove(frame);
		if(_currentFrame == frame)
			_currentFrame = null;
	}
}
