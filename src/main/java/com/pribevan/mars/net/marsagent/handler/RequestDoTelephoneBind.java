/*
 * Submits a telephone verification code to bind the phone and pushes the outcome to
 * TelephoneVerify. GetTransmitData sends the code with the login session. OnNetReply decrypts the
 * reply and reads entry "1" under SVRCB. On success it updates the pass time, bind status and code
 * expiry, then sends the status and the bind result. Network and response-code errors send
 * nothing.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDoTelephoneBind extends NetTaskHandlerBaseForMars {
    public RequestDoTelephoneBind(int nRequestID) {
        super(nRequestID);
    }

    @Override
    public String GetTransmitData() {
        // args[0] is the verification code and is sent unchanged.
        String strVerifyCode = args[0];

        JSONObject JsonObj = new JSONObject();
        try {
            JsonObj.put("cmd", NetworkDefine.RequestTelephoneBindAction);
            JsonObj.put("session", LoginMgr.Instance().GetLoginSession());
            JsonObj.put("action", 2);
            JsonObj.put("verifyCode", strVerifyCode);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return GetPostData(JsonObj);
    }

    @Override
    public void OnNetReply() {
        resData = NetworkDefine.Decrypt_Reply(resData);

        try {
            JSONObject jsonObj = new JSONObject(resData);
            jsonObj = jsonObj.getJSONObject("SVRCB");
            jsonObj = jsonObj.getJSONObject("1");

            // Any non-zero status reports failure and returns before any TelephoneVerify state is
            // touched.
            int nStatus = Integer.parseInt(jsonObj.getString("status"));
            if (nStatus != 0) {
                // 過程有誤返回 error handler
                TelephoneVerify.Instance().SendBindResult(false);
                return;
            }

            // passTime arrives as a string and is parsed to an int before it is stored.
            int nPassTime = Integer.parseInt(jsonObj.getString("passTime"));
            TelephoneVerify.Instance().SetPassTime(nPassTime);
            TelephoneVerify.Instance().SetBindStatus(true);

            // 將上次的ExpiryTime清除
            TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);

            // The setters run first, so the status sent here already carries the new pass time,
            // bind flag and cleared expiry; the bind result follows it.
            TelephoneVerify.Instance().SendTelephoneVerifyStatus();
            TelephoneVerify.Instance().SendBindResult(true);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public void OnNetError(String ErrorTitle) {

    }

    @Override
    public void OnResponseCodeError(String ErrorTitle, int ErrorCode) {

    }
}
