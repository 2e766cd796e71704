package com.pribevan.mars.net.voice_downloadagent.handler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.recordofvoice.VoicePlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Downloads a voice key's file (args {key}, key "a/b/file") into
 * getExternalFilesDir("DSS")/file, where DSSManager looks for cached files, records the key with
 * DSSManager.WriteDownloadKeyToKeyMap and plays the file.
 */
public class VoiceDownloadHandler extends NetTaskHandlerBase {

	// Kept so the player is not dropped while it plays, as DSSManager keeps its own.
	private static VoicePlayer _m4aPlayer;

	public VoiceDownloadHandler(int requestType) {
		super(requestType);
	}

	@Override
	public String GetTransmitData() {
		try {
			subUrl = "?key=" + URLEncoder.encode(args[0], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return "";
	}

	// Worker thread: saves the reply bytes and leaves the file's path in resData.
	@Override
	public void OnDownloadProcess(HttpURLConnection httpConn) {
		String[] strpart = args[0].split("/");
		if (strpart.length != 3) {
			UjLog.LogErr("Voice download key has not three parts : " + args[0]);
			return;
		}
		File file = new File(MarsMain.Instance().GetContext().getExternalFilesDir(DSSManager.FolderName), strpart[2]);
		try {
			InputStream in = httpConn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			resData = file.getPath();
		} catch (IOException e) {
			file.delete();
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnNetReply() {
		DSSManager.Instance().WriteDownloadKeyToKeyMap(args[0]);
		UjLog.LogInfo("Play downloaded file " + resData);
		_m4aPlayer = new VoicePlayer();
		_m4aPlayer.VoicePlayProcess(resData);
	}

	@Override
	public void OnNetError(String httpMethod) {
	}

	@Override
	public void OnResponseCodeError(String url, int code) {
	}
}
