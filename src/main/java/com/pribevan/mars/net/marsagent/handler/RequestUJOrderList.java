/*
 * Asks the server for the number of orders for a given server, character ID and character name
 * (cmd 67, action 5). The returned orderListCount is forwarded through MarsMain.SendMessage. The
 * channel and message ID depend on the current Google billing status. A nonzero reply status ends
 * handling without sending anything.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.googlebilling.UJGoogleBillingManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUJOrderList extends NetTaskHandlerBaseForMars
{
	public RequestUJOrderList(int id) 
	{
		super(id);
	}

	public String GetTransmitData()
	{
		// args must supply three strings in this order: server ID, character ID, character name.
		String serverID = args[0];
		String characterID = args[1];
		String characterName = args[2];

		JSONObject jObj = new JSONObject();
		try
		{
			jObj.put("cmd", 67);
			jObj.put("session", LoginMgr.Instance().GetLoginSession());
			jObj.put("action", 5);
			jObj.put("serverID", serverID);
			jObj.put("characterID", characterID);
			jObj.put("characterName", characterName);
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
		resData = NetworkDefine.Decrypt_Reply(resData);

		try
		{
			JSONObject jObj = new JSONObject(resData);
			JSONObject jSubObj = jObj.getJSONObject("SVRCB");
			jSubObj = jSubObj.getJSONObject("1");

			int status = Integer.parseInt(jSubObj.getString("status"));
			if (status != 0) 
			{
				// A failed reply sends no message and logs nothing.
				return;
			}

			// Billing status 0 routes the count to channel "3" with the Pribevan message ID; any
			// other status routes it to channel "2" with the Google one.
			if (UJGoogleBillingManager.getInstance().GetBillingStatus().getCurBillingStatus() == 0)
			{
				// The count is passed as the string read from the reply, wrapped in a one-element
				// array; a missing orderListCount throws and is logged by the catch below.
				MarsMain.Instance().SendMessage("3", 
						PribevanPlatform.PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST,
						new String[] { jSubObj.getString("orderListCount") });                
			}
			else
			{   
				MarsMain.Instance().SendMessage("2", 
						GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST,
						new String[] { jSubObj.getString("orderListCount") });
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
