/*
 * Plays one voice file at a time: VoicePlayProcess replaces any earlier MediaPlayer, sets the
 * source and prepares it asynchronously, onPrepared starts playback and onCompletion releases the
 * player.
 */
package com.pribevan.mars.recordofvoice;

import android.media.MediaPlayer;

import com.pribevan.mars.core.common.utils.UjLog;

public class VoicePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
	private MediaPlayer _voiceplayer = null;
	
	public void VoicePlayProcess(String recordFilePath)
	{
		// Releasing the previous player stops it, so a new request cuts off a clip still playing.
		if (_voiceplayer != null)
			_voiceplayer.release();
		_voiceplayer = new MediaPlayer();
        try 
        {
        	_voiceplayer.setDataSource(recordFilePath);
        } 
        catch (Exception e) 
        {
        	UjLog.LogErr("VoicePlayer error => " + e.toString());
        	_voiceplayer.release();
        	_voiceplayer = null;
        	return;
        }
        
        _voiceplayer.setOnPreparedListener(this);
        _voiceplayer.setOnErrorListener(this);
        _voiceplayer.setOnCompletionListener(this);
        _voiceplayer.prepareAsync();
	}
	
	@Override
	public void onPrepared(MediaPlayer player) 
	{
    	UjLog.LogInfo("VoicePlayer onPrepared");
		_voiceplayer.start();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		UjLog.LogInfo("VoicePlayer onError");
		// Returning false makes MediaPlayer call onCompletion, which releases the player after an
		// error.
		return false;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
    	UjLog.LogInfo("VoicePlayer onCompletion");
		_voiceplayer.release();
		_voiceplayer = null;
	}
}
