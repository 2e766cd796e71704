/*
 * Builds its request and reads its reply through ServiceReplyHandlerBase, which adds cmd and
 * session before PutRequestFields and calls OnReplySuccess only for the matching reply with status
 * 0.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;
import com.pribevan.mars.net.marsagent.ServiceReplyHandlerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the game server for a player's nickname (game cmd 124, reply 125) and keeps it in
 * LoginMgr.Nickname.
 */
public class GetNicknameHandler extends ServiceReplyHandlerBase {

	public GetNicknameHandler(int requestType) {
		super(requestType, GameNetworkAgent.GAME_CMD_GET_NICKNAME, GameNetworkAgent.GAME_CMD_GET_NICKNAME_REPLY);
	}

	@Override
	protected void PutRequestFields(JSONObject json_data) throws JSONException {
		json_data.put("playerid", args[0]);
	}

	@Override
	protected void OnReplySuccess(JSONObject jsonReply) throws JSONException {
		// A reply without "nickname" throws JSONException, which the base catches and logs, so the
		// old name stays.
		LoginMgr.Nickname = jsonReply.getString("nickname");
	}
}
