package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the login's access token to the game server (game cmd 120, reply 121).
 */
public class SendSessionToGameServerHandler extends GameReplyHandlerBase {

	public SendSessionToGameServerHandler(int requestType) {
		super(requestType, GameNetworkAgent.GAME_CMD_SESSION_TOKEN_REPLY);
	}

	@Override
	public String GetTransmitData() {
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("cmd", GameNetworkAgent.GAME_CMD_SESSION_TOKEN);
			json_data.put("session", LoginMgr.Instance().GetLoginSession());
			json_data.put("token", args[0]);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(json_data);
	}

	@Override
	protected void OnReplySuccess(JSONObject jsonReply) {
		UjLog.LogInfo("Game server accepted the session token");
	}
}
