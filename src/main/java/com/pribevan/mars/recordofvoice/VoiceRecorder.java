/*
 * Records microphone audio to an .m4a file in the app's external files directory and uploads it
 * through DSSManager once the recording stops. The singleton constructor requests the microphone
 * permission, sets the music volume and starts a 100 ms daemon timer. RecordStart_SyncLock opens a
 * MediaRecorder, and either RecordStop_SyncLock or the timer, after a tick limit, ends it.
 * Recording state is read and changed under _syncLock, which callers and the timer thread share.
 */
package com.pribevan.mars.recordofvoice;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder 
{
	public static final long 	NETWORK_TIMER_DELAY = 33;
	public static final long 	NETWORK_TIMER_PEROID = 100;
	
	private static VoiceRecorder _instance = null;

	public String				currentVoicePath = "";

	private String				path = "";
	private String				fileName = "";
	private MediaRecorder 		_recorder = null;
	private boolean				_recording = false;
	/**
	 * Tick limit for a timed recording, or -1 when the timer should do nothing.
	 */
	private int					_recordSec = 0;
	private int					_recordCount = -1;

	private boolean 			_externalStorage = false;
	private final Object 		_syncLock = new Object();
	
	public static VoiceRecorder Instance() 
	{
		if (_instance == null) 
		{
			_instance = new VoiceRecorder(); 	
		}
		return _instance;
	}
	
	public VoiceRecorder()
	{
		GetRecordAudioPermission();
		AdjustStreamVolum();
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == true)
		{
			UjLog.LogInfo("External storage get.");
			this._externalStorage = true;
		}
		
		RunTask();
	}
	
	private void RunTask() 
	{
		Timer t = new Timer( true );
		t.schedule(new VoiceRecorderUpdate(), NETWORK_TIMER_DELAY, NETWORK_TIMER_PEROID);
	}	
	
	// Counts timer ticks and stops the recording once the tick limit is reached
	private class VoiceRecorderUpdate extends TimerTask 
	{
		public void run() 
		{
			synchronized(_syncLock)
			{
				if (_recordSec == -1)
				{
					return;
				} 
				// Before any recording _recordSec is 0 and _recordCount -1, so after one tick each
				// tick calls RecordStop, which returns at once while nothing is recording.
				if (_recordCount < _recordSec)
				{
					_recordCount += 1;
				}
				else if (_recordCount == _recordSec)
				{
					// RecordStop sets _recordSec to -1, so later ticks return early.
					RecordStop();
				}
			}
		}
	}
	
	public void RecordStart_SyncLock()
	{
		RecordStart_SyncLock(0);
	}
	
	public void RecordStart_SyncLock(int second)
	{
		synchronized(_syncLock)
		{
			if (_recording == true)
				return;
			// The session key this recording's upload carries, the current player's (Mars cmd 30).
			DSSManager.Instance().RequestUploadSessionKey();
	    	
			UjLog.LogInfo("!!!!! RecordStart and check external path");			
			
			// Path and file name are rebuilt on every start and read later by RecordStop for the
			// upload.
			path = MarsMain.Instance().GetContext().getExternalFilesDir(null).toString();
			fileName = LoginMgr.Instance().GetPlayerID() + "_" + System.currentTimeMillis() +".m4a";

			currentVoicePath = path + "/" + fileName;

			UjLog.LogInfo("Voice samplerate : " + UjTools.GetIntResource("samplerate"));
			UjLog.LogInfo("Voice bitrate : " + UjTools.GetIntResource("bitrate"));
			
			if (_recorder == null)
			{
				// Set here so the catch below can undo it; the timer and RecordStop act only while
				// it is true.
				_recording = true;
				_recorder = new MediaRecorder();
				
				_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				_recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				_recorder.setAudioEncodingBitRate(UjTools.GetIntResource("bitrate"));
				_recorder.setAudioSamplingRate(UjTools.GetIntResource("samplerate"));
				
				if (second > 0)
				{
					// Ticks of 100 ms plus a short margin
					_recordSec = second * 10 + 15;
					_recordCount = 0;
					// E.g. 5 seconds gives 65 ticks, about 6.5 s, while the recorder itself is
					// capped at 5000 ms.
					_recorder.setMaxDuration((second * 1000));					
				}
				else
				{
					// Untimed: only RecordStop_SyncLock ends the recording.
					_recordSec = -1;
					_recordCount = 0;
				}
				
				_recorder.setOutputFile(currentVoicePath);
				try 
				{
					_recorder.prepare();
					_recorder.start();
				} 
				catch (RuntimeException | IOException e) 
				{
					e.printStackTrace();
					// On failure the recorder is released and state reset, so no file is uploaded
					// and a later start can retry.
					_recorder.release();
					_recorder = null;
					_recording = false;
				}
			}
		}
	}
	
	public void RecordStop_SyncLock()
	{
		synchronized(_syncLock)
		{
			RecordStop();
		}
	}
	
	private void RecordStop()
	{
		if (_recording == false)
			return;

		// State is reset before stop so the timer and later calls see an idle recorder even if
		// stop throws.
		_recordSec = -1;
		_recordCount = 0;
		
		_recording = false;
		try
		{
			_recorder.stop();
		}
		catch (RuntimeException e)
		{
			// Stopped before any audio came in: the file is not valid and is not uploaded.
			e.printStackTrace();
			return;
		}
		finally
		{
			// Runs on both paths, including the early return, so the recorder is always released.
			_recorder.release();
			_recorder = null;
		}

		DSSManager.Instance().UploadFile(path, fileName);
	}

	public void GetRecordAudioPermission()
	{
    	// Request code 101 identifies this request in the activity's permission result callback.
    	ActivityCompat.requestPermissions( MarsMain.Instance().GetActivity(), new String[]{ Manifest.permission.RECORD_AUDIO }, 101);	    		
	}

	public void AdjustStreamVolum()
	{
		AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
		int maxVolum = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Integer division: a maximum of 15 sets level 1, and the raise below adds one step and
		// shows the volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,maxVolum/10,AudioManager.FLAG_PLAY_SOUND);
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}
};
