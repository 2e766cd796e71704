/*
 * Builds a plain form request that creates an account, signs it with a check key, and logs the
 * server's answer. GetTransmitData reads account and password from args and gathers a time stamp,
 * the game id from metadata and the device IPv4 address. It joins game id, account, password, time
 * stamp and a fixed access token and passes the result through UjTools.MD5_Encrypt to form the
 * check key. The fields are written as key=value pairs joined by &, using the ApiNetworkAgent
 * names, and only account and password are URL-encoded.
 */
package com.pribevan.mars.net.apiagent.handler;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.apiagent.ApiNetworkAgent;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建立UJAccount
 */
public class RequestUJAccountIdBySnsHandler extends NetTaskHandlerBase {

	public RequestUJAccountIdBySnsHandler(int requestType) {
		super(requestType);
	}

	// 组装请求数据
	@Override
	public String GetTransmitData() {
		
		String UJAccount = args[0];
		String UJPassword = args[1];
		
		String TimeStamp = UjTools.GetTimeStamp();
		String GameID = UjTools.GetMetaData("UJ_gameid");
		String IP = UjTools.GetIPv4Address();
		
		String AccessToken = "aAQcZXBEZqS3PZ6ZJlUD";//系统规定
		// The parts are concatenated in a fixed order, and a different order produces a different
		// check key.
		String Key_to_MD5 = GameID + UJAccount + UJPassword + TimeStamp
				+ AccessToken;
		UjLog.LogInfo("Key_to_MD5 : ******");

		String CheckKey = UjTools.MD5_Encrypt(Key_to_MD5);
		
		UjLog.LogInfo("UJAccount : " + UJAccount);
		UjLog.LogInfo("UJPassword : ******");
		UjLog.LogInfo("TimeStamp : " + TimeStamp);
		UjLog.LogInfo("GameID : " + GameID);
		UjLog.LogInfo("IP : " + IP);
		UjLog.LogInfo("CheckKey : " + CheckKey);
		
		StringBuilder uriBuilder;
		uriBuilder = new StringBuilder("");
		try {
			uriBuilder.append(ApiNetworkAgent.SN).append("=")
					.append("accCreate");
			uriBuilder.append("&").append(ApiNetworkAgent.GAMEID).append("=")
					.append(GameID);
			uriBuilder.append("&").append(ApiNetworkAgent.ACCOUNT).append("=")
					.append(URLEncoder.encode(UJAccount, "UTF-8"));
			uriBuilder.append("&").append(ApiNetworkAgent.PASSWORD)
					.append("=").append(URLEncoder.encode(UJPassword, "UTF-8"));
			uriBuilder.append("&").append(ApiNetworkAgent.SRCTYPE)
					.append("=").append(0);
			// In this request srctype is always 0 and suid is always empty.
			uriBuilder.append("&").append(ApiNetworkAgent.SUID)
					.append("=")
					.append("");
			uriBuilder.append("&").append(ApiNetworkAgent.IP).append("=")
					.append(IP);
			uriBuilder.append("&").append(ApiNetworkAgent.TIME)
					.append("=").append(TimeStamp);
			uriBuilder.append("&").append(ApiNetworkAgent.CHECKKEY).append("=")
					.append(CheckKey);
		} catch (Exception e) {
			exception = "RequestUJAccountIdHandler GetTransmitData Exception="
					+ e.toString();
			System.out
					.println("RequestUJAccountIdHandler GetTransmitData Exception="
							+ e.toString());
		}
		// The log copy masks the password value up to the next &, e.g. password=abc%21&srctype
		// becomes password=******&srctype; the returned string is not masked.
		UjLog.LogInfo("Uriparameters : " + uriBuilder.toString().replaceAll("(" + ApiNetworkAgent.PASSWORD + "=)[^&]*", "$1******"));
		return uriBuilder.toString();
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
		String code = null;
		String msg = null;
		try {
			JSONObject jObject = new JSONObject(Data);

			// The reply is read as a flat object. If code is missing, msg is never read, and both
			// are logged as null.
			code = jObject.getString("code");
			msg = jObject.getString("msg");
		} catch (JSONException e) {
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
