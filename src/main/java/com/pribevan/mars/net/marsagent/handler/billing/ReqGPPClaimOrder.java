/*
 * Claims an order with the server and steers UJGPPRewardManager and the game side by the result.
 * The request holds server id, character id, character name, a signature and the purchase JSON
 * from args. On status 0 the manager finishes the current order; if its claim list is already
 * empty, the game first receives the refreshed order-list count. On failure, the manager
 * re-verifies when claims remain, and the game receives a verify-fail message carrying the status.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.googlebilling.UJGPPRewardManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGPPClaimOrder extends NetTaskHandlerBaseForMars{

    public ReqGPPClaimOrder(int taskID) {
        super(taskID);
    }

    @Override
    public String GetTransmitData() {
        JSONObject jObj = new JSONObject();
        try {
            String serverID = (String) args[0];
            String characterID = (String) args[1];
            String characterName = (String) args[2];
            // The fourth argument is sent under the key "signature".
            String productSignSubscription = (String) args[3];
            String originalJson = (String) args[4];

            jObj.put("cmd", 115);
            jObj.put("session", LoginMgr.Instance().GetLoginSession());
            jObj.put("action", 2);
            jObj.put("serverID", serverID);
            jObj.put("characterID", characterID);
            jObj.put("characterName", characterName);
            jObj.put("signature",productSignSubscription);
            jObj.put("originalJson",originalJson);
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

            int status = Integer.parseInt(jTaskObj.getString("status"));

            if(status == 0)
            {
                // The claim-list count is read before FinishOrder. The list-count message is
                // therefore sent only when no claims remain at that moment, and orderListCount
                // must then be present in the reply.
                if(UJGPPRewardManager.Instance().GetClaimPurchaseListCount() <= 0)
                {
                    MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, new String[]{jTaskObj.getString("orderListCount")});
                }

                // FinishOrder runs on every successful claim, after any list message, unless
                // reading orderListCount threw first.
                UJGPPRewardManager.Instance().FinishOrder();

            }else{
                // SetOwnerAndVerify runs only while claims remain. The fail message is sent for
                // every non-zero status; for example, status 3 is sent as the string "3".
                if(UJGPPRewardManager.Instance().GetClaimPurchaseListCount() > 0)
                    UJGPPRewardManager.Instance().SetOwnerAndVerify();
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_VERIFY_FAIL_MSG, new String[]{status + ""});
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

    /**
     * The body is empty, so network and response-code failures end here with no message and no
     * manager call.
     */
    private void OnError(int errorCode) {
    }

}
