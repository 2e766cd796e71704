/*
 * Creates a new request handler for each integer protocol id and holds the shared numeric and
 * string constants that go with it: server status codes, protocol ids, platform and OS ids, choice
 * and bind options, and JSON key names. The one-argument GetHandler first sets a default progress
 * message and turns the auto-close flag on. Its switch may then replace the message, show the
 * shared progress indicator, clear the flag, and build the matching handler, each with the same
 * argument 1002. An id with no case gives null. The two-argument overload serves only the
 * additional-protocol id and passes its extra command through to that handler.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.marsagent.handler.LoginByHashedAccountIdHandler;
import com.pribevan.mars.net.marsagent.handler.ModifyPlayerIdPasswordHandler;
import com.pribevan.mars.net.marsagent.handler.RequestAdditionalMarsProtocolHandler;
import com.pribevan.mars.net.marsagent.handler.RequestAllProductID;
import com.pribevan.mars.net.marsagent.handler.RequestBillingVerify;
import com.pribevan.mars.net.marsagent.handler.RequestBindPlatformHandler;
import com.pribevan.mars.net.marsagent.handler.RequestDoTelephoneBind;
import com.pribevan.mars.net.marsagent.handler.RequestDoTelephoneVerifyPass;
import com.pribevan.mars.net.marsagent.handler.RequestHashedAccountIdByPlayerIdHandler;
import com.pribevan.mars.net.marsagent.handler.RequestHashedAccountIdBySnsHandler;
import com.pribevan.mars.net.marsagent.handler.RequestHashedAccountIdBySnsV2Handler;
import com.pribevan.mars.net.marsagent.handler.RequestHashedAccountIdHandler;
import com.pribevan.mars.net.marsagent.handler.RequestHashedAccountIdV2Handler;
import com.pribevan.mars.net.marsagent.handler.RequestSetNicknameHandler;
import com.pribevan.mars.net.marsagent.handler.RequestStartTelephoneBind;
import com.pribevan.mars.net.marsagent.handler.RequestTelephoneVerifyPass;
import com.pribevan.mars.net.marsagent.handler.RequestTelephoneVerifyStatus;
import com.pribevan.mars.net.marsagent.handler.RequestUJOrder;
import com.pribevan.mars.net.marsagent.handler.RequestUJOrderList;
import com.pribevan.mars.net.marsagent.handler.RequestUploadSessionKey;
import com.pribevan.mars.net.marsagent.handler.SendLogToServerHandler;
import com.pribevan.mars.net.marsagent.handler.WebBillingHandler;
import com.pribevan.mars.net.marsagent.handler.billing.ReqBillingClientConsume;
import com.pribevan.mars.net.marsagent.handler.billing.ReqBillingClientCreate;
import com.pribevan.mars.net.marsagent.handler.billing.ReqBillingClientGetOrderList;
import com.pribevan.mars.net.marsagent.handler.billing.ReqBillingClientVerify;
import com.pribevan.mars.net.marsagent.handler.billing.ReqGPPCheckOrderInfo;
import com.pribevan.mars.net.marsagent.handler.billing.ReqGPPClaimOrder;
import com.pribevan.mars.net.marsagent.handler.billing.ReqGetGoodsList;

/**
 * Has no instance fields of its own; the URL goes to NetworkAgentBase, and both GetHandler
 * overloads override it. All the constants are public static, so other code can compare replies
 * and build requests against the same values.
 */
public class MarsNetworkAgent extends NetworkAgentBase {
	/**
	 * Status codes fall into numeric ranges: 0–5, 41001–41010, 67001–67039, 71001–71004 and
	 * 36001–36007. A new code should go in the range of its group and must not repeat a value
	 * already used.
	 */
	public final static int STATUS_SUCCESS						= 0;
	public final static int STATUS_GET_PASSWORD_ENTITY_FAIL		= 1;
	public final static int STATUS_CHECK_PASSWORD_FAIL			= 2;
	public final static int STATUS_BLOCKED_TEMPORARILY			= 3;
	public final static int STATUS_PARAM_ERROR					= 4;
	public final static int STATUS_AUTH_FAIL					= 5;
	public final static int STATUS_INPUT_PARAMS_ERROR			= 41001;
	public final static int STATUS_PARAM_COUNT_ERROR			= 41002;
	public final static int STATUS_GET_ACCOUNT_ID_FAIL			= 41003;
	public final static int STATUS_GET_PLATFORM_MGR_EXCEPTION	= 41004;
	public final static int STATUS_GET_UNKNOWN_EXCEPTION		= 41005;
	public final static int STATUS_GET_NETWORK_ERROR			= 41006;
	public final static int STATUS_GET_NET_RESPONSE_ERROR 		= 41007;
	public final static int STATUS_GET_SERVICE_ERROR			= 41008;
	public final static int STATUS_PLAYER_NOT_LOGIN				= 41009;
	public final static int STATUS_TOO_MANY_REQUEST				= 41010;
	
