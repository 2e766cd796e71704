package com.pribevan.mars.net.voice_uploadagent.handler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Uploads a recorded file (args {dir, fileName}) as raw bytes, with the upload session key from
 * DSSManager (Mars cmd 30) and the file name in the query. The reply {"status":0,"key":"a/b/file"}
 * becomes DSSManager.currentDownloadKey and is sent to the game as "1"/11 {key}.
 */
public class VoiceUploadHandler extends NetTaskHandlerBase {

	public VoiceUploadHandler(int requestType) {
		super(requestType);
	}

	@Override
	public String GetTransmitData() {
		// The agent posts the file named by filePath/fileName instead of the returned text.
		filePath = args[0];
		fileName = args[1];
		try {
			subUrl = "?key=" + URLEncoder.encode(DSSManager.Instance().GetSessionKey(), "UTF-8")
					+ "&name=" + URLEncoder.encode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return "";
	}

	@Override
	public void OnNetReply() {
		UjLog.LogInfo(getClass().getSimpleName() + " reply : " + resData);
		try {
			JSONObject jObj = new JSONObject(resData);
			int status = jObj.getInt("status");
			if (status != 0) {
				UjLog.LogErr("Voice upload refused, status = " + status + ", file = " + fileName);
				return;
			}
			String key = jObj.getString("key");
			DSSManager.Instance().currentDownloadKey = key;
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_UPLOAD_SUCCESS, new String[] { key });
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnNetError(String httpMethod) {
	}

	@Override
	public void OnResponseCodeError(String url, int code) {
	}
}
