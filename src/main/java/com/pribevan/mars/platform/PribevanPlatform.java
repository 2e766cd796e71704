/*
 * Bridges the game to the UJ platform layer: it runs the init and login hooks, switches login,
 * account and web frames through ViewMgr, and sends order-list and web-billing commands through
 * NetMgr's MarsAgent. Replies come back through DoMessageProcess, which looks up a key in a
 * reflection table filled by the constructor and invokes that handler on the singleton. The
 * order-list handler passes positive counts to the static Callback, which the game must set first.
 */
package com.pribevan.mars.platform;

import android.os.Build;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PribevanPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {
	/**
	 * Result codes of RequestUJOrderList: 0 when the command went out, 1 when the character fields
	 * are only partly filled, 2 when TransmitCmd returns -1.
	 */
	public static final int STATUS_PRIBEVAN_PLATFORM_SUCCESS = 0;
	public static final int STATUS_PRIBEVAN_PLATFORM_MISS_SOME_CHARACTER_DATA = 1;
	public static final int STATUS_PRIBEVAN_PLATFORM_SEND_REQUEST_ERROR = 2;
	
	public static String PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST = "1";	

	private static PribevanPlatform _instance;

	private Map<String, Method> mMsgProcesses = Collections.synchronizedMap( new HashMap<String, Method>());
	
	/**
	 * Receiver for positive order counts; if it is still null when such a message arrives, only an
	 * error is logged.
	 */
	public static MessageProcess Callback;
	public interface MessageProcess
	{
		public void doUJEventRequestGold(String[] msg);		
	}
	
	public static PribevanPlatform Instance() {
		if (_instance == null) {
			_instance = new PribevanPlatform(); 		
		}
		return _instance;
	}
	
	public PribevanPlatform() {
		try {
			// getMethod matches a public method by exact name and parameter types, so renaming the
			// handler or changing its String[] parameter leaves the key unmapped and only prints
			// the exception.
			mMsgProcesses.put(PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST, this.getClass().getMethod("MsgProcessUJOrderListCount", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void CB_init(Object[] params) {
		UjLog.LogInfo("PribevanPlatform : do init");
	}

	@Override
	public void CB_login(Object[] params) {
		UjLog.LogInfo("PribevanPlatform : do login");
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJLOGIN);
	}

	public void DoMessageProcess(String msg, String[] args)
	{
		try {
			// Wrapping the array makes invoke pass it as the one String[] argument instead of
			// spreading its elements as separate arguments.
			Object[] argObjs = new Object[]{args};
			// An unknown key makes get return null; that exception, and any handler exception
			// wrapped by invoke, is caught below and only printed.
			mMsgProcesses.get(msg).invoke(Instance(),argObjs);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}	
	public void MsgProcessUJOrderListCount(String[] v){
		// v[0] holds the count, e.g. {"3", ...} forwards the whole array, "0" does nothing, and a
		// non-numeric value throws, which DoMessageProcess catches.
		int count = Integer.parseInt(v[0]);
		if(count > 0)
		{
			MessageProcess process = Callback;
			if(process == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback doUJEventRequestGold");
			else
				process.doUJEventRequestGold(v);
		}
	}
	
	@Override
	protected boolean DoInitialize(Object[] params) {
		CB_init(params);
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] params) {
		CB_login(params);
		return true;
	}

	public static void OpenFirstLoginPanel() {
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJFIRSTLOGIN);
	}

	public static void OpenDevLoginPanel() {
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_DEVLOGIN);
	}

	public static void OpenLoginUJAccountPanel() {
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJLOGIN);
	}

	public static void OpenCreateUJAccountPanel() {
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJCREATE);
	}

	public static void OpenModifyUJPasswordPanel() {
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJCHANGE_PASSWORD);
	}

	/**
	 * 開啟忘記密碼頁面
	 */
	public static void OpenForgotWebview() 
	{
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJFORGOT_WEBVIEW);		
	}

	public static int RequestUJOrderList(String curAvatarID, String curLv, String userGroupId)
	{
		// All three empty or all three filled pass; e.g. ("A", "", "G") returns 1 and nothing is
		// sent.
		if(!checkCharacterData(curAvatarID, curLv, userGroupId))
		{
			return STATUS_PRIBEVAN_PLATFORM_MISS_SOME_CHARACTER_DATA; 
		}
		UjLog.LogDebug("RequestUJOrderList");
		int result = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
		 MarsNetworkAgent.PROTOCOL_REQUEST_UJ_ORDER_LIST,
		 new String[] {
			 curAvatarID,
			 curLv,
			 userGroupId});
		// Only -1 counts as a send failure; any other result is reported as success.
		if(result == -1) return STATUS_PRIBEVAN_PLATFORM_SEND_REQUEST_ERROR;
		return STATUS_PRIBEVAN_PLATFORM_SUCCESS;
	}

	public static void StartWebBilling(String userGroupId, String gameIdx, String orderId, String orderIx)
	{
		String models = Build.BRAND + "_" + Build.MODEL;
		// Fields go as group id, brand_model, game index, order id, order index, the literal "3"
		// and an empty string; the result is ignored.
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
		MarsNetworkAgent.PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET,
		new String[] {
			userGroupId,
			models,
			gameIdx,
			orderId,
			orderIx,
			"3",
			""});
	}

	public static void StartUJWeb(String userGroupId, String gameIdx, String orderId, String extraData, String orderIx)
	{
		StartUJWeb(userGroupId, gameIdx, orderId, extraData, orderIx, ""); 
	}

	public static void StartUJWeb(String userGroupId, String gameIdx, String orderId, String lastSeverCode)
	{
		StartUJWeb(userGroupId, gameIdx, orderId, "", "", lastSeverCode); 
	}

	public static void StartUJWeb(String userGroupId, String gameIdx, String orderId, String extraData, String orderIx, String lastSeverCode)
	{
		String models = Build.BRAND + "_" + Build.MODEL;		
		// Unlike StartWebBilling, the fourth slot carries extraData and orderId moves to sixth,
		// after orderIx, with lastSeverCode last; the result is ignored.
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
			MarsNetworkAgent.PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET,
			new String[] {
				userGroupId,
				models,
				gameIdx,
				extraData,
				orderIx,
				orderId,
				lastSeverCode});		
	}
	
	/**
	 * 開啟派發物品頁面
	 */
	public static void OpenGetBackPanel() {
		ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MAIN);
	}	
	
	public static void CloseAllPanell() {
		ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
	}

	private static boolean  checkCharacterData(String curAvatarID, String curLv, String userGroupId)
	{
		// equals is called on each argument, so none may be null.
		if(curAvatarID.equals("") && curLv.equals("") && userGroupId.equals(""))
		{
			return true;
		}
		else if(!curAvatarID.equals("") && !curLv.equals("") && !userGroupId.equals(""))
		{
			return true;
		}
		else
		{
			UjLog.LogWarn("miss some character info");
			return false;
		}
	}

}
