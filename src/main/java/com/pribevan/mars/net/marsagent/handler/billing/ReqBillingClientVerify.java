/*
 * Sends a purchase's signature and JSON to the server for verification and reports the result
 * through UJGoogleBillingManager.OnBillingClientVerify. GetTransmitData builds the request from
 * five positional args plus the session. OnNetReply decrypts the reply, reads SVRCB -> "1" and
 * extracts status, an optional platform code and, on success, the product and order ids. A parse
 * failure, a network error and a bad response code report 41005, 41006 and 41007 through the same
 * callback.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.googlebilling.UJGoogleBillingManager;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqBillingClientVerify extends NetTaskHandlerBaseForMars {
    public ReqBillingClientVerify(int taskID) {
        super(taskID);
    }

    @Override
    public String GetTransmitData() {
        // The argument order here is signature, original JSON, order, server id, character id.
        // ReqBillingClientConsume differs: it takes the original JSON first and the signature
        // last.
        String signature = (String) args[0];
        String originalJson = (String) args[1];
        String order = (String) args[2];
        String serverId = (String) args[3];
        String characterId = (String) args[4];

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("cmd", 113);
            jObj.put("session", LoginMgr.Instance().GetLoginSession());
            jObj.put("action", 21);
            jObj.put("signature", signature);
            jObj.put("originalJson", originalJson);
            jObj.put("order", order);
            jObj.put("pay_source", 1);
            jObj.put("serverId", serverId);
            jObj.put("characterId", characterId);
            jObj.put("os", 1);
        }
        catch (JSONException ex) {
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
        return this.GetPostData(jObj);
    }

    @Override
    public void OnNetReply() {
        // 解密
        resData = NetworkDefine.Decrypt_Reply(resData);

        try {
            JSONObject jResData = new JSONObject(resData);
            JSONObject jSVR = jResData.getJSONObject("SVRCB");
            JSONObject jTaskObj = jSVR.getJSONObject("1");

            int status = Integer.parseInt(jTaskObj.getString("status"));
            // ujPlatformCode is optional. When it is absent, optString yields "-1", which parses
            // to -1, the same value the error path sends.
            int ujPlatformCode = Integer.parseInt(jTaskObj.optString("ujPlatformCode", "-1"));
            String productId = "";
            String ujOrderId = "";

            // On success, productId and ujOrderId are both required. If either is missing, the
            // catch sends 41005 instead of a verify result.
            if(status == 0)
            {
                productId = jTaskObj.getString("productId");
                ujOrderId = jTaskObj.getString("ujOrderId");
            }

            // This call covers both success and server-side failure. For a non-zero status, the
            // ids are empty strings.
            UJGoogleBillingManager.getInstance().OnBillingClientVerify(status, ujOrderId, productId, ujPlatformCode);
        }
        catch (JSONException ex) {
            OnError(41005);
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
    }

    @Override
    public void OnNetError(String message) {
        OnError(41006);
    }

    @Override
    public void OnResponseCodeError(String message, int responseCode) {
        OnError(41007);
    }

    /**
     * The failure path passes the local code as status, with empty ids and a platform code of -1.
     */
    private void OnError(int errorCode) {
        UJGoogleBillingManager.getInstance().OnBillingClientVerify(errorCode, "", "", -1);
    }
}
