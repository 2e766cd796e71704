/*
 * Reports a consumed purchase to the game server and passes the server's verdict to
 * UJGoogleBillingManager.OnConsumeOrder. GetTransmitData packs six positional string arguments and
 * the login session into a JSON request. OnNetReply decrypts the reply and reads the task object
 * at SVRCB -> "1". On status 0 it also logs a checkout event through FacebookPlugin. Success,
 * server-side failure, JSON parse failure, network failure and a bad response code all end in an
 * OnConsumeOrder call; on failure a local error code takes the place of the server status.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import android.os.Bundle;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.googlebilling.UJGoogleBillingManager;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqBillingClientConsume extends NetTaskHandlerBaseForMars {

    public ReqBillingClientConsume(int taskID) {
        super(taskID);
    }

    @Override
    public String GetTransmitData() {
        // Arguments are positional and must all be Strings, in this order: purchase JSON, order,
        // c_status, server id, character id, signature. A value of another type throws
        // ClassCastException here.
        String originalJson = (String) args[0];
        String order = (String) args[1];
        String c_status = (String) args[2];
        String serverId = (String) args[3];
        String characterId = (String) args[4];
        String signature = (String) args[5];

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("cmd", 113);
            jObj.put("session", LoginMgr.Instance().GetLoginSession());
            jObj.put("action", 22);
            jObj.put("originalJson", originalJson);
            jObj.put("order", order);
            jObj.put("c_status", c_status);
            jObj.put("pay_source", 1);
            jObj.put("serverId", serverId);
            jObj.put("characterId", characterId);
            jObj.put("signature", signature);
            jObj.put("os", 1);
        }
        catch (JSONException ex) {
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
        // A JSONException above is only logged, so any fields set before it are still handed to
        // GetPostData and posted.
        return this.GetPostData(jObj);
    }

    @Override
    public void OnNetReply() {
        // 解密
        resData = NetworkDefine.Decrypt_Reply(resData);

        // resData was decrypted in place just above. A missing SVRCB or "1" key throws
        // JSONException, which lands in the catch and reports 41005.
        try {
            JSONObject jResData = new JSONObject(resData);
            JSONObject jSVR = jResData.getJSONObject("SVRCB");
            JSONObject jTaskObj = jSVR.getJSONObject("1");

            // Status arrives as a string and is parsed to an int. 0 is treated as success, and any
            // other value is passed to the manager unchanged.
            int status = Integer.parseInt(jTaskObj.getString("status"));
            // These defaults are what the manager receives when status is non-zero: empty ids and
            // a count of 0.
            String productId = "";
            String ujOrderId = "";
            int orderListCount = 0;

            if(status == 0)
            {
                // On success, partyTrack, productId and orderListCount are required. ujOrderId is
                // optional and stays "" when partyTrack lacks it.
                JSONObject jPartyTrack = jTaskObj.getJSONObject("partyTrack");
                productId = jPartyTrack.getString("productId");
                orderListCount = jTaskObj.getInt("orderListCount");

                if(jPartyTrack.has("ujOrderId"))
                    ujOrderId = jPartyTrack.getString("ujOrderId");

                // for FacebookPlugin to Initiate Checkout event
                Bundle params = new Bundle();
                // Every event parameter is fixed except the content id: one item, payment info
                // available, currency TWD. For example, productId "gem_100" is sent as
                // fb_content_id "gem_100".
                params.putString("fb_content_type", "product");
                params.putString("fb_content_id", productId);
                params.putInt("fb_num_items", 1);
                params.putInt("fb_payment_info_available", 1);
                params.putString("fb_currency", "TWD");
                FacebookPlugin.Instance().LogEvent("fb_mobile_initiated_checkout", params);
            }

            // The same call serves success and server-side failure, and the manager tells them
            // apart by status.
            UJGoogleBillingManager.getInstance().OnConsumeOrder(status, ujOrderId, productId, orderListCount);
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
     * Failures reuse the consume callback, passing the local code as status with empty ids and a
     * zero count. The manager therefore sees 41005, 41006 or 41007 in place of a server status.
     */
    private void OnError(int errorCode) {
        UJGoogleBillingManager.getInstance().OnConsumeOrder(errorCode, "", "", 0);
    }
}
