/*
 * Requests a password change for the current login session. On success it stores the password the
 * server returns and reopens the login account panel. GetTransmitData takes the new password and
 * its confirmation from args, in that order. OnNetReply decrypts the reply and hands it to
 * ReplyDataHandler. ReplyDataHandler searches the numbered reply entries for the password-modify
 * reply and passes a failing status to ServiceReplyResolver.StatusResolve.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPlayerIdPasswordHandler extends NetTaskHandlerBaseForMars
{
	public ModifyPlayerIdPasswordHandler(int requestType) {
		super(requestType);
	}
	
	@Override
	public String GetTransmitData()
	{
		String _password = args[0];
		String _confirmPassword = args[1];

		JSONObject json_data = new JSONObject();
		try {
			json_data.put("cmd", NetworkDefine.MODIFYPLAYERIDPASSWORD);
			// The session is read from LoginMgr when the request is built, not taken from args.
			json_data.put("session", LoginMgr.Instance().GetLoginSession());
			json_data.put("password",_password);
			json_data.put("confirmPassword",_confirmPassword);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return GetPostData(json_data);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo(getClass().getSimpleName() + " reply received");
		ReplyDataHandler(resData);
	}

	@Override
	public void OnNetError(String url) {
		
	}

	@Override
	public void OnResponseCodeError(String url, int responseCode) {
		
	}

	public void ReplyDataHandler(final String jsonResult) {
		try {
			final JSONObject newObj = new JSONObject(jsonResult);
			final JSONObject jsonObj = newObj.getJSONObject("SVRCB");

			// 解析Cmd
			int nIndex = 0;
			boolean nCheck = false;
			// Walks entries "0", "1" and so on, skipping any whose reply id differs. The first
			// matching entry is handled and ends the loop, and a missing index also ends it. For
			// example, with {"0": other, "1": match}, entry "1" is handled.
			while (nCheck == false) {
				if (jsonObj.has(Integer.toString(nIndex))) {
					final JSONObject jsonReply = jsonObj.getJSONObject(Integer.toString(nIndex));
					if (jsonReply.getInt("reply") != NetworkDefine.MODIFYPLAYERIDPASSWORD_REPLY) {
						nIndex++;
						continue;
					}
					int status = Integer.parseInt(jsonReply.getString("status"));
					// A nonzero status goes to StatusResolve, which shows the toast and notifies
					// the host.
					if(status != 0) {
						ServiceReplyResolver.StatusResolve(jsonReply);
						return;
					}
					// A successful reply without a "password" field gives no toast and does not
					// open the panel.
					if(jsonReply.has("password")) {
						LoginMgr.Instance().SetOnClickPassword(jsonReply.getString("password"));
						UjLog.LogInfo("new Password set");
						UjTools.SafeToast(UjTools.GetStringResource("PasswordModifySuccess"));
						MarsPlatform.OpenLoginAccountPanel();
					}
				}
				nCheck = true;
			}

		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}	
}
