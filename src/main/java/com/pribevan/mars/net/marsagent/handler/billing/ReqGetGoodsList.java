/*
 * Fetches the sellable product ids and subscription ids for this app's package and country, and
 * passes both lists to UJGoogleBillingManager.OnAllProductIDResponse. The request adds the package
 * name from MarsMain's context to an RSA key and a country taken from args. OnNetReply decrypts
 * the reply, logs the SVRCB object at warn level, and on status 0 collects the values of "list"
 * and "s_list" into two lists. Any other status yields two empty lists. Network and response-code
 * errors do nothing.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.googlebilling.UJGoogleBillingManager;
import com.pribevan.mars.net.NetworkDefine;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetGoodsList extends NetTaskHandlerBaseForMars
{
    public ReqGetGoodsList(int taskID)
    {
        super(taskID);
    }

    @Override
    public String GetTransmitData()
    {
        // Both arguments are required Strings, with the RSA key first and the country second.
        String googleRSAKey = (String)args[0];
        String country = (String)args[1];

        JSONObject jObj = new JSONObject();
        try
        {
            jObj.put("cmd", 57);
            jObj.put("session", LoginMgr.Instance().GetLoginSession());
            jObj.put("action", 23);
            // The package name comes from the running context rather than from args.
            jObj.put("packageName", MarsMain.Instance().GetContext().getPackageName());
            jObj.put("googleRSAKey", googleRSAKey);
            jObj.put("country", country);
            jObj.put("os", 1);
        }
        catch(JSONException ex)
        {
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
        return this.GetPostData(jObj);
    }

    @Override
    public void OnNetReply()
    {
        // 解密
        resData = NetworkDefine.Decrypt_Reply(resData);

        try
        {
            JSONObject jResData = new JSONObject(resData);
            JSONObject jSVR = jResData.getJSONObject("SVRCB");

            // The whole decrypted SVRCB object is logged before task "1" is read.
            UjLog.LogWarn(jSVR.toString());

            JSONObject jTaskObj = jSVR.getJSONObject("1");

            int status = Integer.parseInt(jTaskObj.getString("status"));
            ArrayList<String> productIDs = new ArrayList<String>();
            ArrayList<String> subscriptionIDs = new ArrayList<String>();

            if(status == 0)
            {
                // When status is 0, both list and s_list must be present. A missing one aborts
                // parsing, and OnAllProductIDResponse is not called.
                JSONObject jProductIDs = jTaskObj.getJSONObject("list");
                JSONObject jSubscriptionIDs = jTaskObj.getJSONObject("s_list"); // 訂閱的商品列表
                // Only values are kept and keys are discarded. For example,
                // {"0":"gem_a","1":"gem_b"} yields gem_a and gem_b in the order the keys are
                // iterated.
                Iterator<String> keys = jProductIDs.keys();
                while(keys.hasNext())
                {
                    String key = keys.next();
                    productIDs.add(jProductIDs.getString(key));
                }

                Iterator<String> subscriptionKeys = jSubscriptionIDs.keys();
                while(subscriptionKeys.hasNext())
                {
                    String key = subscriptionKeys.next();
                    subscriptionIDs.add(jSubscriptionIDs.getString(key));
                }
            }

            // A non-zero status still produces this call, with that status and two empty lists.
            UJGoogleBillingManager.getInstance().OnAllProductIDResponse(status, productIDs, subscriptionIDs);
        }
        catch(JSONException ex)
        {
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
    }

    /**
     * The body is empty, so a network error produces no product response.
     */
    @Override
    public void OnNetError(String message)
    {
    }

    /**
     * The body is empty here too, so a bad response code is also silent.
     */
    @Override
    public void OnResponseCodeError(String message, int responseCode)
    {
    }
}
