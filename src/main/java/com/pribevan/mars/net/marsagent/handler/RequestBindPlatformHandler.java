/*
 * Asks the server to bind the logged-in account to another platform and applies the result to
 * LoginMgr. GetTransmitData joins account ID, platform ID, platform token and extra info into one
 * comma-separated data field. OnNetReply decrypts the reply and hands it to ReplyDataHandler. That
 * method finds the bind reply among the SVRCB entries and stores the returned UJUID and bind
 * platform. It then either asks Facebook for more permissions or tells the game the bind
 * succeeded, and non-zero statuses go to ServiceReplyResolver.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBindPlatformHandler extends NetTaskHandlerBaseForMars {

    public RequestBindPlatformHandler(int requestId) {
        super(requestId);
    }

    @Override
    public String GetTransmitData() {
        // Four args are needed in this order; they are joined with commas, so args a1, 3, tok and
        // x give "a1,3,tok,x".
        String AccountID = args[0];
        String PlatformId = args[1];
        String sPlatformToken = args[2];
        String sExtendInfo = args[3];

        JSONObject JsonObj = new JSONObject();

        try {
            JsonObj.put("cmd", NetworkDefine.REQUESTBINDPLATFORM);
            JsonObj.put("session", LoginMgr.Instance().GetLoginSession());
            JsonObj.put("data", AccountID + "," + PlatformId + "," + sPlatformToken + "," + sExtendInfo);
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

    /**
     * Expects resData already decrypted; a parse failure or missing key is caught and logged, and
     * any setters after that point are skipped.
     */
    public void ReplyDataHandler(String resData) {
        try {
            JSONObject jsonObj = new JSONObject(resData);
            jsonObj = jsonObj.getJSONObject("SVRCB");

            boolean hasReply = false;
            int nIndex = 0;
            // Walks entries "0", "1" and so on until one has reply equal to
            // REQUESTBINDPLATFORM_REPLY. With a non-matching entry at "0" and the bind reply at
            // "1", index 0 is skipped and index 1 is handled. A missing index ends the scan, so
            // entries after a gap are not examined, and if nothing matches the method does
            // nothing.
            while (!hasReply) {

                if (!jsonObj.has(Integer.toString(nIndex))) {
                    break;
                }

                JSONObject jsonIndex = jsonObj.getJSONObject(Integer.toString(nIndex));
                int Reply = jsonIndex.getInt("reply");

                if (Reply == NetworkDefine.REQUESTBINDPLATFORM_REPLY) {
                    // Setting hasReply ends the loop once this entry is handled, so at most one
                    // bind reply is processed.
                    hasReply = true;
                } else {
                    nIndex++;
                    continue;
                }

                int nStatus = Integer.parseInt(jsonIndex.getString("status"));

                if(nStatus != 0) {
                    // 過程有誤返回 error handler
                    ServiceReplyResolver.StatusResolve(jsonIndex);
                    return;
                }

                String AccountId = jsonIndex.getString("0");

                // 伺服的 account 與自己本機的不一致
                if(!LoginMgr.Instance().GetAccountID().equals(AccountId)) {
                    // A mismatch is only logged; processing continues and the bind is still
                    // applied.
                    UjLog.LogErr("AccountId not match");
                }

                String PlayerID = jsonIndex.getString("1");

                // 伺服的 player 與自己本機的不一致
                if (!LoginMgr.Instance().GetPlayerID().equals(PlayerID)) {
                    UjLog.LogErr("PlayerId not match");
                }

                // The success toast is shown before the remaining fields are read, so a later
                // missing field leaves the toast shown but skips the state updates below.
                UjTools.SafeToast(UjTools.GetStringResource("BindSuccess"));
                // platformId
                int platformId = jsonIndex.getInt("2");

                // bNeedRestart (bool)
                // 因為取 bool 太麻煩改取 int
                /// 1 true, 0 false
                int nNeedRestart = jsonIndex.getInt("3");

                // ujUID
                LoginMgr.Instance().SetUJUID(jsonIndex.getString("4"));

                // Field "4" is stored twice, as UJUID and as the Sys pribevan UID.
                String UjUID  = jsonIndex.getString("4");

                LoginMgr.Instance().SetSysPribevanUID(UjUID);

                // 玩家 Bind 之平台
                String sBindPlatform = UjTools.GetSnsPrefix(platformId);
                // The prefix from GetSnsPrefix is stored as both the bind platform and the Sys
                // bind platform.
                LoginMgr.Instance().SetBindPlatform(sBindPlatform);

                LoginMgr.Instance().SetSysBindPlatform(sBindPlatform);

                // With a Facebook double login on a USERJOYBYFACEBOOK bind, the flow continues
                // with a permission request instead of the bind-success message; the restart flag
                // is logged only on the other branch.
                if(FacebookPlugin.Instance().GetDoubleLogin() && platformId == MarsDefines.Platform.USERJOYBYFACEBOOK) {
                    FacebookPlugin.Instance().RequestExtendedPermission(1, new String[]{"public_profile" });
                } else {
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(platformId)});
                    UjLog.LogInfo("Platform " + platformId + " Is Bind, need restart? " + nNeedRestart);
                }
            }



        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
}
