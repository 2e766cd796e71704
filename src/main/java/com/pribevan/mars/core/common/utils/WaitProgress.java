/*
 * Shows a full-screen translucent overlay dialog above the host activity while work is pending,
 * and blocks touches to that activity meanwhile. One shared instance is created lazily by
 * Instance(), which inflates the layout and posts building the dialog to the UI thread.
 * ShowProgress raises the overlay with the progress panel. HideProgress swaps to the "wait a
 * moment" panel, DismissProgress removes the overlay and restores touches, and
 * DelayDismissProgress does the same after a delay from a timer thread. Every UI change is posted
 * through runOnUiThread, so these methods may be called from any thread.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;

import java.util.Timer;
import java.util.TimerTask;

public class WaitProgress {
	private static WaitProgress _instance;
	/**
	 * Runs on the timer's thread; it can still dismiss because DismissProgress posts its work to
	 * the UI thread.
	 */
	private class DismissProgressTask extends java.util.TimerTask
	{
		@Override
		public void run() {
			WaitProgress.Instance().DismissProgress();
		}		
	}
	
	private String _progressMessage = "Now Loading...";
	private String _warningMessage = "";
	/**
	 * One-shot flag: set by SetWarningMessage and cleared by the next HideProgress, so the warning
	 * shows once and later hides fall back to the "Waiting" string.
	 */
	private boolean _showWarning = false;
	private View _view = null;
	private Dialog _dialog = null;
	private LinearLayout _waitProgress = null;
	private TextView _waitProgressMessage = null;
	private LinearLayout _waitAMomnet = null;
	private TextView _waitAMomnetMessage = null;
	WaitProgress()
	{
		// The layout is looked up by name at runtime and inflated with no parent, on whichever
		// thread first calls Instance().
		_view = MarsMain.Instance().LayoutInflater().inflate(MarsMain.Instance().GetContext().getResources().getIdentifier("uj_wait_dialog", "layout", MarsMain.Instance().GetContext().getPackageName()), null);
		_waitProgress = (LinearLayout)_view.findViewById(UjTools.GetResourceId("id", "wait_progress"));
		_waitProgressMessage = (TextView)_view.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));
		_waitAMomnet = (LinearLayout)_view.findViewById(UjTools.GetResourceId("id", "wait_a_moment"));
		_waitAMomnetMessage = (TextView)_view.findViewById(UjTools.GetResourceId("id", "wait_a_moment_message"));
		_view.setFocusable(false);
		_view.setFocusableInTouchMode(false);
		// _dialog stays null until this runnable runs; a ShowProgress posted later is queued after
		// it, so the dialog exists by then.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            public void run() 
            {
            	_dialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            	_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            	_dialog.setContentView(_view);
        		_dialog.setCancelable(false);
        		_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        		// Alpha 0xCC is 204 of 255, so the backdrop is 80% opaque black.
        		_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0xCC, 0, 0, 0)));
        		// Copies the activity's system UI flags so the dialog keeps the same hidden bars
        		// or immersive state.
        		_dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
        		_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);        		
            }
        });
	}
	
	/**
	 * The first call constructs the instance, so MarsMain must already hold a context and an
	 * activity.
	 */
	public static WaitProgress Instance() { 
		if(_instance == null) {
			_instance = new WaitProgress();
		}
		return _instance;
    }	
	
	public void SetProgressMessage(String message)
	{
		_progressMessage = message;
	}
	
	public void SetWarningMessage(String message)
	{
		_warningMessage = message;
		_showWarning = true;
	}
	
	public void ShowProgress()
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            public void run() 
            {
                // The activity ignores touches while the overlay is up; only DismissProgress
                // clears this flag, and HideProgress leaves it set.
                MarsMain.Instance().GetActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                if(_waitProgressMessage != null)
                {
                	_waitProgressMessage.setText(_progressMessage);
                }
                // The dialog is shown before the panels are toggled, so it always opens on the
                // progress panel.
                _dialog.show();
        		if(_waitProgress != null)
        			_waitProgress.setVisibility(View.VISIBLE);
        		if(_waitAMomnet != null)
        			_waitAMomnet.setVisibility(View.INVISIBLE);
            }
        });
	}
	
	/**
	 * Keeps the dialog open and only swaps panels; INVISIBLE keeps each panel's space in the
	 * layout.
	 */
	public void HideProgress()
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            public void run() 
            {
            	if(_waitProgress != null)
        			_waitProgress.setVisibility(View.INVISIBLE);
        		if(_waitAMomnet != null)
        			_waitAMomnet.setVisibility(View.VISIBLE);
        		if(_waitAMomnetMessage != null){
        		    if(_showWarning){
        		        _showWarning = false;
        		        _waitAMomnetMessage.setText(_warningMessage);
        		    }
        		    else
        		        _waitAMomnetMessage.setText(UjTools.GetStringResource("Waiting"));
        		}
            }
        });
		
	}
	
	public void DelayDismissProgress(long delayTime)
	{
		// Each call starts its own daemon timer and fires once after delayTime milliseconds, so
		// overlapping calls each dismiss; extra dismissals do nothing.
		Timer timer = new Timer(true);
		timer.schedule(new DismissProgressTask(), delayTime);
	}
	
	public void DismissProgress()
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
            	// Touches are restored even if the dialog was never shown.
            	MarsMain.Instance().GetActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            	// Runs after any show posted before it, and dismisses only when showing, so
            	// repeated calls do nothing more.
            	if(_dialog != null && _dialog.isShowing())
            		_dialog.dismiss();
            }
        });
	}		
}