	/**
	 * The 67xxx block runs here to 67034 and goes on with 67035–67039 under the billing status
	 * comments lower down, so the next free value in this range is 67040, not 67035.
	 */
	public final static int STATUS_UNKNOWN_ACTION				= 67001;
	public final static int STATUS_GET_PARAMS_FOR_CREATE_ORDER_FAIL	
																= 67002;
	public final static int STATUS_GET_ITEM_INFO_FAIL			= 67003;
	public final static int STATUS_UNKNOWN_PLATFORM				= 67004;
	public final static int STATUS_CREATE_UJ_ORDER_FAIL			= 67005;
	public final static int STATUS_ORDER_ALREADY_EXISTS			= 67006;
	public final static int STATUS_CREATE_ENTITY_FAIL			= 67007;
	public final static int STATUS_GET_PARAMS_FOR_VERIFY_ANDROID_ORDER_FAIL
																= 67008;
	public final static int STATUS_ORDER_NOT_FOUND				= 67009;
	public final static int STATUS_GET_ENTITY_FAIL				= 67010;
	public final static int STATUS_PRODUCT_ID_NOT_MATCH			= 67011;
	public final static int STATUS_BUYER_PLAYER_ID_NOT_MATCH	= 67012;	
	public final static int STATUS_UPDATE_UJ_ORDER_FAIL			= 67013;
	public final static int STATUS_OFFER_PRODUCT_FAIL			= 67014;
	public final static int STATUS_GET_PARAMS_FOR_VERIFY_IOS_ORDER_FAIL
																= 67015;
	public final static int STATUS_GET_PARAMS_FOR_UPDATE_ORDER_FAIL
																= 67016;
	public final static int STATUS_CHECK_SIGNATURE_FAIL			= 67017;	
	public final static int STATUS_ALREADY_OFFER_PRODUCT		= 67018;
	public final static int STATUS_UJ_ORDER_ID_IS_EMPTY			= 67019;
	public final static int STATUS_LOAD_ORDER_LIST_FAIL			= 67020;
	public final static int STATUS_GET_ALL_PRODUCT_ID_FAIL		= 67021;
	public final static int STATUS_GOOGLE_RSA_KEY_NOT_MATCH		= 67022;
	public final static int STATUS_CHARACTER_NOT_EXIST			= 67023;
	public final static int STATUS_LOAD_CHARACTER_DATA_LIST_FAIL= 67024;
	public final static int STATUS_GET_PARAMS_FOR_GET_ORDER_LIST_FAIL
																= 67025;	
	public final static int STATUS_MISS_SOME_CHARACTER_DATA		= 67026;
	public final static int STATUS_GET_PARAMS_FOR_VERIFY_IOS_SUBSCRIPTION_FAIL
																= 67027;
	public final static int STATUS_LOAD_SUBSCRIPTION_LIST_FAIL	= 67028;
	public final static int STATUS_SUBSCRIPTION_ALREADY_EXISTS	= 67029;
	
	public final static int STATUS_PAY_PRODUCT_ID_IS_EMPTY		= 67030;
	public final static int STATUS_RENEWABLE_SUBSCRIPTION_NOT_FOUND	
																= 67031;
	public final static int STATUS_PLAYER_ID_IS_EMPTY			= 67032;
	public final static int STATUS_COME_FROM_BAN_COUNTRY		= 67033;
	public final static int STATUS_GET_BILLING_ORDER_LIST_ENTITY_FAILED
																= 67034;

