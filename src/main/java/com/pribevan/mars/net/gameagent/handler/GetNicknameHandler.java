package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the game server for a player's nickname (game cmd 124, reply 125) and keeps it in
 * LoginMgr.Nickname.
 */
public class GetNicknameHandler extends GameReplyHandlerBase {

	public GetNicknameHandler(int requestType) {
		super(requestType, GameNetworkAgent.GAME_CMD_GET_NICKNAME_REPLY);
	}

	@Override
	public String GetTransmitData() {
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("cmd", GameNetworkAgent.GAME_CMD_GET_NICKNAME);
			json_data.put("session", LoginMgr.Instance().GetLoginSession());
			json_data.put("playerid", args[0]);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(json_data);
	}

	@Override
	protected void OnReplySuccess(JSONObject jsonReply) throws JSONException {
		LoginMgr.Nickname = jsonReply.getString("nickname");
	}
}
