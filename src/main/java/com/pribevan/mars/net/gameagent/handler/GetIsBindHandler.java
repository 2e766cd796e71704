package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the game server whether a player is bound to a platform (game cmd 126, reply 127) and
 * keeps the answer in LoginMgr.GetIsBindResult ("1"/"0") and GetIsBindPlatform.
 */
public class GetIsBindHandler extends GameReplyHandlerBase {

	public GetIsBindHandler(int requestType) {
		super(requestType, GameNetworkAgent.GAME_CMD_GET_IS_BIND_REPLY);
	}

	@Override
	public String GetTransmitData() {
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("cmd", GameNetworkAgent.GAME_CMD_GET_IS_BIND);
			json_data.put("session", LoginMgr.Instance().GetLoginSession());
			json_data.put("playerid", args[0]);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(json_data);
	}

	@Override
	protected void OnReplySuccess(JSONObject jsonReply) throws JSONException {
		LoginMgr.Instance().GetIsBindResult = jsonReply.getString("isbind");
		LoginMgr.Instance().GetIsBindPlatform = jsonReply.getString("platform");
	}
}
