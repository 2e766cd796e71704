/*
 * Starts a telephone bind by sending the number from args[0] with the login session and action 1,
 * then reports the server's answer to the TelephoneVerify singleton. On a nonzero status only the
 * result code is sent. On status 0 the verify-code expiry time is stored first, and then the
 * verify status and the result (0) are sent, in that order.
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
	“cmd”: 90,
	“session": "session",
	“action”: 1,
	"telephoneNumber": "telephoneNumber"
}

{
	"SVRCB": {
			"1": {
				"status": 0,
        		"verifyCodeExpiryTime": 180
			}
	}
}
 */

public class RequestStartTelephoneBind extends NetTaskHandlerBaseForMars {

	public RequestStartTelephoneBind(int id) {
		super(id);

	}

	@Override
	public String GetTransmitData() {
		String telephoneNumber = args[0];

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("cmd", NetworkDefine.RequestTelephoneBindAction);
			jsonObj.put("session", LoginMgr.Instance().GetLoginSession());
			jsonObj.put("action", 1);
			jsonObj.put("telephoneNumber", telephoneNumber);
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

			// Returning here skips SetVerifyCodeExpiryTime, so whatever expiry time was stored
			// before stays in place.
			if (status != 0) {
				TelephoneVerify.Instance().SendSendVerifyCodeResult(status);
				return;
			}

			// With the sample reply, verifyCodeExpiryTime 180 is parsed and stored as-is, with no
			// unit conversion here.
			int verifyCodeExpiryTime = Integer
					.parseInt(data.getString("verifyCodeExpiryTime"));

			TelephoneVerify.Instance().SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
			TelephoneVerify.Instance().SendTelephoneVerifyStatus();
			// status is always 0 at this point, so the result reported on success is 0.
			TelephoneVerify.Instance().SendSendVerifyCodeResult(status);

		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
}
