package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the player's nickname (cmd 101, reply 102). On success it keeps the name in
 * LoginMgr.Nickname and marks the nickname as sent (the FLAG_SET_NICKNAME switch bit).
 */
public class RequestSetNicknameHandler extends NetTaskHandlerBaseForMars
{
	public RequestSetNicknameHandler(int taskId) {
		super(taskId);
	}

	@Override
	public String GetTransmitData()
	{
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("cmd", NetworkDefine.REQUESTSETNICKNAME);
			json_data.put("session", LoginMgr.Instance().GetLoginSession());
			json_data.put("nickname", args[0]);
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
				if (reply == NetworkDefine.REQUESTSETNICKNAME_REPLY) {
					if (Integer.parseInt(jsonReply.getString("status")) != 0) {
						ServiceReplyResolver.StatusResolve(jsonReply);
						return;
					}
					LoginMgr.Nickname = jsonReply.getString("nickname");
					// false sets the bit (true clears it), so CheckRequestSetNickname sends no more.
					LoginMgr.Instance().RequestSetNickname(false);
					return;
				}
				nIndex++;
			}
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnNetError(String url) {
	}

	@Override
	public void OnResponseCodeError(String url, int responseCode) {
	}
}
