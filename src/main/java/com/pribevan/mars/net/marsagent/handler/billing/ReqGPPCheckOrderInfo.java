/*
 * Sends a serialized order list to the server to look up each order's state and design id, then
 * passes the results to UJGPPRewardManager.UpdateOrderInfo. OnNetReply walks the orderStateList
 * object, whose keys are order keys. It fills two maps that share those keys, one mapping each key
 * to its state and the other to its design id. The error handlers route to an OnError with an
 * empty body, so failures produce no callback.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.googlebilling.UJGPPRewardManager;
import com.pribevan.mars.net.NetworkDefine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGPPCheckOrderInfo extends NetTaskHandlerBaseForMars{
    public ReqGPPCheckOrderInfo(int taskID) {
        super(taskID);
    }

    @Override
    public String GetTransmitData() {
        JSONObject jObj = new JSONObject();
        try {
            // The order list arrives already serialized as one string and is sent unchanged as
            // orderInfoList. With an empty args array, the catch prints a stack trace and the
            // posted object has no fields.
            String orderListStr = (String) args[0];

            jObj.put("cmd", 115);
            jObj.put("session", LoginMgr.Instance().GetLoginSession());
            jObj.put("action", 1);
            jObj.put("orderInfoList",orderListStr);
            jObj.put("os", 1);

        }
        catch (JSONException ex) {
            UjLog.LogErr(getClass().getSimpleName(), ex);
        } catch (ArrayIndexOutOfBoundsException ex2) {
            ex2.printStackTrace();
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

            // Any status other than 0 is ignored without a callback.
            int status = Integer.parseInt(jTaskObj.getString("status"));

            if(status == 0)
            {
                JSONObject jOrderList = jTaskObj.getJSONObject("orderStateList");
                // Both maps are HashMaps, so the order in which keys come from the JSONObject does
                // not affect the result.
                Iterator<String> ir = jOrderList.keys();
                Map<String,String> orderMap = new HashMap<String,String>();
                Map<String,String> designMap = new HashMap<String,String>();

                while (ir.hasNext()){
                    String key = ir.next();
                    // Each entry must be an object with string state and designId fields. For
                    // example, {"A1":{"state":"2","designId":"7"}} gives orderMap A1 -> "2" and
                    // designMap A1 -> "7". One malformed entry aborts the loop, and
                    // UpdateOrderInfo is not called.
                    JSONObject value = jOrderList.getJSONObject(key);
                    String state = value.getString("state");
                    String designId = value.getString("designId");
                    orderMap.put(key,state);
                    designMap.put(key,designId);
                }
                // The update is called even when orderStateList is empty, in which case it
                // receives two empty maps.
                UJGPPRewardManager.Instance().UpdateOrderInfo(orderMap,designMap);

            }
        }
        catch (JSONException ex) {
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

    private void OnError(int errorCode) {
    }
}