	public final static int STATUS_PASSWORD_FORMAT_INVALID		= 71001;
	public final static int STATUS_PASSWORD_NOT_MATCH			= 71002;
	public final static int STATUS_PASSWORD_IS_EMPTY			= 71003;
	public final static int STATUS_PLAYER_ID_NOT_EXISTS			= 71004;
	
	/**
	 * 36003 is declared after 36006 but still sits inside the range; 36001 through 36007 are all
	 * taken.
	 */
	public final static int STATUS_INPUT_BIND_PARAMS_ERROR		= 36001;
	public final static int STATUS_PARAM_BIND_COUNT_ERROR		= 36002;
	public final static int STATUS_UNKNOWN_BIND_OPTION			= 36004;
	public final static int STATUS_CREATE_PLAYER_ENTITY_FAIL	= 36005;
	public final static int STATUS_EXECUTE_FUNCTION_FAIL		= 36006;
	public final static int STATUS_ALREADY_BIND					= 36003;
	public final static int STATUS_ALREADY_BIND_OTHER			= 36007;
	
	
	/**
	 * This key is kept apart from the main JSON key block further down; all these keys are plain
	 * string constants, so a rename changes the key name itself.
	 */
	public static final String JDKEY_PASSKEYS = "keys";
	
	/**
	 * These ids are the case labels in GetHandler. Java rejects duplicate case constants in one
	 * switch, so two handled ids can't share a value without a compile error. Unhandled ids don't
	 * get this check.
	 */
	public final static int PROTOCOL_LOGIN_QUICKLOGIN			= 1;
	public final static int PROTOCOL_LOGIN_ONECLICK				= 2;
	public final static int PROTOCOL_LOGIN_ONECLICK_V2			= 3;
	public final static int PROTOCOL_LOGIN_PLAYERID				= 4;	// 由帳號密碼登入
	public final static int PROTOCOL_LOGIN_PLATFORM				= 5;   // 由第三方SNS登入
	public final static int PROTOCOL_LOGIN_PLATFORMV2			= 8;   // 由第三方SNS登入
	public final static int PROTOCOL_LOGIN_SESSION               = 9;   // 登入與session認證
	
	/**
	 * The numbering does not follow declaration order; 10, 12 and 11 appear out of sequence. Check
	 * the whole list for a free value before adding an id.
	 */
	public final static int PROTOCOL_SEND_LOGTOSERVER 			= 6;
	public final static int PROTOCOL_REQUEST_BINDPLATFORM		= 7;
	public final static int PROTOCOL_REQUEST_UJORDER			= 10;
	public final static int PROTOCOL_REQUEST_UJ_ORDER_LIST		= 12;
	public final static int PROTOCOL_REQUEST_BILLING_VERIFY		= 11;
	/**
	 * 999 has no case in the one-argument GetHandler, which returns null for it. Only the
	 * two-argument overload builds a handler for this id.
	 */
	public final static int PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;
	public final static int PROTOCOL_MODIFY_PLAYERID_PASSWORD	= 14;
	public final static int PROTOCOL_NICKNAME_SET				= 16;
	
	public final static int PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET = 15;
	
	// 電話認證
	public final static int PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS = 25;
	public final static int PROTOCOL_REQUEST_START_TELEPHONE_BIND	= 26;
	public final static int PROTOCOL_REQUEST_DO_TELEPHONE_BIND		= 27;
	
	public final static int PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS		= 28;
	public final static int PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS	= 29;
	
	public final static int PROTOCOL_REQUEST_UPLOAD_SESSION_KEY			= 30;
	
	public final static int PROTOCOL_GPP_CHECK_ORDER_INFO 		= 37;
	public final static int PROTOCOL_GPP_CLAIM_ORDER 			= 38;
	
