/*
 * Sends a request with command 67 and action 6, carrying the session, the app's package name and a
 * key passed in args, then reads a product list from the reply. OnNetReply decrypts the reply and
 * reads entry "1" under "SVRCB". It returns on a nonzero status; otherwise it gathers the values
 * of the "list" object into an ArrayList and logs a line.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAllProductID extends NetTaskHandlerBaseForMars
{

	public RequestAllProductID(int taskId) {
		super(taskId);
	}
	
	@Override
	public String GetTransmitData()
	{	
		// args[0] is the key sent in the "googleRSAKey" field.
		String _strRSAKey=(String)args[0];
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("cmd", 67);
			json_data.put("session", LoginMgr.Instance().GetLoginSession());
			json_data.put("action", 6);
			// The package name comes from the Android context held by MarsMain.
			json_data.put("packageName", MarsMain.Instance().GetContext().getPackageName());
			json_data.put("googleRSAKey", _strRSAKey); 
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return GetPostData(json_data);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		try {
			final JSONObject jsonObj = new JSONObject(resData).getJSONObject("SVRCB");
			// Reads entry "1", not "0", of the reply block.
			final JSONObject jsonReply = jsonObj.getJSONObject("1");
			int status = Integer.parseInt(jsonReply.getString("status"));
			// A nonzero status returns with no log, toast or host message.
			if (status != 0) {
				return;
			}

			JSONObject listArray = jsonReply.getJSONObject("list");
			Iterator<String> jsonIt = listArray.keys();
			
			ArrayList<String> allProductID = new ArrayList<String>();

			// Keys are visited in the JSON object's iteration order, and only their values are
			// kept. For example, {"a":"p1","b":"p2"} yields "p1" and "p2".
			while(jsonIt.hasNext())
			{
			    allProductID.add(listArray.getString(jsonIt.next()));
			}
			
			UjLog.LogInfo("start query all inventory");

		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnNetError(String url) {
	
	}

	@Override
	public void OnResponseCodeError(String url, int responseCode) {	
	}
	
}
