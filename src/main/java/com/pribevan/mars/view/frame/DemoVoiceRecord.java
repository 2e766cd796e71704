/*
 * Demo screen for voice recording and playback, bound to the "demo_voicerecord" layout. The
 * constructor looks up five buttons and connects each to a listener. One button shows a
 * wait-progress dialog and starts a recording with argument 5. Two more start and stop a recording
 * by hand through VoiceRecorder. Another asks DSSManager to download and play the file under its
 * currentDownloadKey, and the last asks ViewMgr to delete all frames. Every recording call goes
 * through VoiceRecorder.Instance().
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.view.ViewMgr;

public class DemoVoiceRecord extends FrameViewBase
{
	/**
	 * This initializer runs after the superclass constructor has received the layout name and
	 * before the constructor body, which is why the constructor can read this label's text.
	 */
	private TextView _textViewShow = (TextView)GetComponent("TextViewShow");
	private String _textViewShowText = "";
	private Button _recordAuto = null;
	private Button _recordStart = null;
	private Button _recordStop = null;
	private Button _downloadAndPlay = null;
	private Button _close = null;
	
	
	View.OnClickListener _listenBtnRecordAuto = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			
			// The message is set before ShowProgress, so the dialog opens already showing the
			// recording text.
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("VoiceRecord"));
			WaitProgress.Instance().ShowProgress();
			VoiceRecorder.Instance().RecordStart_SyncLock(5);
		}
	};
	
	View.OnClickListener _listenBtnRecordStart = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			
			VoiceRecorder.Instance().RecordStart_SyncLock();
			
		}
	};
	
	View.OnClickListener _listenBtnRecordStop = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			
			VoiceRecorder.Instance().RecordStop_SyncLock();
		}
	};

	View.OnClickListener _listenBtnDownloadAndPlay = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The key is read from DSSManager at click time; this screen keeps no key of its own.
			DSSManager.Instance().DownloadAndPlayFile(DSSManager.Instance().currentDownloadKey);
		}
	};
	
	View.OnClickListener _listenBtnClose = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View v) 
		{
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
		}
	};
	
	
	public DemoVoiceRecord()
	{
		super("demo_voicerecord");
		
		// Keeps the label's initial text as laid out.
		_textViewShowText = _textViewShow.getText().toString();
		
		_recordAuto = (Button)GetComponent("RecordAuto");
		_recordStart = (Button)GetComponent("RecordStart");
		_recordStop = (Button)GetComponent("RecordStop");
		_downloadAndPlay = (Button)GetComponent("DownloadAndPlay");
		_close = (Button)GetComponent("Close");
		
		_recordAuto.setOnClickListener(_listenBtnRecordAuto);
		_recordStart.setOnClickListener(_listenBtnRecordStart);
		_recordStop.setOnClickListener(_listenBtnRecordStop);
		_downloadAndPlay.setOnClickListener(_listenBtnDownloadAndPlay);
		_close.setOnClickListener(_listenBtnClose);
	}

	@Override
	protected void DoDestroy()
	{
		
	}

	@Override
	protected void DoVisible()
	{
		
	}

	@Override
	protected void DoHide()
	{
		
	}

	@Override
	public boolean IsProtected()
	{
		return false;
	}

}