	/**
	 * JSON field names for request and reply bodies, shared so that every handler reads and writes
	 * the same keys.
	 */
	public static final String JDKEY_DATA					= "data";
	public static final String JDKEY_GMCMD					= "cmdstr";
	public static final String JDKEY_BATCH_CMD_COUNT		= "count";
	public static final String JDKEY_BATCH_CMD_LIST			= "cmds";
	public static final String JDKEY_BIGQ					= "bigQuery";
	public static final String JDKEY_PROFPHP				= "profphp";
	public static final String JDKEY_SESSION				= "session";
	public static final String JDKEY_UJACCOUNT				= "ujaccount";
	public static final String JDKEY_UJPASSWORD				= "ujpassword";
	public static final String JDKEY_NEWPASSWORD			= "newujpassword";
	public static final String JDKEY_PASSWORD				= "password";
	public static final String JDKEY_ERROR					= "error";
	public static final String JDKEY_SVRCB					= "SVRCB";
	public static final String JDKEY_REPLY					= "reply";
	public static final String JDKEY_STATUS					= "status";
	public static final String JDKEY_CMD					= "cmd";
	public static final String JDKEY_USERIP					= "ip";	
	public static final String JDKEY_DEBUG_REQ_COUNTER		= "drc";
	
	/**
	 * Handled in GetHandler by RequestAllProductID, with no progress display.
	 */
	public final static int PROTOCOL_REQUEST_ALL_PRODUCT_ID		= 13;				// 取得所有商品id

	// 登入平台
	public final static int NONE 			= -1;

	/**
	 * Client-side platform ids use -1, 0, 1 and 9–12. The server-defined list below uses 2–8,
	 * 13–18 and 23, so the two lists together repeat no value. OS_IOS, OS_ANDROID and the choice
	 * and bind constants reuse small numbers such as 0, 1 and 2, so each should be compared only
	 * against its own group.
	 */
	public final static int TESTER			= 0;
	
	public final static int FACEBOOK		= 1;
	public final static int ONECLICK		= 9;
	public final static int PRIBEVAN			= 10;
	public final static int UJACCOUNT		= 11;
    public final static int XIAOMI             = 12;

	public final static int OS_IOS			= 2;
	

	
	/*
	 * 由伺服器認定的平台類別
	 */
	public final static int YAHOO            = 2;
	/**
	 * This group starts at YAHOO = 2 just above. LINE = 14 is declared before MARS = 13, so the
	 * values are not in line order.
	 */
	public final static int GOOGLE			= 3;
	public final static int GAMEBASE		= 4;
	public final static int BAHAMUT			= 5;
	public final static int TWITTER			= 6;
	public final static int PLURK			= 7;
	public final static int MSN				= 8;
	public final static int LINE			= 14;
	public final static int MARS            = 13;
	public final static int BELUGA           = 15;
	public final static int USERJOYBYFACEBOOK = 16;
	public final static int USERJOYBYGOOGLE = 17;
	public final static int TELEPHONEVERIFY = 18;
	public final static int APPLE			= 23;
	
	public final static int TEST_ONE        = -126;     //只是給測試用

	/**
	 * Has the same value 0 as BIND_NO_REPLACE and TESTER. Equal values do not make the constants
	 * interchangeable, because each belongs to a different option set.
	 */
	public final static int NO_REPLACE		= 0;
	

	
	/**
	 * Pairs with OS_IOS = 2 above. The value 1 is also FACEBOOK's, so an OS value and a platform
	 * value can't be told apart by number alone.
	 */
	public final static int OS_ANDROID      = 1;

	
	// Login Mars
	// 選擇要使用的帳號: 1-舊帳號, 2-新帳號
	public final static int CHOICE_OLD_ACCOUNT			= 1;
	public final static int CHOICE_NOW_ACCOUNT			= 2;
	
	
	// SNS 登入 / 綁定
	public final static int SNS_LOGIN = 0;
	public final static int SNS_BIND = 1;
	
	
	// BindPlatform
	// 用於決定是否要主動替換原帳號，或是已有帳號要綁第三方時，要不要替換成新帳號

	public final static int BIND_NO_REPLACE					= 0;
	public final static int BIND_OLD_ACCOUNT					= 1;
	public final static int BIND_NEW_ACCOUNT					= 2;
	

	public static final String POSTJS = "p";
	public static final String PSOTEN = "e";
	
