/*
 * Unlike the other game handlers it takes no args: the player and game ids are read from LoginMgr
 * when the request is built, so both must be set before GetTransmitData runs.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;
import com.pribevan.mars.net.marsagent.ServiceReplyHandlerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a web-billing test trade for the logged-in player (game cmd 122, reply 123 with the
 * trade id).
 */
public class WebBillingTestTradeHandler extends ServiceReplyHandlerBase {

	public WebBillingTestTradeHandler(int requestType) {
		super(requestType, GameNetworkAgent.GAME_CMD_WEB_BILLING_TEST_TRADE, GameNetworkAgent.GAME_CMD_WEB_BILLING_TEST_TRADE_REPLY);
	}

	@Override
	protected void PutRequestFields(JSONObject json_data) throws JSONException {
		json_data.put("playerid", LoginMgr.Instance().GetPlayerID());
		json_data.put("gameid", LoginMgr.Instance().GetGameID());
	}

	@Override
	protected void OnReplySuccess(JSONObject jsonReply) throws JSONException {
		// The trade id is only logged; a reply without "tradeid" throws JSONException, which the
		// base logs.
		UjLog.LogInfo("WebBillingTest trade id = " + jsonReply.getString("tradeid"));
	}
}
