/*
 * Asks the game server to create an order for an in-app item and hands the returned order data to
 * UJGoogleBillingManager.OnRequestUJOrder. GetTransmitData reads item, server, character, name,
 * extra info and a country into a JSON request, sending the item id as an integer. OnNetReply
 * decrypts the reply and reads SVRCB -> "1". On status 0 it collects the order id, product id,
 * design id and a profile and an account identifier. Network and response-code failures report
 * 41006 and 41007 through the same callback.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.googlebilling.UJGoogleBillingManager;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqBillingClientCreate extends NetTaskHandlerBaseForMars {
    public ReqBillingClientCreate(int taskID) {
        super(taskID);
    }

    @Override
    public String GetTransmitData() {
        String itemID = "";
        String serverID = "";
        String characterID = "";
        String characterName = "";
        String extraInformation = "";
        String country = "";
        JSONObject jObj = new JSONObject();
        try {
            itemID = (String) args[0];
            serverID = (String) args[1];
            characterID = (String) args[2];
            characterName = (String) args[3];
            extraInformation = (String) args[4];
            // Unlike the five arguments read directly from args, country is read through
            // optRequestArgs with "" as its fallback.
            country = optRequestArgs(5, "");
            jObj.put("cmd", 113);
            jObj.put("session", LoginMgr.Instance().GetLoginSession());
            jObj.put("action", 20);
            // itemID must be a decimal integer string. For example, "1001" is sent as the number
            // 1001, while a non-numeric value throws NumberFormatException out of this method.
            jObj.put("itemId", Integer.valueOf(itemID));
            jObj.put("serverID", serverID);
            jObj.put("characterID", characterID);
            jObj.put("characterName", characterName);
            jObj.put("extraInformation", extraInformation);
            jObj.put("country", country);
            jObj.put("platform", 1);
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

            // Status arrives as a string. 0 is success, and any other value goes to the manager as
            // is, with empty strings for every id.
            int status = Integer.parseInt(jTaskObj.getString("status"));
            String ujOrderId = "";
            String productId = "";
            String ObfuscatedProfileId = "";
            String ObfuscatedAccountId = "";
            String designId = "";

            // All five fields are required when status is 0. If any is missing, the JSONException
            // is logged and no OnRequestUJOrder call is made for this reply.
            if(status == 0)
            {
                ujOrderId = jTaskObj.getString("ujOrderId");
                productId = jTaskObj.getString("productId");
                ObfuscatedProfileId = jTaskObj.getString("ObfuscatedProfileId");
                ObfuscatedAccountId = jTaskObj.getString("ObfuscatedAccountId");
                designId = jTaskObj.getString("designId");
            }
            // The argument order differs from the read order: designId comes before productId,
            // then the profile identifier, then the account identifier.
            UJGoogleBillingManager.getInstance().OnRequestUJOrder(status,ujOrderId,designId,productId,ObfuscatedProfileId,ObfuscatedAccountId);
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

    /**
     * Errors reuse the order callback, with the local code as status and five empty strings.
     */
    private void OnError(int errorCode) {
        UJGoogleBillingManager.getInstance().OnRequestUJOrder(errorCode,"","","","","");
    }
}