	// Billing Client protocol
	public final static int PROTOCOL_BILLING_CLIENT_VERIFY		= 50;
	/**
	 * Ids 50, 51, 53 and 54 each have a case in GetHandler that builds a billing client handler
	 * without any progress call.
	 */
	public final static int PROTOCOL_BILLING_CLIENT_CONSUME		= 51;
	public final static int PROTOCOL_BILLING_CLIENT_CREATE		= 53;
	public final static int PROTOCOL_BILLING_CLIENT_GET_ORDER_LIST	= 54;
	public final static int PROTOCOL_BILLING_CLIENT_RECHECK_HISTORY	= 55;
	
	// Billing status
	// 無效商品不存在  無法請求創建訂單
	public final static int STATUS_INVALID_ITEM					= 67035;
	// 擁有此商品在上架裡  無法請求創建訂單
	public final static int STATUS_ALREADY_IN_BILLING_LIST		= 67036;
	// 禁止訂單來自此IP地址
	public final static int STATUS_COME_FROM_BAN_IP				= 67037;
	// 使用者已經擁有此商品，server要求強制消耗
	public final static int STATUS_SERVER_FORCE_CONSUME			= 67038;
	// 尚未向伺服器取得憑證
	public final static int STATUS_BILLING_NOT_READY			= 67039;
	
	/**
	 * Dispatched to ReqGetGoodsList without a progress display.
	 */
	public static final int PROTOCOL_GET_GOODS_LIST				= 70;

	
	// 依協定編號建立對應的 handler，未知的編號回傳 null
	@Override

