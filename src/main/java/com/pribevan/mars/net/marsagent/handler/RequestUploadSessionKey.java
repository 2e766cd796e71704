/*
 * Requests a session key for the current login session and, when the reply status is 0, hands the
 * returned sessionKey to DSSManager. Any other status returns without storing anything, so a key
 * set earlier stays in place.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUploadSessionKey extends NetTaskHandlerBaseForMars
{

    public RequestUploadSessionKey(int id)
    {
        super(id);
    }

    public String GetTransmitData()
    {
        JSONObject jObj = new JSONObject();
        try
        {
            // The request carries only the command and session; nothing from args is read.
            jObj.put("cmd", NetworkDefine.RequestUploadSessionKey);
            jObj.put("session", LoginMgr.Instance().GetLoginSession());
        }
        catch (JSONException e)
        {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return GetPostData(jObj);
    }

    public void OnNetError(String res)
    {
    }

    public void OnResponseCodeError(String responseCode, int ret)
    {
    }

    public void OnNetReply()
    {
        resData = NetworkDefine.Decrypt_Reply(resData);
        try
        {
            // The decrypted reply is logged at warn level, with the session key masked.
            UjLog.LogWarn("resData=" + resData.replaceAll("(\"sessionKey\":\")[^\"]*", "$1******"));
            JSONObject jObj = new JSONObject(resData);
            JSONObject jSubObj = jObj.getJSONObject("SVRCB");
            jSubObj = jSubObj.getJSONObject("1");

            // status must be present; a missing key throws JSONException, which is logged and
            // skips the key update.
            int status = Integer.parseInt(jSubObj.getString("status"));
            if (status != 0)
            {
                return;
            }

            // A status-0 reply without sessionKey also lands in the catch, leaving DSSManager
            // untouched.
            String sessionKey = jSubObj.getString("sessionKey");

            DSSManager.Instance().SetSessionKey(sessionKey);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

}
