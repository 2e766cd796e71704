/*
 * Sends a purchase signature and its original JSON to the server for verification, then reacts to
 * the encrypted reply. GetTransmitData builds the request body from args and the login session
 * held by LoginMgr. OnNetReply decrypts the reply and reads entry "1" under SVRCB. On failure it
 * tells the user and the game; on success it logs a checkout event to Facebook with the product ID
 * the server returned. Network and response-code errors are ignored.
 */
package com.pribevan.mars.net.marsagent.handler;

import android.os.Bundle;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBillingVerify extends NetTaskHandlerBaseForMars{
    public RequestBillingVerify(int RequestID) {
        super(RequestID);
    }

    @Override
    public String GetTransmitData() {

        // args must hold at least two entries, the purchase signature first and then the original
        // purchase JSON, and both are sent as given.
        final String sPurchaseSignature = args[0];
        final String sOriginalJson = args[1];

        JSONObject JsonObj = new JSONObject();
        try {
            JsonObj.put("cmd", 67);
            JsonObj.put("session", LoginMgr.Instance().GetLoginSession());
            JsonObj.put("action", 2);
            JsonObj.put("signature", sPurchaseSignature);
            JsonObj.put("originalJson", sOriginalJson);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return GetPostData(JsonObj);
    }

    @Override
    public void OnNetReply() {
        // resData arrives encrypted and is replaced in place by its decrypted text before it is
        // parsed.
        resData = NetworkDefine.Decrypt_Reply(resData);

        try {
            JSONObject jsonObj = new JSONObject(resData);
            jsonObj = jsonObj.getJSONObject("SVRCB");
            jsonObj = jsonObj.getJSONObject("1");

            // The status comes as a string and is parsed to an int; 0 means the order verified and
            // lets the Facebook event run.
            int status = Integer.parseInt(jsonObj.getString("status"));

            if(status != 0) {
                if(status == 67013) {
                    UjLog.LogErr("STATUS_UPDATE_UJ_ORDER_FAIL (code = "  + status  + ")");
                }
                UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail"));
                // The status goes back as its decimal string, so 67013 becomes "67013" and the
                // game can tell failure causes apart; the return skips the Facebook event.
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_VERIFY_FAIL_MSG, new String[] { status +"" });
                return;
            }

            // productId is read from the partyTrack object of the same reply entry; if it is
            // missing, a JSONException is logged and no event is sent.
            jsonObj = jsonObj.getJSONObject("partyTrack");
            String productID = jsonObj.getString("productId");

            // facebook
            Bundle FbData = new Bundle();
            FbData.putString("fb_content_type", "product");
            FbData.putString("fb_content_id", productID);

            // 设定用户将商品或服务加入购物车中的次数
            FbData.putInt("fb_num_items", 1);

            // 设定用户在提交付款阶段，是否使用有效的付款凭证，如信用卡或 PayPal 户口。以 1 = 是、0 = 否为值
            FbData.putInt("fb_payment_info_available", 1);

            // 设定商品价格的货币类型，以 ISO-4217 三位数货币代码为值
            FbData.putString("fb_currency", "TWD");
            FacebookPlugin.Instance().LogEvent("fb_mobile_initiated_checkout", FbData);

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public void OnResponseCodeError(String ErrorTitle, int ErrorCode) {

    }

    @Override
    public void OnNetError(String ErrorTitle) {

    }
}
