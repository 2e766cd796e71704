/*
 * Sends a telephone-verification pass request (the session plus action 1) and feeds the reply to
 * TelephoneVerify the same way as the bind request. A nonzero status reports only the code. Status
 * 0 stores verifyCodeExpiryTime, then sends the verify status and the result.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
	“cmd”: 92,
	“session": "session",
	“action”: 1
}
 */

public class RequestTelephoneVerifyPass extends NetTaskHandlerBaseForMars {

	public RequestTelephoneVerifyPass(int id) {
		super(id);

	}

	@Override
	public String GetTransmitData() {

		JSONObject jsonObj = new JSONObject();
		try {
			// Only the session and action are sent; unlike the bind request, no phone number is
			// included.
			jsonObj.put("cmd", NetworkDefine.RequestTelephonePassAction);
			jsonObj.put("session", LoginMgr.Instance().GetLoginSession());
			jsonObj.put("action", 1);

		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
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

		try {
			JSONObject jsonObj = new JSONObject(resData);
			JSONObject jData = jsonObj.getJSONObject("SVRCB");
			JSONObject data = jData.getJSONObject("1");

			int status = Integer.parseInt(data.getString("status"));

			if (status != 0) {
				TelephoneVerify.Instance().SendSendVerifyCodeResult(status);
				return;
			}

			// On status 0 the reply must also carry verifyCodeExpiryTime. If it is absent,
			// getString throws and the catch logs it, so neither the status nor the result is
			// sent.
			int verifyCodeExpiryTime = Integer
					.parseInt(data.getString("verifyCodeExpiryTime"));

			TelephoneVerify.Instance().SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
			TelephoneVerify.Instance().SendTelephoneVerifyStatus();
			TelephoneVerify.Instance().SendSendVerifyCodeResult(status);

		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
}
