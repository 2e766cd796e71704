package com.pribevan.mars.core.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.ArrayList;

/**
 * A view that draws named drawables as bitmaps at given positions, in a list whose order is the
 * drawing order: later entries are drawn over earlier ones. Each AddBitmap* returns a handle (from
 * 1 up; 0 means none) that the other calls use to place or move entries relative to each other.
 * ViewMgrBase hands it its messages (SendMessageToBoard) and puts it on a surface.
 */
public abstract class DrawingBordBase extends View
{
	public interface MessageProcesser
	{
		void DoProcess(MsgBody msg);
	}

	private static class Item
	{
		int handle;
		Bitmap bitmap;
		int x;
		int y;
	}

	private static final int MESSAGE_COUNT = 16;

	/** Handlers of this board's messages; the index is the message id. */
	protected MessageProcesser[] _msgProcessers = new MessageProcesser[MESSAGE_COUNT];
	private ArrayList<Item> _items = new ArrayList<Item>();
	private int _lastHandle = 0;

	public DrawingBordBase()
	{
		super(MarsMain.Instance().GetActivity());
	}

	/**
	 * Adds drawable drawableName at (x, y) on top of everything; returns its handle, or 0 when
	 * there is no such drawable.
	 */
	public int AddBitmap(String drawableName, int x, int y)
	{
		return Insert(_items.size(), drawableName, x, y);
	}

	/**
	 * Adds it just above afterHandle (on top when that handle is unknown).
	 */
	public int AddBitmapAfter(String drawableName, int afterHandle, int x, int y)
	{
		int index = IndexOf(afterHandle);
		return Insert(index < 0 ? _items.size() : index + 1, drawableName, x, y);
	}

	/**
	 * Adds it just below beforeHandle (on top when that handle is unknown).
	 */
	public int AddBitmapBefor(String drawableName, int beforeHandle, int x, int y)
	{
		int index = IndexOf(beforeHandle);
		return Insert(index < 0 ? _items.size() : index, drawableName, x, y);
	}

	/**
	 * Moves entry handle to just above afterHandle; does nothing when either is unknown.
	 */
	public void MoveBitmapAfter(int handle, int afterHandle)
	{
		if(handle == afterHandle || IndexOf(handle) < 0 || IndexOf(afterHandle) < 0)
			return;
		Item item = _items.remove(IndexOf(handle));
		_items.add(IndexOf(afterHandle) + 1, item);
		invalidate();
	}

	/**
	 * Moves entry handle to just below beforeHandle; does nothing when either is unknown.
	 */
	public void MoveBitmapBefor(int handle, int beforeHandle)
	{
		if(handle == beforeHandle || IndexOf(handle) < 0 || IndexOf(beforeHandle) < 0)
			return;
		Item item = _items.remove(IndexOf(handle));
		_items.add(IndexOf(beforeHandle), item);
		invalidate();
	}

	/**
	 * Called before each drawing of the board.
	 */
	protected abstract void doUpdate();

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		doUpdate();
		for(Item item : _items)
			canvas.drawBitmap(item.bitmap, item.x, item.y, null);
	}

	void DoMessage(int msgId, MsgBody body)
	{
		if(msgId >= 0 && msgId < _msgProcessers.length && _msgProcessers[msgId] != null)
			_msgProcessers[msgId].DoProcess(body);
		else
			UjLog.LogErr("DrawingBord : no handler for message " + msgId);
	}

	private int Insert(int index, String drawableName, int x, int y)
	{
		int resId = UjTools.GetResourceId("drawable", drawableName);
		if(resId == 0)
		{
			UjLog.LogErr("DrawingBord : no drawable " + drawableName);
			return 0;
		}
		Item item = new Item();
		item.handle = ++_lastHandle;
		item.bitmap = BitmapFactory.decodeResource(getResources(), resId);
		item.x = x;
		item.y = y;
		_items.add(index, item);
		invalidate();
		return item.handle;
	}

	private int IndexOf(int handle)
	{
		for(int i = 0; i < _items.size(); i++)
		{
			if(_items.get(i).handle == handle)
				return i;
		}
		return -1;
	}
}
