/*
 * Queries the current telephone-binding state for the login session. Each field of SVRCB."1" is
 * copied into the TelephoneVerify singleton before SendTelephoneVerifyStatus is called. Unlike the
 * bind and pass requests, no status field is checked, and all six fields must be present and
 * numeric.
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
	“cmd”: 88,
	“session": "session"
}

{
	"SVRCB": {
			"1": {
				"bind": 1,
				"bindFailCount": 1,
				"bindFailTime": 1507015530,
        		"bindFailHistory": 1507015530,
        		"verifyCodeExpiryTime": 1507015530,
        		"passTime": 86400

			}
	}
}
 */

public class RequestTelephoneVerifyStatus extends NetTaskHandlerBaseForMars {

	public RequestTelephoneVerifyStatus(int id) {
		super(id);

	}

	@Override
	public String GetTransmitData() {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("cmd", NetworkDefine.RequestTelephoneVerifyStatus);
			jsonObj.put("session", LoginMgr.Instance().GetLoginSession());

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

			// All six values are parsed before any setter runs, so a missing or malformed field
			// leaves TelephoneVerify unchanged and no status is sent.
			int bind = Integer.parseInt(data.getString("bind"));
			int bindFailCount = Integer
					.parseInt(data.getString("bindFailCount"));

			// Times are parsed into int; the sample value 1507015530 fits below Integer.MAX_VALUE
			// (2147483647).
			int bindFailTime = Integer
					.parseInt(data.getString("bindFailTime"));

			int bindFailHistory = Integer
					.parseInt(data.getString("bindFailHistory"));

			int verifyCodeExpiryTime = Integer
					.parseInt(data.getString("verifyCodeExpiryTime"));
			int passTime = Integer.parseInt(data.getString("passTime"));

			// Only the value 1 counts as bound; 0, 2 or any other number sets the bind status to
			// false.
			if(bind == 1) {
				TelephoneVerify.Instance().SetBindStatus(true);
			} else {
				TelephoneVerify.Instance().SetBindStatus(false);
			}
			TelephoneVerify.Instance().SetBindFailCount(bindFailCount);
			TelephoneVerify.Instance().SetBindFailTime(bindFailTime);
			TelephoneVerify.Instance().SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
			TelephoneVerify.Instance().SetPassTime(passTime);
			TelephoneVerify.Instance().SetBindFailHistory(bindFailHistory);
			TelephoneVerify.Instance().SendTelephoneVerifyStatus();

		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
}
