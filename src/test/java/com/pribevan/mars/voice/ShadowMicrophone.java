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
 * recorder here writes its output file, with content that names the file.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder
{
	@Implementation
	@Override
	protected void start()
	{
		super.start();
		try
		{
			Files.write(Paths.get(getOutputPath()), ("sound of " + getOutputPath()).getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
