/*
 * Routes string-keyed billing and Google Play events to one app-supplied MessageProcess callback,
 * and offers static entry points that start billing, purchases, inventory queries and achievement
 * calls. The constructor maps each message key to a public handler method by reflection.
 * DoMessageProcess looks the key up and invokes that handler on the shared Instance(), passing the
 * string array as its only argument. Most handlers log an error instead of calling out when
 * Callback is null. The static entry points delegate to the billing and reward managers or to
 * GooglePlayAPI, and on a billing failure they show a toast and send a failure message through
 * MarsMain.
 */
package com.pribevan.mars.platform;

import com.android.billingclient.api.SkuDetails;
import com.pribevan.mars.GooglePlay.GooglePlayAPI;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.googlebilling.UJGPPRewardManager;
import com.pribevan.mars.googlebilling.UJGoogleBillingManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GooglePlatform {

	private boolean isSupplied = false;
	
	/**
	 * Maps each message key to its handler and is filled only in the constructor, so a key missing
	 * here has no handler. Collections.synchronizedMap makes each get and put synchronized.
	 */
	private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

	/**
	 * Keys are compared as exact strings, so "1" and "01" are different messages.
	 */
	public static String GOOGLE_PLATFORM_INIT_FINISHED_MSG	= "1";
	public static String GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG	= "2";
	public static String GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG	= "3";
	public static String GOOGLE_PLATFORM_PURCHASE_FAIL_MSG = "4";
	public static String GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG = "5";
	public static String GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG = "6";
	public static String GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH = "7";
	public static String GOOGLE_PLATFORM_CHARACTER_NOT_EXIST_MSG = "8";
	public static String GOOGLE_PLATFORM_VERIFY_FAIL_MSG = "9";
	public static String GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST = "10";
	public static String GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG = "11";
	public static String GOOGLE_PLATFORM_QUERY_INVENTORY_MSG = "16";
	public static String GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO = "17";
	public static String GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG = "19";

	/**
	 * Receives every forwarded event and must be set before any messages arrive; otherwise most
	 * handlers only log an error and the event is dropped.
	 */
	public static  MessageProcess Callback;
	
	private static GooglePlatform _instance;
	
	public interface MessageProcess{
		void doEventInitSucceeded(String[] vals);
		void doEventInitFailed(String[] vals);
		void doEventPurchaseSucceeded(String[] vals);
		void doEventUserCanceled(String[] vals);
		void doEventPurchaseFailed(String[] vals);
		void doEventRequestGold(String[] vals);
		void doEventDeviceNotSupportGooglePlayService(String[] vals);
		void doEventMissGoogleAccount(String[] vals);
		void doEventRSAKeyNotMatch(String[] vals);
		void doEventCharacterNotExist(String[] vals);
		void doEventVerifyFail(String[] vals);
		void doEventGooglePlayApiConnected(String[] vals);
		void doEventGooglePlayApiConnectionSuspended(String[] vals);
		void doEventQueryInventory(String  uid, SkuDetails[] products);
		void doEventGotGPPOrderInfo(String[] vals);
		void doEventPurchaseUpdated(String[] vals);
	}
	
	/**
	 * Creates the shared instance lazily on the first call. DoMessageProcess always invokes its
	 * handlers on this instance.
	 */
	public static GooglePlatform Instance(){
		if ( _instance == null){
			_instance = new GooglePlatform();
		}
		
		return _instance;
	}
	
	/**
	 * Looks up each handler by name with a single String[] parameter. If one name does not
	 * resolve, NoSuchMethodException skips that put and every put after it, and only the stack
	 * trace is printed.
	 */
	public GooglePlatform(){
		try {
			mMsgProcesses.put(GOOGLE_PLATFORM_INIT_FINISHED_MSG, getClass().getMethod("MsgProcessInitFinished", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, getClass().getMethod("MsgProcessPurchaseFinished", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, getClass().getMethod("MsgProcessCancelPurchase", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, getClass().getMethod("MsgProcessPurchaseFail", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG, getClass().getMethod("MsgProcessDeviceNotSupportGooglePlayService", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, getClass().getMethod("MsgProcessMissGoogleAccount", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, getClass().getMethod("MsgProcessRSAKeyNotMatch", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_VERIFY_FAIL_MSG, getClass().getMethod("MsgProcessVerifyFail", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, getClass().getMethod("MsgProcessUJOrderListCount", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_CHARACTER_NOT_EXIST_MSG, getClass().getMethod("MsgProcessCharacterNotExist", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG, getClass().getMethod("MsgProcessGooglePlayApiInitResult", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_QUERY_INVENTORY_MSG, getClass().getMethod("MsgProcessQueryInventory", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO, getClass().getMethod("MsgProcessSendGPPOrderInfo", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG, getClass().getDeclaredMethod("MsgProcessPurchaseUpdated", new Class[]{String[].class}));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * An unknown key returns a null Method, so invoke throws NullPointerException. That exception,
	 * any exception a handler throws (wrapped in InvocationTargetException) and any parse error
	 * are caught here and only printed, so the caller never sees a failure.
	 */
	public void DoMessageProcess(String msg, String values[]){
		try {
			// Wrapping the array in an Object[] makes invoke pass it as the single String[]
			// argument instead of spreading its elements into separate arguments.
			Object[] par = new Object[1];
			par[0] = values;
			
			Method method = mMsgProcesses.get(msg);
			method.invoke(Instance(), par);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void MsgProcessInitFinished(String[] vals){
		// vals[0] holds the result. "1" sets isSupplied and reports success. Any other number,
		// such as the "0" that InitGoogleIAB sends on failure, clears isSupplied and reports
		// failure. A missing or non-numeric value throws before any callback runs.
		if ( Integer.parseInt(vals[0]) == 1 ){
			isSupplied = true;
			
			if (Callback == null) {
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventInitSucceeded");
			}else{
				Callback.doEventInitSucceeded(vals);
			}
			
		}else{
			isSupplied = false;
			
			if (Callback == null) {
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventInitFailed");
			}else{
				Callback.doEventInitFailed(vals);
			}
		}
	}
	
	public void MsgProcessPurchaseFinished(String[] vals){
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseSucceeded");
		}else{
			Callback.doEventPurchaseSucceeded(vals);
		}
	}
	
	public void MsgProcessCancelPurchase(String[] vals){
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventUserCanceled");
		}else{
			Callback.doEventUserCanceled(vals);
		}
	}
	
	public void MsgProcessPurchaseFail(String[] vals){
		// vals[0] is parsed first, so a non-numeric error code throws and the callback is never
		// reached.
		int ErrorCode = Integer.parseInt(vals[0]);
		
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseFailed");
		}else{
			Callback.doEventPurchaseFailed(vals);
		}
	}
	
	public void MsgProcessUJOrderListCount(String[] vals){
		// vals[0] is an order count, and the callback fires only when it is positive. For example,
		// "0" or "-1" is ignored without any log.
		if ( Integer.parseInt(vals[0]) > 0 ){
			if (Callback == null) {
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventRequestGold");
			}else{
				Callback.doEventRequestGold(vals);
			}
		}
	}
	
	
	public void MsgProcessDeviceNotSupportGooglePlayService(String[] vals){
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventDeviceNotSupportGooglePlayService");
		}else{
			Callback.doEventDeviceNotSupportGooglePlayService(vals);
		}
	}
	
	public void MsgProcessMissGoogleAccount(String[] vals){
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventMissGoogleAccount");
		}else{
			Callback.doEventMissGoogleAccount(vals);
		}
	}
	
	public void MsgProcessRSAKeyNotMatch(String[] vals){
		// Clears isSupplied the same way a failed init does, and always logs this error whether or
		// not a callback is set.
		isSupplied = false;
		UjLog.LogErr("Google RSA Key is not match between server and client.");

		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventRSAKeyNotMatch");
		}else{
			Callback.doEventRSAKeyNotMatch(vals);
		}
		
	}
	
	public void MsgProcessCharacterNotExist(String[] vals){
		Callback.doEventCharacterNotExist(vals);
	}
	
	public void MsgProcessVerifyFail(String[] vals){
		Callback.doEventVerifyFail(vals);
	}
	
	public void MsgProcessGooglePlayApiInitResult(String[] vals){
		// "1" in vals[0] reports a connection; any other number reports a suspension.
		if ( Integer.parseInt(vals[0]) == 1 ){
			Callback.doEventGooglePlayApiConnected(vals);
		}else{
			Callback.doEventGooglePlayApiConnectionSuspended(vals);
		}
	}

	/**
	 * Expects the user id in vals[0] and, optionally, a JSON array in vals[1] whose entries are
	 * SkuDetails JSON strings. For example, {"u1"} reports an empty product array, and a one-entry
	 * array in vals[1] reports one product.
	 */
	public void MsgProcessQueryInventory(String[] vals){
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback MsgProcessQueryInventory");
		}else{
			try{
				String uid = vals[0];

				List<SkuDetails> inventory = new ArrayList<SkuDetails>();

				if (vals.length > 1) {
					JSONArray array = new JSONArray(vals[1]);
					UjLog.LogDebug(" get Inventory : " + array.length());
					for (int i = 0; i < array.length(); i++) {
						UjLog.LogDebug("sku " + i + " : " + array.optString(i));
						// optString gives each element's string form, which the SkuDetails
						// constructor then parses as product JSON.
						inventory.add(new SkuDetails(array.optString(i)));
					}
				}

				Callback.doEventQueryInventory(uid, inventory.toArray(new SkuDetails[0]));
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public void MsgProcessSendGPPOrderInfo(String[] vals){
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGotGPPOrderInfo");
		}else{
			Callback.doEventGotGPPOrderInfo(vals);
		}
	}


	public void MsgProcessPurchaseUpdated(String[] vals){
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseUpdated");
		}else{
			Callback.doEventPurchaseUpdated(vals);
		}
	}

	/**
	 * 初始化介接GooglePlay內購
	 * @param pubKey [必傳]Google Play開發者後台的商品公鑰, 用於驗證
	 * @param pribeVanID [必傳]UserJoy內購產品ID
	 * @param googleID [必傳]Google內購產品ID，建置商品時申請
	 * @param targetChannel [必傳]渠道
	 * @return 回應值
	 */
	public static int InitGoogleIAB(String pubKey, String pribeVanID, String googleID, String targetChannel){

		// Uses 0 for apiVer.
		return InitGoogleIAB(pubKey, pribeVanID, googleID, targetChannel, 0);
	}

	/**
	 * Starts billing through UJGoogleBillingManager and returns its code. For 0 or 41009 it
	 * returns with no side effects. For any other code it shows a toast with the code (%S
	 * uppercases the text) and sends INIT_FINISHED with "0", which MsgProcessInitFinished treats
	 * as failure.
	 */
	public static int InitGoogleIAB(String pubKey, String pribeVanID, String googleID, String targetChannel, int apiVer){
		try{
			int result = UJGoogleBillingManager.getInstance().Init(pubKey, pribeVanID, googleID, targetChannel, apiVer);
			switch (result){
				case 0:
				case 41009:
					break;
					default:
						UjTools.SafeToast(String.format("%S - [%S]",
								UjTools.GetStringResource("InitializeIAPFail"),
								String.valueOf(result)));
					MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
			}
			return result;

		}catch(Exception e){
			UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
			WaitProgress.Instance().DismissProgress();
			UjLog.LogWarn(e.getMessage());

			MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
			return 67001;
		}
	}

	/**
	 * The three query methods delegate directly to the billing manager singleton and do no checks
	 * of their own.
	 */
	public static void queryInventoryInApp(List<String> skuList){
		UJGoogleBillingManager.getInstance().queryInventoryInApp(skuList);
	}

	public static void queryInventoryInApp(){
		UJGoogleBillingManager.getInstance().queryInventoryInApp();
	}

	public static void queryPurchases(){
		UJGoogleBillingManager.getInstance().queryPurchases();
	}

	/**
	 * 向Google Play拉起購買介面
	 * @param product_id [必傳]Google Play的產品ID
	 * @param chPrivateID [必傳]客端自與personid
	 * @return 0 : 成功，其他為錯誤碼
	 */
	public static int DoPurchase(String product_id, String chPrivateID){

		UjLog.LogInfo("request uj order id");

		// Returns the manager's code. On a non-zero code it also shows a toast with the uppercased
		// message and the code joined with no separator, and sends PURCHASE_FAIL_MSG with the code
		// as vals[0]; MsgProcessPurchaseFail parses that value as an int.
		int result = UJGoogleBillingManager.getInstance().requestPurchase(product_id, chPrivateID);
		if (result != 0) {
			UjTools.SafeToast(String.format("%S%S",
					UjTools.GetStringResource("PurchaseFail"),
					String.valueOf(result)));
			MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(result)});
		}
		return result;
	}

	public static int RequestUJOrderList(){

		// Returns the manager's result unchanged.
		return UJGoogleBillingManager.getInstance().doRequestUJOrderList();

	}

	/**
	 *  啟動GooglePlay Api
	 */
	public static void InitGooglePlayApi(){

		// This method and the achievement methods below pass their arguments directly to the
		// GooglePlayAPI singleton.
		GooglePlayAPI.Instance().InitGoogleApiClient();

	}

	public static void ShowArchievemet(){
		GooglePlayAPI.Instance().ShowArchievemet();
	}

	public static void UnlockAchievement(String achievemetID, boolean unlocked){
		GooglePlayAPI.Instance().UnlockAchievement(achievemetID, unlocked);
	}
	
	public static void IncrementAchievements(String achievemetID, int amount){
		GooglePlayAPI.Instance().IncrementAchievements(achievemetID, amount);
	}

	@Deprecated
	public static void ClaimOrder(String characterid, String personid, String[] orderids){
		UjLog.LogWarn("This method is deprecated.");
	}

	@Deprecated
	public static void ClaimAllOrder(String characterid, String personid){
		UjLog.LogWarn("This method is deprecated.");
	}

	public static void GPPClaimOrder(String[] orderids){
		UJGPPRewardManager.Instance().ClaimOrder(orderids);
	}

	public static void GPPClaimAllOrder(){
		UJGPPRewardManager.Instance().ClaimAllOrder();
	}

	public static boolean IsBillingDebugEnabled(){

		// This getter and EnableBillingDebug read and set the billing manager's debug flag
		// directly.
		return UJGoogleBillingManager.getInstance().IsBillingDebugEnabled();

	}

	public static void EnableBillingDebug(boolean enabled){

		UJGoogleBillingManager.getInstance().enableBillingDebug(enabled);
		
	}


}
