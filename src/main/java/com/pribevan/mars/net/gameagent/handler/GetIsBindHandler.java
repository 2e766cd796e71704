package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;
import com.pribevan.mars.net.marsagent.ServiceReplyHandlerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the game server whether a player is bound to a platform (game cmd 126, reply 127) and
 * keeps the answer in LoginMgr.GetIsBindResult ("1"/"0") and GetIsBindPlatform.
 */
public class GetIsBindHandler extends ServiceReplyHandlerBase {

	public GetIsBindHandler(int requestType) {
		super(requestType, GameNetworkAgent.GAME_CMD_GET_IS_BIND, GameNetworkAgent.GAME_CMD_GET_IS_BIND_REPLY);
	}

	@Override
	protected void PutRequestFields(JSONObject json_data) throws JSONException {
		json_data.put("playerid", args[0]);
	}

	@Override
	protected void OnReplySuccess(JSONObject jsonReply) throws JSONException {
		LoginMgr.Instance().GetIsBindResult = jsonReply.getString("isbind");
		LoginMgr.Instance().GetIsBindPlatform = jsonReply.getString("platform");
	}
}
