/*
 * Sends an arbitrary extra server command and forwards each reply entry to the platform layer. The
 * command id comes from the constructor. GetTransmitData joins all args with commas, puts the
 * result beside the command and the current login session in a JSON object, and lets the base
 * class GetPostData encode it. OnNetReply decrypts the reply and walks the numbered entries under
 * SVRCB.
 */
package com.pribevan.mars.net.apiagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAdditionalApiProtocolHandler extends NetTaskHandlerBaseForMars {
	private int _additional_cmd;
	public RequestAdditionalApiProtocolHandler(int requestType, int cmd) {
		super(requestType);
		
		_additional_cmd = cmd;
	}

	@Override
	public String GetTransmitData() {
		String dataQueue = "";
		
		for(String data : args)
		{
			// Each item is followed by a comma, the last one included: args {"a","b"} give "a,b,",
			// and no args give an empty string.
			dataQueue += data;
			dataQueue += ",";
		}
		
		JSONObject reqData = new JSONObject();
		
		try {
			reqData.put("cmd", _additional_cmd);
			reqData.put("session", LoginMgr.Instance().GetLoginSession());
			reqData.put("data", dataQueue);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		
		return GetPostData(reqData);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo("ResData : " + resData);
		
		ReplyDataHandler(resData);
	}
	
	public void ReplyDataHandler(String Data){
		/*
		  	{"SVRCB":{"0":{
		  	"reply":1000, --一般訊息
		  	"srcviewer":1001,   --訊息接受者
		  	"text":"系統測試中，暫時不開放至17/39",,   --訊息內容
		  	"pos":1,   --顯示位置，0為在提示訊息上方顯示，1為單純紀錄於訊息欄
		  	}
		  	"1":{
		  	"reply":1003, --公告訊息
		  	"srcviewer":1001,   --訊息接受者
		  	"id":123,  --公告編號
		  	"title":"如何參加投票",   --公告標題
		  	"url":"Nothing",   --網址
		  	}
		  	"2":{
		  	"reply":1005, --公告狀態改變
		  	"srcviewer":1001,   --訊息接受者
		  	"id":123,  --公告編號
		  	"status":1,     --公告狀態，0為刪除，1為新增
		  	}
		  	……省略……
		  	"9":{
		  	"reply":21,     --更新等級及經驗
		  	"srcviewer":1001,   --訊息接受者
		  	"lv":99,  --等級
		  	"nowexp":1234,  --經驗值
		  	}
		  	}
			}
		 */
		
		try {
			JSONObject jObject = new JSONObject(Data);
			
			JSONObject svrcb = jObject.getJSONObject("SVRCB");
			boolean isInRange = true;
			int nIndex = 0;
			//依序讀取編號為0,1,2...的回覆，直到找不到下一個編號為止
			while(isInRange){
				if(svrcb.has(Integer.toString(nIndex)) == false){
					isInRange = false;
				}else{
					JSONObject jsonReply = svrcb.getJSONObject(Integer.toString(nIndex));
					// Batch-command replies are skipped. A service error goes to
					// ServiceReplyResolver and ends the walk, so entries after it are not
					// forwarded.
					if(jsonReply.getInt("reply") == NetworkDefine.BATCHCOMMAND_REPLY){
						
					}else{
						if(jsonReply.getInt("reply") == NetworkDefine.SERVICEERROR_REPLY){
							ServiceReplyResolver.ErrorResolve(jsonReply);
							return;
						}else{
							// Every other entry is sent as its JSON text to MarsMain with the
							// add-protocol message, one message per entry in index order.
							MarsMain.Instance().SendMessage("1", 
									MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[] { jsonReply.toString()});
						}
					}
					nIndex++;
				}
			}
		} catch (JSONException e) {
			// A parse error stops the walk; entries already forwarded stay sent.
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}
	
	@Override
	public void OnNetError(String exception) {
	}

	@Override
	public void OnResponseCodeError(String exception, int responseCode) {
	}

}
