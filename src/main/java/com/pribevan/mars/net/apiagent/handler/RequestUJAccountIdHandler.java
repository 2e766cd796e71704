/*
 * Creates an account from session, account and password taken from args in that order, then logs
 * in with it on success. GetTransmitData stores the account and password in fields, puts them in a
 * JSON command, and sends it encrypted and URL-encoded as p with the protocol string as e.
 * OnNetReply decrypts the reply, and ReplyDataHandler reads the first SVRCB entry. The fields set
 * during GetTransmitData supply the credentials used on success.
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
 * 建立UJAccount
 */
public class RequestUJAccountIdHandler extends NetTaskHandlerBase {

	private String UJAccount = "";
	private String UJPassword = "";
	
	public RequestUJAccountIdHandler(int requestType) {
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
			reqData.put("cmd", NetworkDefine.REQUESTUJACCOUNTID);
			reqData.put("session", Session);
			reqData.put("ujaccount", UJAccount);
			reqData.put("ujpassword", UJPassword);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String ReqData = reqData.toString();
		// The password is masked in the log by swapping its JSON-quoted form for asterisks.
		UjLog.LogInfo("ReqData : " + ReqData.replace(JSONObject.quote(UJPassword), "\"******\""));
		
		StringBuilder uriBuilder;
		uriBuilder = new StringBuilder("");
		try {
			
			uriBuilder.append("p=");
			uriBuilder.append(URLEncoder.encode(
					NetworkDefine.En_EncryptString(ReqData), "UTF-8"));
			uriBuilder.append("&e=");
			uriBuilder.append(URLEncoder.encode(NetworkDefine.En_ProtoString(),
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Encoding failure text goes to the inherited exception field; the returned data is
			// whatever the builder held at that point.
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
		/*
		 * 回覆訊息格式︰
		 * UJAcc不存在時，成功
				{
					"SVRCB":{
					"0":{
					"reply":"80",
					"status":"0",
					"code":"1",						code為1表ok
					"telid":"...",					UJAccount
					"gameaccount":"..." HASH_ID,
					}
				}
				
			UJAcc已存在時，失敗
				{
					"SVRCB":{
					"0":{
					"reply":"80",
					"status":"0",
					"code":"-13",
					"msg":"Telephone Exist"
					}
				}
		 */
		String code = "";
		String msg = "";
		String UJ_id = "";
		try {
			JSONObject jObject = new JSONObject(Data);
			JSONObject jsonReply = jObject.getJSONObject("SVRCB").getJSONObject("0");
			String reply = jsonReply.getString("reply");
			
			String status = jsonReply.getString("status");
			// A non-zero status stops handling with a creation-failure toast before code is read.
			if (!status.equals("0")) {
				UjLog.LogErr(UjTools.GetStringResource("UJAccountCreateFail"));
				UjTools.SafeToast(UjTools.GetStringResource("UJAccountCreateFail"));
				return;
			}
			
			code = jsonReply.getString("code");
			UjLog.LogInfo("API Reply Code : " + code);
			// Code "1" is success and "-13" means the account exists. Any other code reads msg, so
			// a reply without msg raises JSONException there.
			switch (code) {
			case "1": //成功
				// Success stores the id in LoginMgr first, then raises accountAutoSet, stores the
				// credentials, shows the login frame and starts a login with the same credentials.
				UJ_id = jsonReply.getString("gameaccount");
				UjTools.SafeToast(UjTools.GetStringResource("UJAccountCreateSuccess"));
				LoginMgr.Instance().SetUJAccount_Id(UJ_id);
				UjLog.LogInfo(UjTools.GetStringResource("UJAccountCreateSuccess") + " UJ_id : " + UJ_id);
				
				LoginMgr.Instance().accountAutoSet = true;
				LoginMgr.Instance().SetUJAccount(UJAccount);
				LoginMgr.Instance().SetUJPassword(UJPassword);
				ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJLOGIN);
				LoginMgr.Instance().LoginByUJAccount(UJAccount, UJPassword);
				
				break;
			case "-13": //UJ_id已存在
				UjLog.LogInfo(UjTools.GetStringResource("UJAccountExist"));
				UjTools.SafeToast(UjTools.GetStringResource("UJAccountExist"));
				break;

			default:
				msg = jsonReply.getString("msg");
				UjLog.LogInfo(UjTools.GetStringResource("UJAccountCreateFail") + " : " + msg);
				UjTools.SafeToast(UjTools.GetStringResource("UJAccountCreateFail"));
				break;
			}
			
		} catch (JSONException e) {
			// A parse error is only printed; LoginMgr updates made before it stay in place.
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