	public NetTaskHandlerBase GetHandler(int protoId) {
		// Declared as NetTaskHandlerBaseForMars but returned as NetTaskHandlerBase, so every class
		// built below must be a NetTaskHandlerBaseForMars. The value stays null if no case
		// matches.
		NetTaskHandlerBaseForMars handler = null;
		// The default message is set before the switch. Cases that only call ShowProgress
		// (ONECLICK, ONECLICK_V2, PLAYERID) therefore show this text, and cases that set their own
		// message overwrite it. Cases with no ShowProgress call still leave this message set.
		WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
		// The flag is reset to true on every call, so a false left by an earlier UJORDER or
		// BILLING_VERIFY call does not carry over to the next handler.
		this.SetAutoCloseProgress(true);
		
		// In each case the order is the same: set the message, then ShowProgress, then construct
		// the handler. The message is in place before the indicator appears, and both happen
		// before the handler exists.
		switch(protoId){
		// Quick login is the only case that uses the "NowLogining" message.
		case PROTOCOL_LOGIN_QUICKLOGIN:
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("NowLogining"));
			WaitProgress.Instance().ShowProgress();
			handler = new LoginByHashedAccountIdHandler(1002);
			break;
		case PROTOCOL_LOGIN_ONECLICK:
			WaitProgress.Instance().ShowProgress();
			handler = new RequestHashedAccountIdHandler(1002);
			break;
		case PROTOCOL_LOGIN_ONECLICK_V2:
			WaitProgress.Instance().ShowProgress();
			handler = new RequestHashedAccountIdV2Handler(1002);
			break;
		case PROTOCOL_LOGIN_PLAYERID:
			WaitProgress.Instance().ShowProgress();
			handler = new RequestHashedAccountIdByPlayerIdHandler(1002);
			break;
		// Both SNS login versions and platform binding use the "Authing" message. They differ only
		// in the handler class built.
		case PROTOCOL_LOGIN_PLATFORM:
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("Authing"));
			WaitProgress.Instance().ShowProgress();
			handler = new RequestHashedAccountIdBySnsHandler(1002);			
			break;
		case PROTOCOL_LOGIN_PLATFORMV2:
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("Authing"));
			WaitProgress.Instance().ShowProgress();
			handler = new RequestHashedAccountIdBySnsV2Handler(1002);			
			break;
		// Sending logs builds its handler without touching the progress indicator. It keeps the
		// default message and the auto-close flag set to true.
		case PROTOCOL_SEND_LOGTOSERVER:
			handler = new SendLogToServerHandler(1002);
			break;
		case PROTOCOL_REQUEST_BINDPLATFORM:
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("Authing"));
			WaitProgress.Instance().ShowProgress();
			handler = new RequestBindPlatformHandler(1002);			
			break;
		case PROTOCOL_REQUEST_UJ_ORDER_LIST:
			handler = new RequestUJOrderList(1002);
			break;
		case PROTOCOL_REQUEST_UJORDER:
			// Only this case and BILLING_VERIFY clear the flag set at the top of the method. The
			// value holds until the next GetHandler call sets it back to true.
			this.SetAutoCloseProgress(false);
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("RequestUJOrder"));
			WaitProgress.Instance().ShowProgress();
			handler = new RequestUJOrder(1002);
			break;
		case PROTOCOL_REQUEST_BILLING_VERIFY:
			this.SetAutoCloseProgress(false);
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("VerifyOrder"));
			WaitProgress.Instance().ShowProgress();
			handler = new RequestBillingVerify(1002);
			break;
		case PROTOCOL_MODIFY_PLAYERID_PASSWORD:
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("PasswordModifying"));
			WaitProgress.Instance().ShowProgress();
			handler = new ModifyPlayerIdPasswordHandler(1002);
			break;
		case PROTOCOL_REQUEST_ALL_PRODUCT_ID:
			handler = new RequestAllProductID(1002);
			break;
		case PROTOCOL_NICKNAME_SET:
			handler = new RequestSetNicknameHandler(1002);
			break;
		// The five telephone verification ids (25–29) build their handlers with no progress calls.
		case PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS:
			handler = new RequestTelephoneVerifyStatus(1002);
			break;
		case PROTOCOL_REQUEST_START_TELEPHONE_BIND:
			handler = new RequestStartTelephoneBind(1002);
			break;
		case PROTOCOL_REQUEST_DO_TELEPHONE_BIND:
			handler = new RequestDoTelephoneBind(1002);
			break;
		case PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS:
			handler = new RequestTelephoneVerifyPass(1002);
			break;
		case PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS:
			handler = new RequestDoTelephoneVerifyPass(1002);
			break;
		case PROTOCOL_GPP_CHECK_ORDER_INFO:
			handler = new ReqGPPCheckOrderInfo(1002);
			break;
		case PROTOCOL_GPP_CLAIM_ORDER:
			// Shows the same "VerifyOrder" message as BILLING_VERIFY but leaves the auto-close
			// flag true, unlike that case.
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("VerifyOrder"));
			WaitProgress.Instance().ShowProgress();
			handler = new ReqGPPClaimOrder(1002);
			break;
		case PROTOCOL_REQUEST_UPLOAD_SESSION_KEY:
			handler = new RequestUploadSessionKey(1002);
			break;
			
		// Web billing token requests get their own message and show progress. The auto-close flag
		// stays true.
		case PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET:
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("ujwebbillingCreate"));
			WaitProgress.Instance().ShowProgress();
			handler = new WebBillingHandler(1002);
			break;
			
			// Billing Client protocol
		case PROTOCOL_BILLING_CLIENT_VERIFY:
			handler = new ReqBillingClientVerify(1002);
			break;
		case PROTOCOL_BILLING_CLIENT_CONSUME:
			handler = new ReqBillingClientConsume(1002);
			break;
		case PROTOCOL_BILLING_CLIENT_CREATE:
			handler = new ReqBillingClientCreate(1002);
			break;
		case PROTOCOL_BILLING_CLIENT_GET_ORDER_LIST:
			handler = new ReqBillingClientGetOrderList(1002);
			break;
			
		case PROTOCOL_GET_GOODS_LIST:
			handler = new ReqGetGoodsList(1002);
			break;
		}
		
		// Even when null is returned, the default message and the auto-close flag have already
		// been changed by the two calls above the switch.
		return handler;
	}

	@Override

	public NetTaskHandlerBase GetHandler(int protoId,int additionalCmd) {
		// Unlike the one-argument version, this overload never touches the progress message or the
		// auto-close flag. Any protoId other than 999 returns null.
		NetTaskHandlerBaseForMars handler = null;
		switch(protoId){
		case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
			// additionalCmd is passed straight to the handler, which is the only handler that takes
			// it.
			handler = new RequestAdditionalMarsProtocolHandler(1002,additionalCmd);
			break;
		}
		return handler;
	}

	/**
	 * The URL is handed unchanged to NetworkAgentBase. Handlers are built per request by
	 * GetHandler and are not kept here.
	 */
	public MarsNetworkAgent(String url) {
		super(url);
	}
	
	

}
