/*
 * Handles the forgotten-account command by logging only. The request body is always an empty
 * string, the reply is logged without decrypting or parsing, and both error callbacks do nothing.
 */
package com.pribevan.mars.net.apiagent.handler;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

/**
 * 忘記UJAccount
 */
public class RequestForgotUJAccountHandler extends NetTaskHandlerBase {

	//保留
	public RequestForgotUJAccountHandler(int requestType) {
		super(requestType);
	}

	// 组装请求数据
	@Override
	public String GetTransmitData() {
		String postData = "";

		UjLog.LogInfo("Forgot UJ Account");
		
		return postData;
	}

	// 真实获得处理了的结果
	@Override
	public void OnNetReply() {
		UjLog.LogInfo("ResData : " + resData);
	}

	@Override
	public void OnNetError(String exception) {
	}

	@Override
	public void OnResponseCodeError(String exception, int responseCode) {
	}

}
