/*
 * Logs in with an SNS account. The account ID and access token go to the server, the returned IDs
 * are stored in LoginMgr, and LoginMgr's login by hashed account ID is then started.
 * GetTransmitData builds a comma-separated session string. OnNetReply decrypts and logs the reply,
 * runs ReplyDataHandler on entry "0" under SVRCB, then calls LoginByHashAccountId. The fields
 * platformID, replyType and status keep their values from the last reply.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdBySnsHandler extends NetTaskHandlerBaseForMars {

    /**
     * platformId string from the last reply that got past the error check.
     */
    String platformID = null;
    String replyType = null;
    /**
     * Starts at 0 and is not reset per reply, so a service-error reply leaves the previous value
     * in place.
     */
    int status;

    public RequestHashedAccountIdBySnsHandler(int requestId) {
        super(requestId);
    }

    @Override
    public String GetTransmitData() {
        // Three args are needed, and the session string is
        // accountId,accessToken,1,NOREGID,extendInfo; args 42, tok and x give
        // "42,tok,1,NOREGID,x".
        String accountId = args[0];
        String accessToken = args[1];
        String sExtendInfo = args[2];

        String f_data = "";

        String osType = "1";

        String registration = "NOREGID";

        f_data = accountId + "," + accessToken + "," + osType + "," + registration + "," + sExtendInfo;

        JSONObject JsonObj = new JSONObject();
        try {
            JsonObj.put("cmd", NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNS);
            JsonObj.put("session", f_data);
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

        // Runs after ReplyDataHandler, so the account and player IDs it just stored are already in
        // LoginMgr.
        LoginMgr.Instance().LoginByHashAccountId();
    }

    @Override
    public void OnNetError(String ErrorTitle) {


    }

    @Override
    public void OnResponseCodeError(String ErrorTitle, int ErrorCode) {

    }

    public void ReplyDataHandler(String resData) {


        try {
            JSONObject jsonObj = new JSONObject(resData);
            jsonObj = jsonObj.getJSONObject("SVRCB");

            JSONObject jsonIndex = jsonObj.getJSONObject("0");

            replyType = jsonIndex.getString("reply");

            if (Integer.parseInt(replyType) == NetworkDefine.SERVICEERROR_REPLY){
                // 發生錯誤訊息
                ServiceReplyResolver.ErrorResolve(jsonIndex);


                return;
            }

            // status is a string field parsed to an int; a non-zero value is passed to
            // ServiceReplyResolver.
            status = Integer.parseInt(jsonIndex.getString("status"));
            if(status != 0){
                ServiceReplyResolver.StatusResolve(jsonIndex);
            }

            LoginMgr.Instance().SetAccountID(jsonIndex.getString("0"));
            LoginMgr.Instance().SetPlayerID(jsonIndex.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(jsonIndex.getString("2"));
            // Records the Mars service URL in use as the one this login went through.
            LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
            platformID = jsonIndex.getString("platformId");
            LoginMgr.Instance().SetSysAccount(jsonIndex.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(jsonIndex.getString("1"));

            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
}
