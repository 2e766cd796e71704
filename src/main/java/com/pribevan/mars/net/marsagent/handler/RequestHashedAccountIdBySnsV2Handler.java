/*
 * A second version of the SNS login request, built with the same session string as the first. It
 * hides one reply field in logs, stores more of the reply, and continues to the hashed-account
 * login only on success. OnNetReply decrypts the reply, logs it with field "3" masked, and calls
 * ReplyDataHandler, which sets status. Service errors and non-zero statuses go to
 * ServiceReplyResolver and leave LoginMgr unchanged.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdBySnsV2Handler extends NetTaskHandlerBaseForMars {
    /**
     * platformId string from the last reply with status 0.
     */
    String platformID = null;
    String replyType = null;
    /**
     * Written only by ReplyDataHandler and read by OnNetReply right after it returns, so it always
     * reflects the reply just handled.
     */
    private int status;

    public RequestHashedAccountIdBySnsV2Handler(int requestId) {
        super(requestId);
    }

    @Override
    public String GetTransmitData() {
        String accountId = args[0];
        String accessToken = args[1];
        String sExtendInfo = args[2];

        String f_data = "";

        String osType   = "1";
        String registration    = "NOREGID";

        // Args 42, tok and x give "42,tok,1,NOREGID,x", the same layout as the first SNS request.
        f_data = accountId + "," + accessToken + "," + osType + "," + registration + "," + sExtendInfo ;

        JSONObject JsonObj = new JSONObject();
        try {
            JsonObj.put("cmd", NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2);
            JsonObj.put("session", f_data);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return GetPostData(JsonObj);
    }

    @Override
    public void OnNetReply() {
        resData = NetworkDefine.Decrypt_Reply(resData);
        // The regex replaces the value of a "3" string field up to its closing quote, so "3":"abc"
        // is logged as "3":"******". This keeps the OnClick password from field "3" out of the
        // log, while resData itself stays unmasked for parsing.
        UjLog.LogInfo("ResData : " + resData.replaceAll("(\"3\":\")[^\"]*", "$1******"));

        ReplyDataHandler(resData);
        if (status == 0) {
            // Only continue the Mars login when the SNS login succeeded
            LoginMgr.Instance().LoginByHashAccountId();
        }
    }

    @Override
    public void OnNetError(String ErrorTitle) {

    }

    @Override
    public void OnResponseCodeError(String ErrorTitle, int ErrorCode) {

    }

    public void ReplyDataHandler(String resData) {
        // Anything but a reply with status 0 leaves the SNS login failed.
        status = -1;
        try {
            JSONObject jsonObj = new JSONObject(resData);
            jsonObj = jsonObj.getJSONObject("SVRCB");

            JSONObject jsonIndex = jsonObj.getJSONObject("0");
            replyType = jsonIndex.getString("reply");

            // A service-error reply returns here with status still -1, so no login follows.
            if (Integer.parseInt(replyType) == NetworkDefine.SERVICEERROR_REPLY) {
                ServiceReplyResolver.ErrorResolve(jsonIndex);
                return;
            }

            status = Integer.parseInt(jsonIndex.getString("status"));

            // A non-zero status returns before any setter runs, so LoginMgr keeps its previous
            // IDs.
            if (status != 0) {
                ServiceReplyResolver.StatusResolve(jsonIndex);
                return;
            } else {
                // Fields "0" and "1" go to both the regular and the Sys setters. Field "4" goes to
                // both UJUID and Sys pribevan UID.
                LoginMgr.Instance().SetAccountID(jsonIndex.getString("0"));
                LoginMgr.Instance().SetPlayerID(jsonIndex.getString("1"));
                LoginMgr.Instance().SetIsNewAccount(jsonIndex.getString("2"));
                // Field "3" goes to SetOnClickPassword, and it is the value the log mask hides.
                LoginMgr.Instance().SetOnClickPassword(jsonIndex.getString("3"));
                LoginMgr.Instance().SetUJUID(jsonIndex.getString("4"));

                platformID = jsonIndex.getString("platformId");
                // Records the Mars service URL this login went through.
                LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);

                LoginMgr.Instance().SetSysAccount(jsonIndex.getString("0"));
                LoginMgr.Instance().SetSysPlayerID(jsonIndex.getString("1"));
                LoginMgr.Instance().SetSysPribevanUID(jsonIndex.getString("4"));

                UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
                UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
                UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
            }
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
}
