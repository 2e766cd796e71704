package com.pribevan.mars.voice;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stands in for the microphone: Robolectric's MediaRecorder records into no file, so a started
 * recorder here writes its output file, with content that names the file. As on a device, start
 * fails while another app holds the microphone (Busy), and stop fails when no audio came in yet
 * (NoAudio, with which start writes nothing).
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder
{
	public static boolean Busy = false;
	public static boolean NoAudio = false;

	@Implementation
	@Override
	protected void start()
	{
		if (Busy)
			throw new RuntimeException("start failed.");
		super.start();
		if (NoAudio)
			return;
		try
		{
			Files.write(Paths.get(getOutputPath()), ("sound of " + getOutputPath()).getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	@Implementation
	@Override
	protected void stop()
	{
		if (NoAudio)
			throw new RuntimeException("stop failed.");
		super.stop();
	}
}
