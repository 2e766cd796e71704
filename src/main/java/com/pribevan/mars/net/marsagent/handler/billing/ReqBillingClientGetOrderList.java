/*
 * Requests the current order-list count for a character. On success it pushes the count to the
 * game side as a GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST message through MarsMain. The request carries
 * server id, character id and name from args, and the reply is decrypted and read at SVRCB -> "1".
 * A non-zero status, a parse error, a network error or a bad response code sends no message, so
 * nothing reaches a caller waiting on the count in those cases.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

/*
刷新一次OrderList
*/

public class ReqBillingClientGetOrderList extends NetTaskHandlerBaseForMars {
    public ReqBillingClientGetOrderList(int taskID) {
        super(taskID);
    }

    @Override
    public String GetTransmitData() {
        // Three positional String arguments are required, in this order: server id, character id,
        // character name.
        String serverId = (String) args[0];
        String characterId = (String) args[1];
        String characterName = (String) args[2];

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("cmd", 113);
            jObj.put("session", LoginMgr.Instance().GetLoginSession());
            jObj.put("action", 24);
            jObj.put("serverID", serverId);
            jObj.put("characterID", characterId);
            jObj.put("characterName", characterName);
            jObj.put("os", 1);
        }
        catch (JSONException ex) {
            UjLog.LogErr(getClass().getSimpleName(), ex);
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

            // Only status 0 leads to a message. Other statuses are dropped without logging.
            int status = Integer.parseInt(jTaskObj.getString("status"));

            if(status == 0)
            {
                // The count is forwarded as the raw string from the reply, wrapped in a
                // one-element array and addressed to target "2".
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, new String[]{jTaskObj.getString("orderListCount")});
            }
        }
        catch (JSONException ex) {
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
    }

    /**
     * The body is empty: no message or callback follows a network error.
     */
    @Override
    public void OnNetError(String message) {

    }

    /**
     * The body is empty as well, so a bad response code is also silent.
     */
    @Override
    public void OnResponseCodeError(String message, int responseCode) {

    }


}
