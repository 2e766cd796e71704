/*
 * Requests account data for a one-click login, applies it to LoginMgr, then starts the
 * hashed-account login. GetTransmitData sends the session and f values from args, with the Android
 * OS code and a fixed NOREGID registration. OnNetReply decrypts and logs the reply, runs
 * ReplyDataHandler on entry "0" under SVRCB, then calls LoginByHashAccountId. ReplyDataHandler
 * stores IDs only when the reply's platform is ONECLICK, and it clears the Sys pribevan UID.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdHandler extends NetTaskHandlerBaseForMars {

    String platformID = null;
    String replyType = null;
    int status;
    private String replyToken = null;

    public RequestHashedAccountIdHandler(int requestId) {
        super(requestId);
    }

    /**
     * 取得transmit 要的資料.
     */
    @Override
    public String GetTransmitData() {
        // args[0] is sent as session and args[1] as f, both unchanged.
        String session = args[0];
        String f_data = args[1];

        JSONObject JsonObj = new JSONObject();
        try {
            JsonObj.put("cmd", NetworkDefine.REQUESTHASHEDACCOUNTID);
            JsonObj.put("session", session);
            JsonObj.put("f", f_data);
            // OS and registration ID are separate JSON fields here, not parts of a comma-separated
            // session string.
            JsonObj.put("os", MarsDefines.OS.OS_ANDROID);
            JsonObj.put("regid", "NOREGID");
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

        // Called after ReplyDataHandler returns, so it works with whatever IDs the handler stored.
        LoginMgr.Instance().LoginByHashAccountId();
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

            // A service-error reply returns before platformID is read, so LoginMgr keeps its old
            // values.
            if (Integer.parseInt(replyType) == NetworkDefine.SERVICEERROR_REPLY){
                ServiceReplyResolver.ErrorResolve(jsonIndex);
                return;
            }

            status = Integer.parseInt(jsonIndex.getString("status"));
            if(status != 0) {
                ServiceReplyResolver.StatusResolve(jsonIndex);
            }

            // platformId arrives as a string and is parsed to an int; any platform other than
            // ONECLICK is logged and returns before the setters.
            platformID = jsonIndex.getString("platformId");
            if(Integer.parseInt(platformID) != MarsDefines.Platform.ONECLICK) {
                UjLog.LogErr("NG... platform is not onclick (platformID = "  + platformID + ")");
                return;
            }


            // Fields "0", "1" and "2" are the account ID, player ID and new-account flag; "0" and
            // "1" also go to the Sys setters.
            LoginMgr.Instance().SetAccountID(jsonIndex.getString("0"));
            LoginMgr.Instance().SetPlayerID(jsonIndex.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(jsonIndex.getString("2"));
            LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
            LoginMgr.Instance().SetSysAccount(jsonIndex.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(jsonIndex.getString("1"));
            // The Sys pribevan UID is cleared on this path. The V2 SNS handler fills it from field
            // "4" instead.
            LoginMgr.Instance().SetSysPribevanUID("");

            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

    }
}
