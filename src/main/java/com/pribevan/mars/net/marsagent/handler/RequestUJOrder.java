/*
 * Creates a store order for the item ID in args[0] (cmd 67, action 1, platform 1) and reads the
 * server's answer. On a nonzero status it dismisses the WaitProgress dialog and shows a toast with
 * the localized "CreateOrderFail" text followed by the code. On success it reads the order and
 * product IDs and logs an error when spToken is missing or empty.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUJOrder extends NetTaskHandlerBaseForMars
{
	public RequestUJOrder(int id) 
	{
		super(id);
	}

	public String GetTransmitData()
	{
		String iapId = args[0];
		JSONObject jObj = new JSONObject();
		try
		{
			jObj.put("cmd", 67);
			jObj.put("session", LoginMgr.Instance().GetLoginSession());
			jObj.put("action", 1);
			// Integer.valueOf throws NumberFormatException for a non-numeric item ID, and only
			// JSONException is caught here.
			jObj.put("itemId", Integer.valueOf(iapId));
			jObj.put("platform", 1);
		} 
		catch (JSONException e)
		{
			String cname = getClass().getSimpleName();
			UjLog.LogErr(cname, e);
		}
		return GetPostData(jObj);
	}

	public void OnNetReply()
	{
		// 建立Userjoy訂單(收到訂單ID)
		resData = NetworkDefine.Decrypt_Reply(resData);
		try
		{
			JSONObject jObj = new JSONObject(resData);
			JSONObject jSubObj = jObj.getJSONObject("SVRCB");
			jSubObj = jSubObj.getJSONObject("1");

			int status = Integer.parseInt(jSubObj.getString("status"));
			if (status != 0) 
			{
				// Create order fail
				WaitProgress.Instance().DismissProgress();
				switch (status) {
					// Only 67005 gets an extra log line; every nonzero code still reaches the
					// toast below.
					case 67005:
						UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = "+status+")");
						break;
					default:
						break;
				}
				// The code is appended directly, so status 67005 shows the resource text
				// immediately followed by 67005.
				UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + status);
				return;
			}

			String UJOrderID = jSubObj.getString("ujOrderId");
			String productId = jSubObj.getString("productId");

			String hash = UjTools.getSHA256(LoginMgr.Instance().GetPlayerID());

			// optString with a "" default treats an absent key and an empty value alike.
			if(jSubObj.optString("spToken","").equals("")) {
				UjLog.LogErr("Missing [spToken] on CreateUJOrder...",true);
			}
		} 
		catch (JSONException e)
		{
			String cname = getClass().getSimpleName();
			UjLog.LogErr(cname, e);
		}
	}

	public void OnNetError(String res)
	{
	}

	public void OnResponseCodeError(String responseCode, int ret)
	{
	}
}
