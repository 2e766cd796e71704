package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a web-billing test trade for the logged-in player (game cmd 122, reply 123 with the
 * trade id).
 */
public class WebBillingTestTradeHandler extends GameReplyHandlerBase {

	public WebBillingTestTradeHandler(int requestType) {
		super(requestType, GameNetworkAgent.GAME_CMD_WEB_BILLING_TEST_TRADE_REPLY);
	}

	@Override
	public String GetTransmitData() {
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("cmd", GameNetworkAgent.GAME_CMD_WEB_BILLING_TEST_TRADE);
			json_data.put("session", LoginMgr.Instance().GetLoginSession());
			json_data.put("playerid", LoginMgr.Instance().GetPlayerID());
			json_data.put("gameid", LoginMgr.Instance().GetGameID());
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(json_data);
	}

	@Override
	protected void OnReplySuccess(JSONObject jsonReply) throws JSONException {
		UjLog.LogInfo("WebBillingTest trade id = " + jsonReply.getString("tradeid"));
	}
}
