/*
 * Asks the server to change an account's password and, on success, stores the new credentials and
 * returns to the login frame. GetTransmitData takes session, account, current password and new
 * password from args in that order. It keeps the account and new password in fields for the reply,
 * and sends the encrypted, URL-encoded JSON as p with the protocol string as e. OnNetReply
 * decrypts the reply and passes it to ReplyDataHandler, which reads the first SVRCB entry.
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
 * 修改UJAccount
 */
public class RequestModifyUJAccountHandler extends NetTaskHandlerBase {

	private String UJAccount = "";
	private String UJNewPassword = "";
	
	public RequestModifyUJAccountHandler(int requestType) {
		super(requestType);
	}

	// 组装请求数据
	@Override
	public String GetTransmitData() {
		String postData = "";
		String Session = args[0];
		UJAccount = args[1];
		// The current password is needed only for the request, so it stays local, while the new
		// one is kept for the success path.
		String UJPassword = args[2];
		UJNewPassword = args[3];
		UjLog.LogInfo("UJAccount : " + UJAccount);
		UjLog.LogInfo("UJPassword : ******");
		UjLog.LogInfo("UJNewPassword : ******");
		
		JSONObject reqData = new JSONObject();
		
		try {
			reqData.put("cmd", NetworkDefine.REQUESTMODIFYUJACCOUNT);
			reqData.put("session", Session);
			reqData.put("ujaccount", UJAccount);
			reqData.put("ujpassword", UJPassword);
			reqData.put("newujpassword", UJNewPassword);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		String ReqData = reqData.toString();
		// Both passwords are masked in the log by replacing their JSON-quoted forms, e.g. "old1"
		// and "new2" each become "******".
		UjLog.LogInfo("ReqData : " + ReqData.replace(JSONObject.quote(UJPassword), "\"******\"").replace(JSONObject.quote(UJNewPassword), "\"******\""));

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
	}
	
	/**
	 * 解析Json数据
	 */
	public void ReplyDataHandler(String Data) {
		/*回覆訊息格式︰
		 * * 密碼錯誤時
				{
					"SVRCB":{
					"0":{
					"reply":"84",
					"status":"0",
					"code":"-9",					密碼錯誤
					"msg":"Account Password Error"
					}
				}
		 *	* 帳號不存在時
				{
					"SVRCB":{
					"0":{
					"reply":"84",
					"status":"0",
					"code":"-8",					帳號不存在
					"msg":"Account Invalid"
					}
				}
		 * * 修改成功時
				{
					"SVRCB":{
					"0":{
					"reply":"51",
					"status":"0",
					"code":"1",						code為1表ok
					}
				}
		 * 
		 */
		String code = "";
		String msg = "";
		try {
			JSONObject jObject = new JSONObject(Data);
			JSONObject jsonReply = jObject.getJSONObject("SVRCB").getJSONObject("0");
			String reply = jsonReply.getString("reply");
			
			String status = jsonReply.getString("status");
			// Any status other than "0" returns before code is read, so the two log lines at the
			// end are skipped as well.
			if (!status.equals("0")) {
				UjLog.LogErr("Create Failed");
				return;
			}
			code = jsonReply.getString("code");
			if (code.equals("1")) { //修改成功
				UjLog.LogInfo(UjTools.GetStringResource("PasswordModifySuccess"));
				UjTools.SafeToast(UjTools.GetStringResource("PasswordModifySuccess"));
				
				// On code "1", accountAutoSet is raised and LoginMgr gets the account with the new
				// password before the login frame is shown.
				LoginMgr.Instance().accountAutoSet = true;
				LoginMgr.Instance().SetUJAccount(UJAccount);
				LoginMgr.Instance().SetUJPassword(UJNewPassword);
				ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJLOGIN);
				
			}  else {
				// Every code other than "1", including -8 and -9, gets the same failure toast,
				// with the server message logged.
				msg = jsonReply.getString("msg");
				UjLog.LogErr(UjTools.GetStringResource("UJPasswordModifyFail") + " : " + msg);
				UjTools.SafeToast(UjTools.GetStringResource("UJPasswordModifyFail"));
			}
			
			
		} catch (JSONException e) {
			// After a parse error, the code and msg logged below hold whatever was read before the
			// failure, possibly still empty.
			e.printStackTrace();
		}
		UjLog.LogInfo("API Reply Code : " + code);
		UjLog.LogInfo("API Reply msg : " + msg);
	}

	@Override
	public void OnNetError(String exception) {
	}

	@Override
	public void OnResponseCodeError(String exception, int responseCode) {
	}

}
