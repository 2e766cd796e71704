package com.pribevan.mars.net.gameagent;

import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.gameagent.handler.GetIsBindHandler;
import com.pribevan.mars.net.gameagent.handler.GetNicknameHandler;
import com.pribevan.mars.net.gameagent.handler.SendSessionToGameServerHandler;
import com.pribevan.mars.net.gameagent.handler.WebBillingTestTradeHandler;
import com.pribevan.mars.net.marsagent.handler.RequestAdditionalMarsProtocolHandler;

/**
 * Agent of the game's web API (Mars_WebApi): the session token, the web-billing test trade,
 * nickname and is-bind queries and the game's additional protocols. Requests and replies have
 * the Mars service format.
 */
public class GameNetworkAgent extends NetworkAgentBase {

	// Client commands (NetMgr.TransmitCmd with AgentID.GameAgent)
	public final static int PROTOCOL_SEND_SESSION_TOKEN			= 1;
	public final static int PROTOCOL_WEB_BILLING_TEST_TRADE		= 3;
	public final static int PROTOCOL_GET_NICKNAME				= 5;
	public final static int PROTOCOL_GET_IS_BIND				= 6;
	public final static int PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;

	// Server commands and their replies
	public final static int GAME_CMD_SESSION_TOKEN				= 120;
	public final static int GAME_CMD_SESSION_TOKEN_REPLY		= 121;
	public final static int GAME_CMD_WEB_BILLING_TEST_TRADE		= 122;
	public final static int GAME_CMD_WEB_BILLING_TEST_TRADE_REPLY = 123;
	public final static int GAME_CMD_GET_NICKNAME				= 124;
	public final static int GAME_CMD_GET_NICKNAME_REPLY			= 125;
	public final static int GAME_CMD_GET_IS_BIND				= 126;
	public final static int GAME_CMD_GET_IS_BIND_REPLY			= 127;

	public GameNetworkAgent(String url) {
		super(url);
	}

	@Override
	public NetTaskHandlerBase GetHandler(int protoId) {
		// These requests show no wait overlay, so they must not close one shown by another agent.
		this.SetAutoCloseProgress(false);
		NetTaskHandlerBase handler = null;
		switch(protoId){
		case PROTOCOL_SEND_SESSION_TOKEN:
			handler = new SendSessionToGameServerHandler(1002);
			break;
		case PROTOCOL_WEB_BILLING_TEST_TRADE:
			handler = new WebBillingTestTradeHandler(1002);
			break;
		case PROTOCOL_GET_NICKNAME:
			handler = new GetNicknameHandler(1002);
			break;
		case PROTOCOL_GET_IS_BIND:
			handler = new GetIsBindHandler(1002);
			break;
		}
		return handler;
	}

	@Override
	public NetTaskHandlerBase GetHandler(int protoId, int additionalCmd) {
		this.SetAutoCloseProgress(false);
		NetTaskHandlerBase handler = null;
		switch(protoId){
		case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
			// Same request and reply as the Mars agent's additional protocols: each reply entry
			// goes to the game as "1"/9.
			handler = new RequestAdditionalMarsProtocolHandler(1002, additionalCmd);
			break;
		}
		return handler;
	}
}
