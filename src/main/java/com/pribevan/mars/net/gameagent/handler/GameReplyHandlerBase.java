package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the game agent's handlers: decrypts the reply, scans the SVRCB entries "0", "1", ...
 * for the expected reply number and hands a successful one to OnReplySuccess. Reply 56 goes to
 * ErrorResolve, a non-zero status to StatusResolve.
 */
public abstract class GameReplyHandlerBase extends NetTaskHandlerBaseForMars {

	private final int _replyCmd;

	public GameReplyHandlerBase(int requestType, int replyCmd) {
		super(requestType);
		_replyCmd = replyCmd;
	}

	protected abstract void OnReplySuccess(JSONObject jsonReply) throws JSONException;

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
