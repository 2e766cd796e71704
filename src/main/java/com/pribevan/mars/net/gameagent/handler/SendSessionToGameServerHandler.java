/*
 * Sends args[0] as the "token" field of a request built by ServiceReplyHandlerBase; a success is
 * only logged, so nothing in LoginMgr changes.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;
import com.pribevan.mars.net.marsagent.ServiceReplyHandlerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the login's access token to the game server (game cmd 120, reply 121).
 */
public class SendSessionToGameServerHandler extends ServiceReplyHandlerBase {

	public SendSessionToGameServerHandler(int requestType) {
		super(requestType, GameNetworkAgent.GAME_CMD_SESSION_TOKEN, GameNetworkAgent.GAME_CMD_SESSION_TOKEN_REPLY);
	}

	@Override
	protected void PutRequestFields(JSONObject json_data) throws JSONException {
		json_data.put("token", args[0]);
	}

	@Override
	protected void OnReplySuccess(JSONObject jsonReply) {
		// Reached only for the matching reply with status 0; a refusal goes to StatusResolve
		// instead.
		UjLog.LogInfo("Game server accepted the session token");
	}
}
