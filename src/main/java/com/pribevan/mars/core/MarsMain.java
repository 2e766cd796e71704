package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevan.mars.AndroidJava.AndroidOperation;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;

/**
 * The SDK's start and its hold on the host: the game's activity calls Initialize with itself in
 * onCreate. MarsMain keeps that activity, its application context, an inflater and the full-screen
 * main layout where frames show, and routes every SDK message through an AndroidOperation.
 * MarsDefine and NetworkDefine read string resources through this context when they load, so
 * Initialize must run before they are first used.
 */
public class MarsMain
{
	private static MarsMain _instance;

	private Activity _activity = null;
	private Context _context = null;
	private LayoutInflater _layoutInflater = null;
	private FrameLayout _mainLayout = null;
	private OperationBase _operation = null;

	public static MarsMain Instance()
	{
		if (_instance == null)
			_instance = new MarsMain();
		return _instance;
	}

	/**
	 * Starts the SDK on the host activity. Call it on the UI thread.
	 */
	public void Initialize(Activity activity)
	{
		// The context comes first: anything after this may load MarsDefine or NetworkDefine.
		_activity = activity;
		_context = activity.getApplicationContext();
		_layoutInflater = activity.getLayoutInflater();

		_mainLayout = new FrameLayout(activity);
		activity.addContentView(_mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_operation = new AndroidOperation();
		UjLog.LogInfo("MarsMain initialized on " + activity.getClass().getName());
	}

	public Activity GetActivity()
	{
		return _activity;
	}

	public Context GetContext()
	{
		return _context;
	}

	public LayoutInflater LayoutInflater()
	{
		return _layoutInflater;
	}

	/**
	 * The Mars root view over the activity's content; ViewMgr adds the frames to it.
	 */
	public FrameLayout MainLayout()
	{
		return _mainLayout;
	}

	/**
	 * Hands a message to the platform of its tag, on the UI thread. data may be null.
	 */
	public void SendMessage(final String tag, final String code, final String[] data)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_operation.SendMessage(tag, code, data);
			}
		});
	}
}
