/*
 * Sends a login request with session, account and password, and acts on the server's reply.
 * GetTransmitData reads those three values from args in that order and keeps account and password
 * in fields. It wraps them in a JSON command, encrypts it through NetworkDefine and URL-encodes it
 * as p, with the protocol string as e. OnNetReply decrypts the reply and lets ReplyDataHandler
 * fill the code field. On code "1" it calls LoginMgr.RequestHashedAccountIdBySnsV2 with the
 * account id that ReplyDataHandler just stored. The credential fields must be set by
 * GetTransmitData before the reply is handled, because the success path stores them.
 */
package com.pribevan.mars.net.apiagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录UJAccount
 */
public class LoginByUJAccountIdHandler extends NetTaskHandlerBase {

	private String UJAccount = "";
	private String UJPassword = "";
	
	/**
	 * Filled by ReplyDataHandler; code stays empty when the status is non-zero or parsing fails,
	 * so OnNetReply then skips the follow-up call.
	 */
	String code = "";
	String msg = "";
	String UJ_id = "";
	String replyType = "";
	
	public LoginByUJAccountIdHandler(int requestType) {
		super(requestType);
	}

	// 组装请求数据
	@Override
	public String GetTransmitData() {
		String postData = "";
		String Session = args[0];
		UJAccount = args[1];
		UJPassword = args[2];
		UjLog.LogInfo("UJAccount : " + UJAccount);
		UjLog.LogInfo("UJPassword : ******");
		
		JSONObject reqData = new JSONObject();
		
		try {
			reqData.put("cmd", NetworkDefine.LOGINBYUJACCOUNTID);
			reqData.put("session", Session);
			reqData.put("ujaccount", UJAccount);
			reqData.put("ujpassword", UJPassword);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		String ReqData = reqData.toString();
		// The log copy swaps the JSON-quoted password for asterisks, e.g. {"ujpassword":"abc"} is
		// logged as {"ujpassword":"******"}.
		UjLog.LogInfo("ReqData : " + ReqData.replace(JSONObject.quote(UJPassword), "\"******\""));

		StringBuilder uriBuilder;
		uriBuilder = new StringBuilder("");
		try {
			uriBuilder.append("p=");
			uriBuilder.append(URLEncoder.encode(
					NetworkDefine.En_EncryptString(ReqData),
					"UTF-8"));
			uriBuilder.append("&e=");
			uriBuilder.append(URLEncoder.encode(
					NetworkDefine.En_ProtoString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// On encoding failure the error text is kept in the inherited exception field, and the
			// returned data is whatever the builder held so far.
			exception = "RequestHashedAccountIdByPlayerIdHandler GetTransmitData UnsupportedEncodingException="
					+ e.toString();
			System.out
					.println("RequestHashedAccountIdByPlayerIdHandler GetTransmitData UnsupportedEncodingException="
							+ e.toString());
		}
		
		postData = uriBuilder.toString();
		return postData;
		
	}

	// 真实获得处理了的结果
	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo("ResData : " + resData);
		
		ReplyDataHandler(resData);
		
		if(code.equals("1")){
			LoginMgr.Instance().RequestHashedAccountIdBySnsV2(
			10, LoginMgr.Instance().GetUJAccount_Id());
		}
	}
	
	/**
	 * 解析Json数据
	 */
	public void ReplyDataHandler(String Data) {
		/*回覆訊息格式︰
		 * 
		 * * 密碼錯誤時
				{
					"SVRCB":{
					"0":{
					"reply":"82",
					"status":"0",
					"code":"-9",					密碼錯誤
					"msg":"Account Password Error"
								}
						}
				}
			* 帳號不存在時
				{
					"SVRCB":{
					"0":{
					"reply":"82",
					"status":"0",
					"code":"-8",					帳號不存在
					"msg":"Account Invalid"
								}
						}
				}
			* 登入成功時
				{
					"SVRCB":{
					"0":{
					"reply":"51",
					"status":"0",
					"code":"1",						code為1表ok
					"telid":"...",					UJAccount
					"gameaccount":"..." HASH_ID,
					}
				}
			}
		 */
		
		try {
			JSONObject jObject = new JSONObject(Data);
			JSONObject jsonReply = jObject.getJSONObject("SVRCB").getJSONObject("0");
			replyType = jsonReply.getString("reply");
			String status = jsonReply.getString("status");
			// A non-zero status ends handling with a login failure toast, before code is read.
			if (!status.equals("0")) {
				UjLog.LogErr(UjTools.GetStringResource("LoginFail"));
				UjTools.SafeToast(UjTools.GetStringResource("LoginFail"));
				return;
			}
			
			code = jsonReply.getString("code");
			UjLog.LogInfo("API Reply Code : " + code);
			
			// On success, the id from gameaccount and the credentials sent with this request are
			// stored in LoginMgr.
			if (code.equals("1")) {//登入成功
				
				UJ_id = jsonReply.getString("gameaccount");
				LoginMgr.Instance().SetUJAccount_Id(UJ_id);
				UjLog.LogInfo("登入成功" + " UJ_id : " + UJ_id);
				UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
				
				LoginMgr.Instance().SetUJAccount(UJAccount);
				LoginMgr.Instance().SetUJPassword(UJPassword);
				
			}  else {
				msg = jsonReply.getString("msg");
				UjLog.LogErr("API Reply msg : " + msg);
				
				// Code -8 moves the user to the account creation frame, -9 only shows a toast, and
				// any other code only logs the message.
				if(code.equals("-8")){
					UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
					ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJCREATE);
					return;
				}
				if(code.equals("-9")){
					UjTools.SafeToast(UjTools.GetStringResource("AccountPasswordError"));
					return;
				}
				
			}
			
			
		} catch (JSONException e) {
			// A malformed reply or a missing key is only printed; fields set before the failure
			// keep their values.
			e.printStackTrace();
		}
	}

	@Override
	public void OnNetError(String exception) {
	}

	@Override
	public void OnResponseCodeError(String exception, int responseCode) {
	}

}
