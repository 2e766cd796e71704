/*
 * Builds its request by hand instead of through ServiceReplyHandlerBase: the reply is decrypted
 * and logged but never parsed, so no status or error entry is acted on.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one log line to the server (cmd 30). Args: {message, stack, log type} with the type one
 * of NetworkDefine.LogType_* ("0" = error).
 */
public class SendLogToServerHandler extends NetTaskHandlerBaseForMars
{
	public SendLogToServerHandler(int requestType) {
		super(requestType);
	}

	@Override
	public String GetTransmitData()
	{
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("cmd", NetworkDefine.SENDLOGTOSERVER);
			json_data.put("session", LoginMgr.Instance().GetLoginSession());
			// The default given here is the type sent when the caller passes only message and
			// stack.
			json_data.put("type", optRequestArgs(2, NetworkDefine.LogType_Error));
			json_data.put("log", optRequestArgs(0));
			json_data.put("stack", optRequestArgs(1));
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(json_data);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		// The decrypted reply is written whole to the device log.
		UjLog.LogInfo(getClass().getSimpleName() + " reply : " + resData);
	}

	/**
	 * Network and HTTP failures are ignored, so a lost log line is not sent again.
	 */
	@Override
	public void OnNetError(String url) {
	}

	@Override
	public void OnResponseCodeError(String url, int responseCode) {
	}
}
