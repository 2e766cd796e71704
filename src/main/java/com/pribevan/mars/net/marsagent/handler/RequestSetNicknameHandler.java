package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyHandlerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the player's nickname (cmd 101, reply 102). On success it keeps the name in
 * LoginMgr.Nickname and marks the nickname as sent (the FLAG_SET_NICKNAME switch bit).
 */
public class RequestSetNicknameHandler extends ServiceReplyHandlerBase
{
	public RequestSetNicknameHandler(int requestType) {
		super(requestType, NetworkDefine.REQUESTSETNICKNAME, NetworkDefine.REQUESTSETNICKNAME_REPLY);
	}

	@Override
	protected void PutRequestFields(JSONObject json_data) throws JSONException {
		json_data.put("nickname", args[0]);
	}

	@Override
	protected void OnReplySuccess(JSONObject jsonReply) throws JSONException {
		LoginMgr.Nickname = jsonReply.getString("nickname");
		// false sets the bit (true clears it), so CheckRequestSetNickname sends no more.
		LoginMgr.Instance().RequestSetNickname(false);
	}
}
