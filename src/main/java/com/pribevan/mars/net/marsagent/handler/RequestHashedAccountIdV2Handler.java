/*
 * Builds an account-lookup request from a session and an "f" value taken from args. On reply it
 * decrypts the data, logs it with field "3" masked, and copies the returned IDs into the LoginMgr
 * singleton. The reply is read from SVRCB."0". A service-error reply or a nonzero status is handed
 * to ServiceReplyResolver, and a platformId other than ONECLICK is only logged. After
 * ReplyDataHandler returns, OnNetReply calls LoginByHashAccountId even when parsing stopped early
 * or threw a JSONException.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdV2Handler extends NetTaskHandlerBaseForMars {

	/**
	 * status, platformID and replyType keep the values from the last parsed reply on the instance.
	 */
	int status;
	String platformID = null;
	String replyType = null;
    private String replyToken = null;
	String secret = null;
	
	public RequestHashedAccountIdV2Handler(int id) {
		super(id);
	}

	@Override
	public String GetTransmitData() {
		// args must hold at least two entries: index 0 is the session and index 1 is sent as "f".
		String session = args[0];
		String f = args[1];
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("cmd", NetworkDefine.REQUESTHASHEDACCOUNTIDV2);
			jsonObj.put("session", session);
			jsonObj.put("f", f);
			jsonObj.put("os", MarsDefines.OS.OS_ANDROID);
			jsonObj.put("regid", "NOREGID");
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
		// A JSONException from put is only logged, and GetPostData still receives the partly
		// filled object.
		return GetPostData(jsonObj);
	}

	@Override
	public void OnNetError(String error) {
	}

	@Override
	public void OnResponseCodeError(String responseCode, int ret) {
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		// The regex replaces everything after "3":" up to the next quote with asterisks, so the
		// value later stored through SetOnClickPassword does not appear in the log.
		UjLog.LogInfo("ResData : "+resData.replaceAll("(\"3\":\")[^\"]*", "$1******"));
		ReplyDataHandler(resData);
		LoginMgr.Instance().LoginByHashAccountId();
	}

	public void ReplyDataHandler(String resData)
	{
		try {
			JSONObject jsonObj = new JSONObject(resData);
			JSONObject jsonObj_SVR = jsonObj.getJSONObject("SVRCB");
			jsonObj_SVR = jsonObj_SVR.getJSONObject("0");
					
			//...fetch reply type.
			replyType = jsonObj_SVR.getString("reply");
			// parseInt throws NumberFormatException on non-numeric text, which the JSONException
			// catch below does not handle.
			if(Integer.parseInt(replyType) == NetworkDefine.SERVICEERROR_REPLY)
			{
				ServiceReplyResolver.ErrorResolve(jsonObj_SVR);
				return;
			}
			
			//... fetch status code.
			status = Integer.parseInt(jsonObj_SVR.getString("status"));
			if(status != 0)
			{
				ServiceReplyResolver.StatusResolve(jsonObj_SVR);
				return;
			}
			else
			{
				//...fetch platformID...
				platformID = jsonObj_SVR.getString("platformId");
				if(Integer.parseInt(platformID) != MarsDefines.Platform.ONECLICK)
				{
					UjLog.LogErr("NG... platform is not onclick (platformID = "+platformID+")");
					return;
				}
				else
				{
					// Fields "0" and "1" are written both as the account and player IDs and as the
					// Sys account and player IDs, and the Sys Pribevan UID is cleared to an empty
					// string.
					LoginMgr.Instance().SetAccountID(jsonObj_SVR.getString("0"));
					LoginMgr.Instance().SetPlayerID(jsonObj_SVR.getString("1"));
					LoginMgr.Instance().SetIsNewAccount(jsonObj_SVR.getString("2"));
					LoginMgr.Instance().SetOnClickPassword(jsonObj_SVR.getString("3"));
					LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
					LoginMgr.Instance().SetSysAccount(jsonObj_SVR.getString("0"));
					LoginMgr.Instance().SetSysPlayerID(jsonObj_SVR.getString("1"));
					LoginMgr.Instance().SetSysPribevanUID("");
					
					UjLog.LogInfo("Reply_AccountID : "+LoginMgr.Instance().AccountID());
					UjLog.LogInfo("Reply_PlayerID : "+LoginMgr.Instance().PlayerID());
					UjLog.LogInfo("isNewAccount : "+LoginMgr.Instance().IsNewAccount());
				}
			}
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}
}
