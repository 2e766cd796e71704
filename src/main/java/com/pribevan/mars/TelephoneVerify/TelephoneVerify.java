package com.pribevan.mars.TelephoneVerify;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

/**
 * Telephone verification state as the Mars server's replies (cmd 88, 90, 92) give it, and the tag
 * "7" messages that hand it on to TelephoneVerifyPlatform. Times are epoch seconds, 0 for none.
 */
public class TelephoneVerify {

	private static TelephoneVerify _instance;
	public static TelephoneVerify Instance() {
		if (_instance == null) {
			_instance = new TelephoneVerify();
		}
		return _instance;
	}

	private boolean _isBind = false;
	private int _bindFailCount = 0;
	private int _bindFailTime = 0;
	private int _bindFailHistory = 0;
	private int _verifyCodeExpiryTime = 0;
	private int _passTime = 0;

	/**
	 * Asks the Mars server for the status (cmd 25, server cmd 88). The reply handler stores it and
	 * sends it on.
	 */
	public void RequestTelephoneVerifyStatus() {
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS, new String[] {});
	}

	public void SetBindStatus(boolean isBind) {
		_isBind = isBind;
	}

	public void SetBindFailCount(int bindFailCount) {
		_bindFailCount = bindFailCount;
	}

	public void SetBindFailTime(int bindFailTime) {
		_bindFailTime = bindFailTime;
	}

	public void SetBindFailHistory(int bindFailHistory) {
		_bindFailHistory = bindFailHistory;
	}

	public void SetVerifyCodeExpiryTime(int verifyCodeExpiryTime) {
		_verifyCodeExpiryTime = verifyCodeExpiryTime;
	}

	public void SetPassTime(int passTime) {
		_passTime = passTime;
	}

	/**
	 * Code "1", data {bind "1"/"0", bindFailCount, bindFailTime, bindFailHistory,
	 * verifyCodeExpiryTime, passTime}.
	 */
	public void SendTelephoneVerifyStatus() {
		MarsMain.Instance().SendMessage("7", TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG,
				new String[] { _isBind ? "1" : "0", Integer.toString(_bindFailCount), Integer.toString(_bindFailTime),
						Integer.toString(_bindFailHistory), Integer.toString(_verifyCodeExpiryTime), Integer.toString(_passTime) });
	}

	// Code "2", data {"1"} when the telephone was bound, {"0"} when the code was refused
	public void SendBindResult(boolean ok) {
		MarsMain.Instance().SendMessage("7", TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, new String[] { ok ? "1" : "0" });
	}

	// Code "3", data {"1"} when the pass was granted, {"0"} when the code was refused
	public void SendRequestPassResult(boolean ok) {
		MarsMain.Instance().SendMessage("7", TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, new String[] { ok ? "1" : "0" });
	}

	// Code "4", data {status}: 0 when a code was sent, else the server's refusal
	public void SendSendVerifyCodeResult(int status) {
		MarsMain.Instance().SendMessage("7", TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[] { Integer.toString(status) });
	}
}
