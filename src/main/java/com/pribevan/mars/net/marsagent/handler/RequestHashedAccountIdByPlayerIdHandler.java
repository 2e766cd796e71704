/*
 * Looks up account data for a player ID on the server and copies the reply into LoginMgr.
 * GetTransmitData sends the player ID in the session field. OnNetReply decrypts and logs the
 * reply, and ReplyDataHandler reads entry "0" under SVRCB. A service-error reply goes to
 * ServiceReplyResolver; otherwise the IDs and the new-account flag are stored as both regular and
 * Sys values.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdByPlayerIdHandler extends NetTaskHandlerBaseForMars {
    /**
     * Raw reply type string from the last parsed reply; it stays null until a reply is handled.
     */
    String replyType = null;

    public RequestHashedAccountIdByPlayerIdHandler(int requestId) {
        super(requestId);
    }

    /**
     * 取得transmit 要的資料.
     */
    @Override
    public String GetTransmitData() {
        final String sPlayerId= args[0];

        // The player ID itself goes in the session field, and no login session is sent.
        String session = sPlayerId;

        JSONObject JsonObj = new JSONObject();
        try {
            JsonObj.put("cmd", NetworkDefine.REQUESTHASHEDACCOUNTIDBYPLAYERID);
            JsonObj.put("session", session);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return GetPostData(JsonObj);
    }

    @Override
    public void OnNetReply() {
        resData = NetworkDefine.Decrypt_Reply(resData);
        UjLog.LogInfo("ResData : " + resData);

        ReplyDataHandler(resData);
    }

    @Override
    public void OnNetError(String ErrorTitle) {

    }

    @Override
    public void OnResponseCodeError(String ErrorTitle, int ErrorCode) {


    }

    public void ReplyDataHandler(String resData)
    {
        try {
            JSONObject jsonObj = new JSONObject(resData);
            jsonObj = jsonObj.getJSONObject("SVRCB");

            JSONObject jsonIndex = jsonObj.getJSONObject("0");

            replyType = jsonIndex.getString("reply");

            // reply is read as a string and compared as an int against SERVICEERROR_REPLY; on a
            // match, no LoginMgr value changes.
            if (Integer.parseInt(replyType) == NetworkDefine.SERVICEERROR_REPLY){
                ServiceReplyResolver.ErrorResolve(jsonIndex);
                return;
            }

            // Field "0" is the account ID, "1" the player ID, "2" the new-account flag and "3" the
            // device ID. Fields 0, 1 and 3 are also written to the Sys setters.
            LoginMgr.Instance().SetAccountID(jsonIndex.getString("0"));
            LoginMgr.Instance().SetPlayerID(jsonIndex.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(jsonIndex.getString("2"));
            LoginMgr.Instance().SetDeviceID(jsonIndex.getString("3"));
            LoginMgr.Instance().SetSysAccount(jsonIndex.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(jsonIndex.getString("1"));
            LoginMgr.Instance().SetSysDeviceID(jsonIndex.getString("3"));

            // These log lines read back through LoginMgr getters rather than the reply, so they
            // show what was stored.
            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("Reply_DeviceID : " + LoginMgr.Instance().DeviceID());
            UjLog.LogInfo("Reply_IsNewAccount : " + LoginMgr.Instance().IsNewAccount());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

    }
}
