/*
 * Sends a caller-chosen command with a comma-joined data string under the current session, then
 * forwards each reply entry to the host. The command id is fixed per instance by the constructor.
 * GetTransmitData joins args into the data string. After decryption, ReplyDataHandler walks the
 * numbered reply entries, stopping at a service-error entry or at the first missing index.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAdditionalMarsProtocolHandler extends NetTaskHandlerBaseForMars
{
	/**
	 * Command id written to the request's "cmd" field; set once in the constructor.
	 */
	private int _additional_cmd;
	public RequestAdditionalMarsProtocolHandler(int requestType, int additional_cmd) {
		super(requestType);

		_additional_cmd = additional_cmd;
	}

	@Override
	public String GetTransmitData()
	{
		String data = "";
		// Each arg is followed by a comma, the last one included. For example, {"a","b"} gives
		// "a,b,", and empty args give "".
		for (String arg : args)
			data += arg + ",";

		JSONObject json_data = new JSONObject();
		try {
			json_data.put("cmd", _additional_cmd);
			json_data.put("session", LoginMgr.Instance().GetLoginSession());
			json_data.put("data", data);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return GetPostData(json_data);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo(getClass().getSimpleName() + " reply received");
		ReplyDataHandler(resData);
	}

	@Override
	public void OnNetError(String url) {
		
	}

	@Override
	public void OnResponseCodeError(String url, int responseCode) {
		
	}

	public void ReplyDataHandler(final String jsonResult) {
		try {
			final JSONObject newObj = new JSONObject(jsonResult);
			final JSONObject jsonObj = newObj.getJSONObject("SVRCB");
			// 解析Cmd
			int nIndex = 0;
			boolean nCheck = false;
			// Entries are read from "0" upward until the first missing index, so the numbering
			// must be contiguous or later entries are never read.
			while (nCheck == false) {
				if (jsonObj.has(Integer.toString(nIndex))) {
					final JSONObject jsonReply = jsonObj.getJSONObject(Integer.toString(nIndex));
					if (jsonReply.getInt("reply") != NetworkDefine.BATCHCOMMAND_REPLY) {
						// reply 51 is skipped, everything else is forwarded
						if (jsonReply.getInt("reply") == NetworkDefine.SERVICEERROR_REPLY) {
							ServiceReplyResolver.ErrorResolve(jsonReply);
							return;
						}
						// Each remaining entry is sent whole as its JSON text, one host message
						// per entry.
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[] { jsonReply.toString() });
					}
					// 下一筆資料
					nIndex++;
				} else {
					nCheck = true;
				}
			}
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}
}
