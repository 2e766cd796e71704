/*
 * Submits a telephone verification code for a pass request and reports the result through
 * TelephoneVerify. It uses the same request and reply shape as the bind request but sends
 * RequestTelephonePassAction. On success it updates only the pass time and the code expiry,
 * leaving the bind status as it was. Network and response-code errors send nothing.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDoTelephoneVerifyPass extends NetTaskHandlerBaseForMars {
    public RequestDoTelephoneVerifyPass(int nRequestID) {
        super(nRequestID);
    }

    @Override
    public String GetTransmitData() {
        String strVerifyCode = args[0];

        JSONObject JsonObj = new JSONObject();
        try {
            JsonObj.put("cmd", NetworkDefine.RequestTelephonePassAction);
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

            // A non-zero status reports failure through SendRequestPassResult(false) and leaves
            // the stored pass time untouched.
            int nStatus = Integer.parseInt(jsonObj.getString("status"));
            if (nStatus != 0) {
                // 過程有誤返回 error handler
                TelephoneVerify.Instance().SendRequestPassResult(false);
                return;
            }

            // passTime is a string field in the reply, parsed to an int here.
            int nPassTime = Integer.parseInt(jsonObj.getString("passTime"));
            TelephoneVerify.Instance().SetPassTime(nPassTime);

            // 將上次的ExpiryTime清除
            TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);

            // The status goes out after the setters and before the result, so it already reflects
            // the new pass time and cleared expiry.
            TelephoneVerify.Instance().SendTelephoneVerifyStatus();
            TelephoneVerify.Instance().SendRequestPassResult(true);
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
