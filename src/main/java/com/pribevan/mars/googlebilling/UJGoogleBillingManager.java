/*
 * Drives Google Play in-app purchases for the game: it asks the game server, through NetMgr
 * commands, for the product list, builds the Play client, loads SKU details, creates a server
 * order, opens the purchase flow, then takes each completed purchase through server verification,
 * a device consume or acknowledge, and a consume report back to the server. Progress is tracked by
 * bit flags in _curBillingStatus and by a per-purchase phase kept in _purchaseContainer, so one
 * purchase is handled at a time and a failed one is re-queued at the phase it reached. Server
 * replies come in through the public On* methods and Play replies through _billingListener, and
 * both feed processNextPurchase. Verified purchases that are not fully reported are mirrored in
 * _sysConsumeBackup so a later pass can resume them.
 */
package com.pribevan.mars.googlebilling;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.googlebilling.base.SingleLiveEvent;
import com.pribevan.mars.googlebilling.base.UJGoogleBillingClient;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class UJGoogleBillingManager
{

	/**
	 * Created eagerly when the class loads, so the constructor's backup load runs once before any
	 * caller can reach the instance.
	 */
	private static final UJGoogleBillingManager _instance = new UJGoogleBillingManager();

	/**
	 * Failures allowed in a row before processNextPurchase stops working the queue; with 2, the
	 * first failure re-queues the purchase and moves on, and the second ends the pass.
	 */
	private static final int MAX_VERIFY_FAIL_COUNT = 2;

	private UJGoogleBillingClient _ujGoogleBillingClient;

	private String _googleRSAKey = "";
	private boolean _isInit = false;

	/**
	 * Bit set of progress flags: 1 after a good product list reply, 2 after the Play connection is
	 * set up, 4 after SKU details arrive, 16 while a purchase is being handled.
	 */
	private UJGoogleBillingStatus _curBillingStatus = new UJGoogleBillingStatus();

	/**
	 * Starts at -1 so the first Init with any other country value differs and triggers a product
	 * list request.
	 */
	private int _flagBillingCounty = -1;

	private List<String> _subSkuIDList = new ArrayList<>();
	/**
	 * SKU id to Play details, replaced as a whole on each good details reply; launchBillingFlow
	 * and consumePurchase cannot proceed for a SKU missing here.
	 */
	private HashMap<String, SkuDetails> _skusWithSkuDetails = new HashMap<>();
	private List<String> _skuIDList = new ArrayList<>();

	/**
	 * The purchase now being processed; non-null makes isBusy true, which keeps addPurchaseQueue
	 * from starting a second pass.
	 */
	private Purchase _curPurchaseInfo = null;
	/**
	 * Pending purchases with the phase each resumes at: 0 or 2 verify with the server, 3 or 5
	 * consume on the device, 4 report the consume to the server.
	 */
	private UJPurchaseQueue _purchaseContainer = new UJPurchaseQueue();
	/**
	 * Persisted record of verified purchases, keyed by Google order id, holding the Play consume
	 * result code that picks phase 3 or 4 when addPurchaseQueue resumes them.
	 */
	private BillingConsumeBackup _sysConsumeBackup = new BillingConsumeBackup();
	/**
	 * Counts failures across purchases in a row; reset to 0 by a successful verify or when the
	 * limit is reached.
	 */
	private int _verifyFailCount = 0;
	/**
	 * Orders the server confirmed in OnConsumeOrder since checkRequestGoldEvent last reported and
	 * cleared the count.
	 */
	private int _successOrderCount = 0;

	/**
	 * True while Play's purchase screen is open; launchBillingFlow refuses to open another while
	 * it is set.
	 */
	private boolean _isBillingFlowLaunched = false;
	/**
	 * Wall-clock milliseconds of the last accepted launch attempt, used for the 1000 ms cool-down
	 * in requestPurchase.
	 */
	private double _lastLaunchTime = 0;

	/**
	 * Non-empty only between a good server order reply and the end of that foreground purchase; it
	 * decides whether purchase state messages are sent.
	 */
	private String _curProductId = "";
	private String _curDesignId = "";

	/**
	 * At most one deferred action, run once after SKU details load; a newer restartBillingInit
	 * call replaces an older one.
	 */
	private Runnable _doWhenReconnectSuccessRequest = null;

	/**
	 * Carries OK purchase updates from the Play listener to the observer registered in Init, which
	 * feeds addPurchaseQueue.
	 */
	private SingleLiveEvent<List<Purchase>> purchaseUpdateForegroundEvent = new SingleLiveEvent<>();

	/**
	 * Character identity sent with every order, verify and consume command; overwritten by each
	 * Init call.
	 */
	private String _characterID;
	private String _characterName;
	private String __characterServerID;


	public static UJGoogleBillingManager getInstance() {
		return _instance;
	}


	/**
	 * Restores consume records saved by an earlier dispose so addPurchaseQueue can resume those
	 * purchases.
	 */
	private UJGoogleBillingManager() {
		_sysConsumeBackup.loadBillingConsumeBackup();
	}


	/**
	 * Saves the consume backup before dropping SKU details; the Play connection is ended only when
	 * the client exists and reports ready.
	 */
	public void dispose() {
		UjLog.LogDebug("UJGoogleBillingManager dispose...");
		_sysConsumeBackup.saveBillingConsumeBackup();
		_skusWithSkuDetails.clear();

		if (_ujGoogleBillingClient != null)
			if (_ujGoogleBillingClient.isReady())
				_ujGoogleBillingClient.endServiceConnection();
	}


	/**
	 * Works only after OnAllProductIDResponse has built the client; before that it just warns.
	 */
	public void enableBillingDebug(boolean enable) {
		if (_ujGoogleBillingClient == null) {
			UjLog.LogWarn("billing have not init..");
			return;
		}

		UjLog.LogDebug("set billing debug msg : " + String.valueOf(enable));
		_ujGoogleBillingClient.enableDebugLogging(enable, "MARS");
	}


	public boolean IsBillingDebugEnabled() {
		if (_ujGoogleBillingClient == null) {
			UjLog.LogWarn("billing have not init..");
			return false;
		}

		return _ujGoogleBillingClient.getDebugLoggingStatus();
	}


	/**
	 * Copies into the existing list, so the no-argument queryInventoryInApp uses the new ids on
	 * its next call.
	 */
	private void set_skuIDList(List<String> skuIDList) {
		UjLog.LogDebug("set_skuIDList, " + skuIDList.size());
		_skuIDList.clear();
		_skuIDList.addAll(skuIDList);
	}


	private void set_subSkuIDList(List<String> subSkuIDList) {
		UjLog.LogDebug("set_subSkuIDList, " + subSkuIDList.size());
		_subSkuIDList.clear();
		_subSkuIDList.addAll(subSkuIDList);
	}


	/**
	 * Returns null for any SKU the last details reply did not include, which callers treat as a
	 * missing product.
	 */
	public SkuDetails getItemInfo(String skuID) {
		if (_skusWithSkuDetails.containsKey(skuID))
			return _skusWithSkuDetails.get(skuID);
		else
			return null;
	}


	public boolean isBusy() {
		boolean result = false;
		if (_curPurchaseInfo != null)
			result = true;
		return result;
	}


	/**
	 * Example: status bits 1, 2 and 4 without 16 count as ready; the same bits while a purchase
	 * holds 16 do not, so new requests are deferred.
	 */
	public boolean isReady() {
		return (_curBillingStatus.containsStatus(1)
				&& _curBillingStatus.containsStatus(2)
				&& _curBillingStatus.containsStatus(4)
				&& !_curBillingStatus.containsStatus(16));
	}


	/**
	 * Returns the live status object rather than a copy, so callers see later bit changes.
	 */
	public UJGoogleBillingStatus GetBillingStatus() {
		return _curBillingStatus;
	}


	public String GetCharacterServerID() {
		return __characterServerID;
	}


	public String GetCharacterID() {
		return _characterID;
	}


	public String GetCharacterName() {
		return _characterName;
	}


	/**
	 * Stores the character identity on every call, but takes the key and registers the purchase
	 * observer only while the status is still 0. Returns 41009 when the product list command
	 * cannot be sent, as TransmitCmd gives -1, and 0 otherwise.
	 */
	public int Init(String key, String characterServerID, String characterID, String characterName, int billingCountry) {
		UjLog.LogDebug("set character datas...");
		__characterServerID = characterServerID;
		_characterID = characterID;
		_characterName = characterName;

		if (_curBillingStatus.getCurBillingStatus() == 0) {
			UjLog.LogDebug("start init google IAB");
			_googleRSAKey = key;

			// Observe purchase updates on the UI thread
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The check stops repeated Init calls from adding a second observer, which
					// would call addPurchaseQueue twice for each update.
					if (!purchaseUpdateForegroundEvent.hasObservers()) {
						purchaseUpdateForegroundEvent.observe(ProcessLifecycleOwner.get(), new Observer<List<Purchase>>() {
							@Override
							public void onChanged(@Nullable List<Purchase> purchases) {
								addPurchaseQueue(purchases);
							}
						});
					}
				}
			});
		}

		// Requests the product list again when the country changes or no list has arrived yet; for
		// example, Init with country 5 after an earlier 3 sends command 70 with "5".
		if (_flagBillingCounty != billingCountry || !_curBillingStatus.containsStatus(1)) {
			UjLog.LogDebug("reset billing country filter: " + billingCountry);
			_flagBillingCounty = billingCountry;
			int result = doRequestSKUList(_googleRSAKey, String.valueOf(_flagBillingCounty));
			if (result == -1) {
				UjLog.LogWarn("player not login yet..");
				return 41009;
			}
		}

		return 0;
	}


	/**
	 * Runs the action now if billing is ready; otherwise parks it in
	 * _doWhenReconnectSuccessRequest and restarts the first missing step, reconnecting when bit 2
	 * is absent or re-querying SKUs when bit 4 is absent. The parked action runs from
	 * onSkuDetailsResponse; with bit 1 absent it is only parked.
	 */
	private void restartBillingInit(Runnable runnable)
	{
		if (isReady())
		{
			runnable.run();
		}
		else
		{
			UjLog.LogWarn("Billing is not ready, status:" + String.valueOf(_curBillingStatus.getCurBillingStatus()));
			_doWhenReconnectSuccessRequest = runnable;

			if (_curBillingStatus.containsStatus(1))
			{
				if (!_curBillingStatus.containsStatus(2))
				{
					UjLog.LogWarn("reconnect billing service");
					_ujGoogleBillingClient.startServiceConnection();
				}
				else if (!_curBillingStatus.containsStatus(4))
				{
					UjLog.LogWarn("query inventory");
					queryInventoryInApp();
				}
			}
		}
	}


	public void queryInventoryInApp() {
		queryInventoryInApp(_skuIDList);
	}


	/**
	 * Any exception, including the NullPointerException from a client not yet built, is logged
	 * instead of thrown; the reply is handled in onSkuDetailsResponse.
	 */
	public void queryInventoryInApp(List<String> skuIDList) {
		try {
			UjLog.LogDebug("QueryInventoryInApp");
			_ujGoogleBillingClient.queryInventoryInApp(skuIDList);
		} catch (Exception e) {
			UjLog.LogWarn(e.getMessage());
		}
	}


	/**
	 * Owned purchases come back through onQueryPurchaseResponse, which passes them to
	 * addPurchaseQueue.
	 */
	public void queryPurchases() {
		try {
			_ujGoogleBillingClient.queryPurchasesAsync();
		} catch (Exception e) {
			UjLog.LogWarn(e.getMessage());
		}
	}


	/**
	 * onPurchaseHistoryResponse only logs the records it receives.
	 */
	public void queryPurchaseHistory() {
		try {
			_ujGoogleBillingClient.queryPurchaseHistoryAsync();
		} catch (Exception e) {
			UjLog.LogWarn(e.getMessage());
		}
	}


	/**
	 * Returns 67026 for partial character data and 67039 before the product list has arrived;
	 * otherwise 0, even when the launch is deferred until billing is ready again. The runnable
	 * only asks the server for an order, and the Play screen opens later from OnRequestUJOrder.
	 */
	public int requestPurchase(final String designID, final String extraInformation) {
		final Runnable launchBillingFlow = new Runnable()
		{
			@Override
			public void run() {
				double nowTime = (double)System.currentTimeMillis();
				// Example: a second launch 400 ms after the first is refused with 41010 and leaves
				// _lastLaunchTime unchanged, so a third attempt 1100 ms after the first passes.
				if (nowTime - _lastLaunchTime < 1000) { // cool down between launches
					UjLog.LogWarn("Billing flow is Busy");
					UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), String.valueOf(41010)));
					MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(41010)});
					return;
				}

				_lastLaunchTime = nowTime;

				// A -1 return means the order command was not sent, reported to the player and
				// game as 67005.
				if (doCreateUJOrder(designID, __characterServerID, _characterID, _characterName, extraInformation, _flagBillingCounty) == -1)
				{
					UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), String.valueOf(67005)));
					MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(67005)});
				}

				// Cleared so the later launchBillingFlow call from OnRequestUJOrder is not refused
				// as busy.
				_isBillingFlowLaunched = false;
			}
		};

		if (isReady())
		{
			if (!checkCharacterData(__characterServerID, _characterID, _characterName))
			{
				return 67026;
			}
			else
			{
				launchBillingFlow.run();
			}
		}
		else
		{
			if (!_curBillingStatus.containsStatus(1))
			{
				UjLog.LogWarn("Billing nor init yet, status: " + _curBillingStatus.getCurBillingStatus());
				return 67039;
			}
			else
			{
				restartBillingInit(launchBillingFlow);
			}
		}

		return 0;
	}


	/**
	 * Sends command 12 with the character identity and returns TransmitCmd's result, after the
	 * same bit 1 and character checks requestPurchase makes.
	 */
	public int doRequestUJOrderList() {
		if (!_curBillingStatus.containsStatus(1))
		{
			UjLog.LogWarn("Billing nor init yet, status: " + _curBillingStatus.getCurBillingStatus());
			return 67039;
		}
		else
		{
			if (!checkCharacterData(__characterServerID, _characterID, _characterName)) {
				return 67026;
			}

			UjLog.LogDebug("doRequestUJOrderList");
			return NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
					12,
					new String[]{__characterServerID, _characterID, _characterName});
		}
	}


	/**
	 * Queues server-supplied purchases at phase 5, so handlePurchase consumes them on the device
	 * without a verify step, and starts handling the first one popped from the queue.
	 */
	public void doConsumePurchase(List<Purchase> purchaseList) {
		int purchaseCount = purchaseList.size();
		if (purchaseCount <= 0) {
			return;
		}

		for (int index = 0; index < purchaseCount; index++) {
			_purchaseContainer.addPurchase(purchaseList.get(index), 5);
		}

		Purchase purchase = _purchaseContainer.popPurchase();
		handlePurchase(purchase);
	}


	/**
	 * On success stores both SKU lists, sets bit 1 and builds the Play client once with
	 * _billingListener for its callbacks. 67022 sets the status to -1 and reports a key mismatch;
	 * other failures change nothing.
	 */
	public void OnAllProductIDResponse(int resultCode, List<String> skuIDList, List<String> subSkuIDList) {
		UjLog.LogDebug("OnAllProductIDResponse: " + resultCode);
		if (resultCode != 0) {
			if (resultCode == 67022) {
				_curBillingStatus.setCurBillingStatus(-1);
				SendMessageToMarsAgent(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, new String[] {"0"});
			}
			return;
		}

		set_skuIDList(skuIDList);
		set_subSkuIDList(subSkuIDList);
		_curBillingStatus.addBillingStatus(1);

		if (_ujGoogleBillingClient == null)
		{
			_ujGoogleBillingClient = new UJGoogleBillingClient(_googleRSAKey, _billingListener);
		}
	}


	/**
	 * On success remembers the product and design ids, which mark a foreground purchase, sends
	 * state 0 and opens Play's flow for the product; on failure shows a toast and sends a fail
	 * message through abortBillingFlow.
	 */
	public void OnRequestUJOrder(int resultCode, String orderID, String designID, String productID, String profileID, String accountID) {
		UjLog.LogDebug("request: " + resultCode + ", " + orderID + ", " + productID);

		if (resultCode != 0) {
			if (resultCode == 67005) {
				UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = " + resultCode + ")");
			}

			UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + resultCode);
			abortBillingFlow(resultCode);
			return;
		}

		_curProductId = productID;
		_curDesignId = designID;

		nofityPurchaseState(designID, 0);
		launchBillingFlow(productID, BillingClient.SkuType.INAPP, orderID, profileID, accountID);
	}


	/**
	 * Server verify reply for _curPurchaseInfo. 67018, 67036 and 67038 re-queue it at phase 5, so
	 * it is consumed on the device with no server report; other failures re-queue it at phase 2
	 * for another verify; success starts the consume.
	 */
	public void OnBillingClientVerify(int resultCode, String orderID, String gwo, int verifyCount) {
		UjLog.LogDebug("OnVerifyUJOrder : " + resultCode);
		Purchase currentPurchase = _curPurchaseInfo;

		if (resultCode == 67018 ||
				resultCode == 67036 ||
				resultCode == 67038)
		{
			processNextPurchase(resultCode, orderID, currentPurchase, 5);
		}
		else if (resultCode != 0)
		{
			UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail") + resultCode);
			SendMessageToMarsAgent(GooglePlatform.GOOGLE_PLATFORM_VERIFY_FAIL_MSG, new String[]{"" + resultCode});
			processNextPurchase(resultCode, orderID, currentPurchase, 2);
		}
		else
		{
			if (!_curProductId.equals("")) {
				nofityPurchaseState(_curDesignId, 2);
			}

			_verifyFailCount = 0;
			UjLog.LogDebug("Consume: " + currentPurchase.getPurchaseToken());
			// Saving before the consume lets a later pass resume at phase 3 if no consume result
			// arrives; -1 is neither 0 nor ITEM_NOT_OWNED, so it selects phase 3.
			_sysConsumeBackup.updateBillingConsumeBackup(orderID, currentPurchase, String.valueOf(-1));
			// A false return, from missing details or an already acknowledged subscription, maps
			// to 41005, which re-queues the purchase at phase 3 and ends the pass.
			if (!consumePurchase(currentPurchase, orderID))
				processNextPurchase(41005, orderID, currentPurchase, 3);
		}
	}


	/**
	 * Server reply to the consume report. Codes 0, 67014, 67018 and 67036 drop the backup entry so
	 * the order is not resumed again; a foreground purchase then gets state 60 and a finished
	 * message carrying "1" only for code 0.
	 */
	public void OnConsumeOrder(int resultCode, String orderID, String playerID, int orderCount) {
		UjLog.LogInfo("OnConsumeOrder : " + resultCode + ", count: " + orderCount);
		Purchase currentPurchase = _curPurchaseInfo;

		if (resultCode == 0) {
			UjLog.LogDebug("remove finished record: " + playerID);
		}

		if (resultCode == 0 || resultCode == 67014 ||
				resultCode == 67018 || resultCode == 67036) {
			if (currentPurchase != null)
				_sysConsumeBackup.removeBillingConsumeBackup(currentPurchase.getOrderId());
		}

		if (!_curProductId.equals(""))
		{
			nofityPurchaseState(_curDesignId, 60);

			SendMessageToMarsAgent(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[] {(resultCode == 0 ? "1" : "0")});

			_curProductId = "";
			_curDesignId = "";
		}

		// Example: earlier replies with counts 1 and 2 leave 3 to report when
		// checkRequestGoldEvent next runs.
		_successOrderCount += orderCount;
		// Phase 4 here makes 67018 and 67036 count as finished, while other failures such as 67014
		// re-queue the report.
		processNextPurchase(resultCode, orderID, currentPurchase, 4);
	}


	/**
	 * Receives the Play client callbacks and turns them into status bits, game messages and steps
	 * of the purchase pipeline.
	 */
	private UJGoogleBillingClient.UJGoogleBillingClientListener _billingListener = new UJGoogleBillingClient.UJGoogleBillingClientListener() {

		@Override
		public void onBillingClientSetupFinished(BillingResult billingResult) {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				UjLog.LogInfo("init done");
				// Sets bit 2; SKU details are queried here only when bit 4 is missing and none are
				// held, so a reconnect that kept them does not repeat the query.
				_curBillingStatus.addBillingStatus(2);
				_isInit = true;

				SendMessageToMarsAgent(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1"});

				if (!_curBillingStatus.containsStatus(4))
				{
					if (_skusWithSkuDetails.size() == 0)
					{
						UjLog.LogInfo("Google query inventory");
						queryInventoryInApp();
					}
				}
			} else {
				UjLog.LogWarn("Billing service connect failed:" + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());

				SendMessageToMarsAgent(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0", String.valueOf(billingResult.getResponseCode())});
			}
		}

		@Override
		public void onBillingServiceDisconnected() {
			UjLog.LogWarn("BillingService disconnected...");
			_isInit = false;
			UjTools.SafeToast(UjTools.GetStringResource("BillingServiceDisconnected"));

			// Only bit 2 is cleared, so isReady turns false while SKU details and bit 4 remain,
			// and restartBillingInit reconnects instead of re-querying.
			_curBillingStatus.removeBillingStatus(2);
		}

		@Override
		public void onExecuteRequestFailed(BillingResult billingResult, int requestType) {
			UjLog.LogWarn("BillingService executeRequest Failed..." + billingResult.getResponseCode());
			switch (billingResult.getResponseCode())
			{
				case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
					UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
					SendMessageToMarsAgent(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[] {"0"});
					break;

				case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
					UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
					SendMessageToMarsAgent(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG, new String[] {"0"});
					break;

				default:
					UjTools.SafeToast(String.format("%S[%S]", UjTools.GetStringResource("InitializeIAP"), String.valueOf(billingResult.getResponseCode())));
					break;
			}

			// For requestType 3 the foreground flow is aborted and the current purchase goes back
			// to the queue at its last phase, counted as a failure.
			if (requestType == 3)
			{
				abortBillingFlow(billingResult.getResponseCode());

				Purchase currentPurchase = _curPurchaseInfo;
				if (currentPurchase != null) {
					int lastProcessPhase = _purchaseContainer.getLastProcessPhase(currentPurchase.getPurchaseToken());

					processNextPurchase(billingResult.getResponseCode(), "", currentPurchase, lastProcessPhase);
				}
			}
		}

		@Override
		public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
			if (billingResult == null) {
				UjLog.LogErr("onSkuDetailsResponse: null BillingResult");
				return;
			}

			// Stays empty unless details arrive, so the inventory message below always carries the
			// response code and a JSON array, possibly [].
			JSONArray skusJsonArray = new JSONArray();
			int responseCode = billingResult.getResponseCode();
			String debugMessage = billingResult.getDebugMessage();
			switch (responseCode)
			{
				case BillingClient.BillingResponseCode.OK:
					if (skuDetailsList == null) {
						UjLog.LogDebug("onSkuDetailsResponse: null SkuDetails list");
					} else {
						UjLog.LogDebug("Update skuDetail list , count : " + skuDetailsList.size());

						// Built separately and swapped in after the loop, so the old map survives
						// a null list or a failed response.
						HashMap<String, SkuDetails> newSkuDetails = new HashMap<String, SkuDetails>();
						for (SkuDetails skuDetais : skuDetailsList) {
							newSkuDetails.put(skuDetais.getSku(), skuDetais);
							skusJsonArray.put(skuDetais.getOriginalJson());
						}
						_skusWithSkuDetails.clear();
						_skusWithSkuDetails.putAll(newSkuDetails);

						_curBillingStatus.addBillingStatus(4);

						// A parked action from restartBillingInit replaces the purchase query; it
						// runs once and is then cleared.
						if (_doWhenReconnectSuccessRequest != null)
						{
							_doWhenReconnectSuccessRequest.run();
							_doWhenReconnectSuccessRequest = null;
						}
						else
						{
							// Without a parked action, loading SKUs is followed by a scan of owned
							// purchases, which resumes unfinished ones through addPurchaseQueue.
							queryPurchases();
						}
					}
					break;
				default:
					UjLog.LogWarn("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
					break;
			}

			SendMessageToMarsAgent(GooglePlatform.GOOGLE_PLATFORM_QUERY_INVENTORY_MSG, new String[]{String.valueOf(billingResult.getResponseCode()), skusJsonArray.toString()});
		}

		@Override
		public void onLaunchFlowFinished(BillingResult billingResult, SkuDetails skuDetails) {
			if (billingResult == null) {
				UjLog.LogErr("onLaunchFlowFinished: failed...");
				_isBillingFlowLaunched = false;
				abortBillingFlow(-1);
				return;
			}

			UjLog.LogDebug("launch flow : " + billingResult.getResponseCode());
			// Only an OK launch keeps the flag set; cancel, abort or a failed launch clear it.
			_isBillingFlowLaunched = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
		}

		@Override
		public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

			if (billingResult == null) {
				UjLog.LogErr("onPurchasesUpdated: null BillingResult");
				return;
			}
			UjLog.LogDebug("onPurchasesUpdated : " + billingResult.getResponseCode());

			int responseCode = billingResult.getResponseCode();
			String debugMessage = billingResult.getDebugMessage();
			switch (responseCode) {
				case BillingClient.BillingResponseCode.OK:
					// The observer registered in Init passes these to addPurchaseQueue; state 1 is
					// sent only for a foreground purchase.
					purchaseUpdateForegroundEvent.setValue(purchases);
					if (!"".equals(_curDesignId))
					{
						nofityPurchaseState(_curDesignId, 1);
					}
					break;

				// Cancel clears the foreground ids and sends a cancel message instead of a fail
				// message; queued purchases are untouched.
				case BillingClient.BillingResponseCode.USER_CANCELED:
					_isBillingFlowLaunched = false;
					_curProductId = "";
					_curDesignId = "";
					SendMessageToMarsAgent(GooglePlatform.GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, new String[]{"" + billingResult.getResponseCode()});
					break;

				default:
					UjLog.LogErr("onPurchasesUpdated: " + responseCode + " " + debugMessage);
					abortBillingFlow(billingResult.getResponseCode());
					break;
			}
		}

		@Override
		public void onQueryPurchaseResponse(BillingResult billingResult, List<Purchase> purchases) {
			int responseCode = billingResult.getResponseCode();
			String debugMessage = billingResult.getDebugMessage();
			switch (responseCode) {
				case BillingClient.BillingResponseCode.OK:
					UjLog.LogDebug("onnQueryPurchaseResponse : " + responseCode + ", " + purchases.size());
					addPurchaseQueue(purchases);
					break;
				default:
					UjLog.LogErr("onnQueryPurchaseResponse: " + responseCode + ", " + debugMessage);
					break;
			}
		}

		@Override
		public void onQuerySubscriptionsPurchaseResponse(BillingResult billingResult, List<Purchase> purchases) {
			int responseCode = billingResult.getResponseCode();
			String debugMessage = billingResult.getDebugMessage();
			switch (responseCode) {
				case BillingClient.BillingResponseCode.OK:
					UjLog.LogDebug("onQuerySubscriptionsPurchaseResponse : " + responseCode + ", " + purchases.size());
					addPurchaseQueue(purchases);
					break;
				default:
					UjLog.LogErr("onQuerySubscriptionsPurchaseResponse: " + responseCode + ", " + debugMessage);
					break;
			}
		}

		// Shared by consume and acknowledge replies. Phase 5 purchases end here: the backup entry
		// is removed, OK or ITEM_NOT_OWNED counts as done, and other codes re-queue at phase 5.
		// Any other phase stores the Play code in the backup and reports it to the server with
		// command 51, whose reply is handled by OnConsumeOrder.
		@Override
		public void onConsumeFinished(BillingResult billingResult, String purchaseToken) {
			Purchase currentPurchase = _curPurchaseInfo;
			if (currentPurchase == null) {
				UjLog.LogWarn(" Missing billing purchase...");
				return;
			}

			int lastProcessPhase = _purchaseContainer.getLastProcessPhase(currentPurchase.getPurchaseToken());
			// Recording the Play code first makes a resumed entry choose phase 4 for 0 or
			// ITEM_NOT_OWNED and phase 3 otherwise.
			_sysConsumeBackup.updateBillingConsumeBackup("", currentPurchase, String.valueOf(billingResult.getResponseCode()));
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				UjLog.LogWarn("Consume item Failed. status: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
			}

			if (lastProcessPhase == 5) {
				_sysConsumeBackup.removeBillingConsumeBackup(currentPurchase.getOrderId());

				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
					processNextPurchase(0, "", currentPurchase, 0);
				else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
					processNextPurchase(0, "", currentPurchase, 0);
				else
					processNextPurchase(billingResult.getResponseCode(), "", currentPurchase, lastProcessPhase);
			}
			else
			{
				String orderID = purchaseToken;

				UjLog.LogDebug("Consume success with : " + orderID);
				UjLog.LogInfo("Notify Consume  : " + "");
				// A -1 return means the report was not sent; the purchase is then re-queued at
				// phase 4 as a 67014 failure.
				if (doBillingClientConsume("", currentPurchase, billingResult.getResponseCode()) == -1)
				{
					abortBillingFlow(67014);
					processNextPurchase(67014, "", currentPurchase, 4);
				}
			}


		}

		@Override
		public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistory) {
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				return;
			}
			UjLog.LogDebug("onPurchaseHistoryResponse : " + billingResult.getResponseCode());

			if (purchaseHistory != null) {
				for (PurchaseHistoryRecord purchase : purchaseHistory) {
					UjLog.LogDebug(purchase.toString());
				}
			}
		}

		@Override
		public void onAcknowledgePurchaseResponse(BillingResult billingResult, String acknowledgeCode) {
			// Acknowledging a subscription follows the same path as a consume, so the phase
			// handling above applies to it.
			onConsumeFinished(billingResult, acknowledgeCode);
		}

	};


	/**
	 * Missing SKU details abort with 67003; while a flow is already open the request is only
	 * logged.
	 */
	private void launchBillingFlow(String skuID, String billingType, String orderID, String profileID, String accountID) {
		SkuDetails skus = getItemInfo(skuID);
		if (skus == null) {
			UjTools.SafeToast(UjTools.GetStringResource("MissIAPProductInfo"));
			abortBillingFlow(67003);
		} else if (_isBillingFlowLaunched) {
			UjLog.LogWarn("Billing flow is busy.");
		} else {
			UjLog.LogDebug(String.format("launchBillingFlow : sku:%s, orderId: %s, ProfileId:%s, AccountId:%s", skuID, orderID, profileID, accountID));
			_ujGoogleBillingClient.launchBillingFlow(skus, billingType, profileID, accountID);
		}
	}


	/**
	 * Returns true when all three values are set or all are empty, false for a mix; for example
	 * ("s1", "", "name") gives false.
	 */
	private boolean checkCharacterData(String servreID, String characterID, String characterName) {
		boolean result = false;
		if (!servreID.equals("") || !characterID.equals("") || !characterName.equals("")) {
			if (servreID.equals("") || characterID.equals("") || characterName.equals("")) {
				UjLog.LogWarn("miss some character info");
				result = false;
			} else {
				result = true;
			}
		} else {
			result = true;
		}

		return result;
	}


	/**
	 * Sends the RSA key and country as command 70; Init treats a -1 return as not logged in.
	 */
	private int doRequestSKUList(String RSAKey, String billingCountry) {
		return NetMgr.Instance().TransmitCmd(
				NetworkDefine.AgentID.MarsAgent,
				70,
				new String[]{RSAKey, billingCountry});
	}


	private int doCreateUJOrder(String designID, String servreID, String characterID, String characterName, String extraInformation, int billingCountryID) {
		return NetMgr.Instance().TransmitCmd(
				NetworkDefine.AgentID.MarsAgent,
				53,
				new String[]{designID, servreID, characterID, characterName, extraInformation, String.valueOf(billingCountryID)});
	}


	/**
	 * Sends Play's signature and original JSON with the server order id and character ids as
	 * command 50 for verification.
	 */
	private int doBillingClientVerify(String orderID, Purchase purchase) {
		return NetMgr.Instance().TransmitCmd(
				NetworkDefine.AgentID.MarsAgent,
				50,
				new String[]{purchase.getSignature(), purchase.getOriginalJson(), orderID, __characterServerID, _characterID});
	}


	/**
	 * Returns -1 without sending for a null purchase, the value callers already treat as a failed
	 * send.
	 */
	private int doBillingClientConsume(String orderID, Purchase purchase, int consumeReturnCode) {
		if (purchase == null)
			return -1;

		return NetMgr.Instance().TransmitCmd(
				NetworkDefine.AgentID.MarsAgent,
				51,
				new String[]{purchase.getOriginalJson(), orderID, String.valueOf(consumeReturnCode), __characterServerID, _characterID, purchase.getSignature()});
	}


	/**
	 * Reports the gathered count only when positive and always resets it, so each confirmed order
	 * is reported at most once.
	 */
	private void checkRequestGoldEvent()
	{
		if (_successOrderCount > 0)
		{
			SendMessageToMarsAgent(GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, new String[]{String.valueOf(_successOrderCount)});
		}

		_successOrderCount = 0;
	}


	private void nofityPurchaseState(String designID, int state) {
		SendMessageToMarsAgent(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG, new String[]{designID, String.valueOf(state)});
	}


	/**
	 * Queues at phase 2 only PURCHASED entries that have an order id and a signature and whose
	 * first SKU does not end in .rew; pending ones just dismiss progress and show a toast. Every
	 * backup entry is then re-added, and a pass starts unless a purchase is already being handled.
	 */
	private void addPurchaseQueue(List<Purchase> purchases) {
		if (purchases == null) {
			return;
		} else {
			for (Purchase purchase : purchases) {
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					if (purchase.getOrderId().equals("")) {
						UjLog.LogWarn("Get promotion purchase,: " + purchase.getOrderId());
						continue;
					}

					// Reward SKUs are handed over to the reward manager
					if (purchase.getSkus().get(0).endsWith(".rew")) {
						UJGPPRewardManager.Instance().AddPurchaseToUnknownList(purchase);
						continue;
					}

					if (purchase.getSignature().equals("")) {
						UjLog.LogWarn("Get outside purchase,: " + purchase.getOrderId());
						continue;
					}

					_purchaseContainer.addPurchase(purchase, 2);
				}
				else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
				{
					UjLog.LogDebug("Got a pending purchase, pass it: " + purchase.getOrderId());
					WaitProgress.Instance().DismissProgress();
					UjTools.SafeToast(UjTools.GetStringResource("GotPendingPurchase"));
				}
			}
		}


		try {
			Map<String, Map<String, String>> unprocessPurchaseMap = _sysConsumeBackup.getAllBillingConsumeBackup();

			for (String unprocessOrderId : unprocessPurchaseMap.keySet()) {
				Map<String, String> unprocessPurchase = unprocessPurchaseMap.get(unprocessOrderId);

				Purchase purchase = new Purchase(unprocessPurchase.get("OriginalJson"),
						unprocessPurchase.get("Signature"));
				UjLog.LogDebug("add unfinished consume data: " + purchase.toString());

				// Example: a stored code of -1, set after verify, goes to phase 3 to consume
				// again; 0 or ITEM_NOT_OWNED goes to phase 4 to report the consume.
				if (!unprocessPurchase.get("consumeResultCode").equals(String.valueOf(0)) &&
					!unprocessPurchase.get("consumeResultCode").equals(String.valueOf(BillingClient.BillingResponseCode.ITEM_NOT_OWNED))) {
					_purchaseContainer.addPurchase(purchase, 3);
				} else {
					_purchaseContainer.addPurchase(purchase, 4);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		UjLog.LogDebug("onPurchaseQueue, wait process count: " + _purchaseContainer.getPurchaseCount());

		if (isBusy())
			return;

		// A zero result with a null purchase skips the failure branch and just pops the next
		// queued purchase.
		processNextPurchase(0, "", null, 2);
	}


	/**
	 * On a failure re-queues the purchase at lastProcessPhase unless the code finishes that phase,
	 * counts the failure, and after the limit or a 41005 to 41008 code drops the current purchase,
	 * clears bit 16, logs the error and stops. Otherwise handles the next queued purchase, or ends
	 * the pass when the queue is empty.
	 */
	private void processNextPurchase(int resultCode, String orderID, Purchase purchase, int lastProcessPhase)
	{
		if (resultCode != 0 && purchase != null)
		{
			boolean isPhaseCompleted = false;
			boolean isForceQuit = false;

			switch (resultCode)
			{
				case 67018:
				case 67036:
				case 67038:
					// These codes finish only the phase 4 report; at other phases the purchase
					// stays queued for retry.
					if (lastProcessPhase == 4)
					{
						isPhaseCompleted = true;
					}
					break;

				case 67012:
					UjLog.LogWarn("playerId not match, passing : " + orderID);
					isPhaseCompleted = true;
					break;

				case 41005:
				case 41006:
				case 41007:
				case 41008:
					isForceQuit = true;
					break;
			}

			if (!isPhaseCompleted)
			{
				// A force-quit purchase is still re-queued here, so the next pass tries it again.
				_purchaseContainer.addPurchase(purchase, lastProcessPhase);
			}

			_verifyFailCount++;
			// Example: a first failure sets the count to 1 and continues with the next purchase; a
			// second one in a row, on any purchase, reaches 2 and ends the pass.
			if (_verifyFailCount >= MAX_VERIFY_FAIL_COUNT || isForceQuit)
			{
				UjLog.LogWarn("Too many failed verifications,  stopping verify phase...");
				_verifyFailCount = 0;

				_curPurchaseInfo = null;
				_curBillingStatus.removeBillingStatus(16);

				sendErrorLogToServer(orderID, purchase.getOrderId(), purchase.getSkus().get(0), String.format("phase = %s, forceQuit = %s", lastProcessPhase, String.valueOf(isForceQuit)));
				checkRequestGoldEvent();
				return;
			}
		}

		// prepare for next Purchase
		Purchase nextPurchase = _purchaseContainer.popPurchase();

		if (nextPurchase != null) {
			// When containNotifyServerOrder is false the count gathered so far is sent before
			// continuing; otherwise it waits for a later call.
			if (!_purchaseContainer.containNotifyServerOrder())
			{
				checkRequestGoldEvent();
			}

			UjLog.LogDebug("process next purchase..");
			handlePurchase(nextPurchase);
		} else {
			UjLog.LogDebug("purchase process finished..");
			checkRequestGoldEvent();
			_curPurchaseInfo = null;
			_curBillingStatus.removeBillingStatus(16);

			UJGPPRewardManager.Instance().CheckOrderInfo();
		}
	}


	/**
	 * Makes the purchase current, sets bit 16 and acts on its stored phase: verify for 0 and 2,
	 * device consume for 3 and 5, server consume report for 4 using the backed-up Play code. A
	 * sent request returns and waits for its reply; a -1, an unknown phase, a non-PURCHASED state
	 * or a RuntimeException falls through to 41005, which re-queues the purchase and ends the
	 * pass.
	 */
	private void handlePurchase(Purchase purchase) {
		int lastProcessPhase = 0;
		String orderID = "";

		try {
			int response = 0;

			UjLog.LogDebug("Got a verified purchase: " + purchase.getOrderId());
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				_curPurchaseInfo = purchase;
				_curBillingStatus.addBillingStatus(16);
				lastProcessPhase = _purchaseContainer.getLastProcessPhase(purchase.getPurchaseToken());

				UjLog.LogDebug("handlePurchase: " + lastProcessPhase);
				// A non-empty developer payload serves as the server order id; otherwise the id
				// stays empty.
				if (!purchase.getDeveloperPayload().equals("")) {
					UjLog.LogDebug("Got old_ver purchase: " + purchase.getDeveloperPayload());
					orderID = purchase.getDeveloperPayload();
				}

				switch (lastProcessPhase) {
					case 0:
					case 2:
						response = doBillingClientVerify(orderID, purchase);
						break;

					case 3:
					case 5:
						if (!consumePurchase(purchase, orderID))
							response = -1;
						break;

					case 4:
						// Integer.parseInt throws NumberFormatException for a missing or
						// non-numeric stored code, which reaches the 41005 path below.
						response = doBillingClientConsume(orderID, purchase, Integer.parseInt(_sysConsumeBackup.getBillingConsumeStatus(purchase.getOrderId())));
						break;
					default:
						response = -1;
						break;
				}

				if (response != -1) {
					return;
				}

			} else {
				UjLog.LogWarn("this purchase state!= 0, pass..");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			UjLog.LogWarn("http request failed, processNextPurchase...");
			processNextPurchase(41005, orderID, purchase, lastProcessPhase);
			throw e;
		}

		// Every failed path moves on to the next purchase
		UjLog.LogWarn("http request failed, processNextPurchase...");
		processNextPurchase(41005, orderID, purchase, lastProcessPhase);
	}


	/**
	 * Needs SKU details for the first SKU to tell a subscription from a consumable; true means a
	 * request was started, not that it succeeded.
	 */
	private boolean consumePurchase(Purchase purchase, String orderID) {
		SkuDetails skusInfo = getItemInfo(purchase.getSkus().get(0));
		if (skusInfo == null)
		{
			UjLog.LogWarn("item not found: " + purchase.getSkus().get(0));
			return false;
		}

		// Subscriptions are acknowledged rather than consumed. An already acknowledged purchase,
		// or a SKU without details, returns false, which the callers treat as a failure.
		if (skusInfo.getType().equals(BillingClient.SkuType.SUBS))
		{
			if (purchase.isAcknowledged())
				return false;

			_ujGoogleBillingClient.acknowledgePurchase(purchase.getPurchaseToken(), orderID);
		}
		else
		{
			_ujGoogleBillingClient.consumeAsync(purchase.getPurchaseToken(), orderID);
		}

		return true;
	}


	/**
	 * Resets the foreground purchase markers and the launch flag and sends a fail message with the
	 * code; queued purchases are left alone.
	 */
	private void abortBillingFlow(int resultCode) {
		_curProductId = "";
		_curDesignId = "";
		_isBillingFlowLaunched = false;
		SendMessageToMarsAgent(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(resultCode)});
	}


	/**
	 * Every game message also dismisses the wait progress.
	 */
	private void SendMessageToMarsAgent(String whatMsg, String[] args)
	{
		MarsMain.Instance().SendMessage("2", whatMsg, args);
		WaitProgress.Instance().DismissProgress();
	}


	/**
	 * Puts the player id, both order ids, the SKU and the phase text in one error line for the
	 * purchase that was given up.
	 */
	private void sendErrorLogToServer(String orderID, String gwo, String productID, String phase) {
		UjLog.LogErr("[GoogleIAB]playerID=" + LoginMgr.Instance().GetPlayerID() + " uj_orderID=" + orderID + ", google orderID=" + gwo + ", sku=" + productID + ", on phase=" + phase, true);
	}

}
