package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the handlers that send one command {"cmd", "session", ...} to the Mars service or the
 * game server and wait for one reply number: decrypts the reply, scans the SVRCB entries "0", "1",
 * ... for it and hands a successful one to OnReplySuccess. Reply 56 goes to ErrorResolve, a
 * non-zero status to StatusResolve.
 */
public abstract class ServiceReplyHandlerBase extends NetTaskHandlerBaseForMars {

	private final int _cmd;
	private final int _replyCmd;

	public ServiceReplyHandlerBase(int requestType, int cmd, int replyCmd) {
		super(requestType);
		_cmd = cmd;
		_replyCmd = replyCmd;
	}

	/** Adds the command's own fields to the request after "cmd" and "session". */
	protected abstract void PutRequestFields(JSONObject json_data) throws JSONException;

	protected abstract void OnReplySuccess(JSONObject jsonReply) throws JSONException;

	@Override
	public String GetTransmitData() {
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("cmd", _cmd);
			json_data.put("session", LoginMgr.Instance().GetLoginSession());
			PutRequestFields(json_data);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(json_data);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo(getClass().getSimpleName() + " reply received");
		try {
			JSONObject jsonObj = new JSONObject(resData).getJSONObject("SVRCB");
			int nIndex = 0;
			while (jsonObj.has(Integer.toString(nIndex))) {
				JSONObject jsonReply = jsonObj.getJSONObject(Integer.toString(nIndex));
				int reply = jsonReply.getInt("reply");
				if (reply == NetworkDefine.SERVICEERROR_REPLY) {
					ServiceReplyResolver.ErrorResolve(jsonReply);
					return;
				}
				if (reply == _replyCmd) {
					if (Integer.parseInt(jsonReply.getString("status")) != 0) {
						ServiceReplyResolver.StatusResolve(jsonReply);
						return;
					}
					OnReplySuccess(jsonReply);
					return;
				}
				nIndex++;
			}
			UjLog.LogErr(getClass().getSimpleName() + " no reply " + _replyCmd);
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
