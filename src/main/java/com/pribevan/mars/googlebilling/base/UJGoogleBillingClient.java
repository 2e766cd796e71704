/*
 * Wraps the Play BillingClient: the constructor builds it with this object as the purchase-update
 * listener and connects, and every asynchronous answer is passed to one
 * UJGoogleBillingClientListener. The query, purchase-flow, consume and acknowledge methods all go
 * through executeServiceRequest. It runs the request at once when mIsServiceConnected is set;
 * otherwise it starts a connection and runs the request from the setup callback. If setup fails or
 * the service disconnects, it calls onExecuteRequestFailed with _connectResult and an
 * EXECUTE_EVENT_ code naming the request. The connection callbacks are what set
 * mIsServiceConnected and _connectResult, which all requests share.
 */
package com.pribevan.mars.googlebilling.base;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pribevan.mars.core.MarsMain;

import java.util.List;
import java.util.Set;

public class UJGoogleBillingClient implements PurchasesUpdatedListener
{
    /**
     * These codes are the eventType given to onExecuteRequestFailed, telling the listener which
     * request could not run. SERVICE_INIT covers the connection started by the constructor or by
     * the public startServiceConnection.
     */
    public static final int EXECUTE_EVENT_SERVICE_INIT = 1;
    public static final int EXECUTE_EVENT_QUERY_INVENTORY = 2;
    public static final int EXECUTE_EVENT_LAUNCH_BILLING_FLOW = 3;
    public static final int EXECUTE_EVENT_QUERY_PURCHASE = 4;
    public static final int EXECUTE_EVENT_QUERY_PURCHASE_HISTORY = 5;
    public static final int EXECUTE_EVENT_CONSUME_ASYNC = 6;
    public static final int EXECUTE_EVENT_ACKNOWLEDGE_ASYNC = 7;

    /**
     * This field is static, so it holds the key passed to the most recently constructed instance,
     * for all instances.
     */
    private static String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    // Is setup done?
    private boolean mIsServiceConnected;
    //Billing client
    private BillingClient mBillingClient;
    /**
     * The outcome of the latest setup attempt. Failure callbacks read it when they run, so they
     * report the most recent setup result.
     */
    private BillingResult _connectResult;

    // Debug/Log
    private boolean mDebugLog = false;
    /**
     * Used by every log helper; logError and logWarn use it even while debug logging is off.
     */
    private String mDebugTag = "MARSBillingClient";
    // Called when requests are finished.
    private UJGoogleBillingClientListener mBillingClientListener = null;


    private Set<String> mTokensToBeConsumed;

    //region initialization

    public UJGoogleBillingClient(String publicKey, @NonNull UJGoogleBillingClientListener listener)
    {
        // Set before anything can fail, so a failure report never carries a null result, even if
        // setup never reached its callback.
        _connectResult = BillingResult.newBuilder().build();
        logDebug("Init Billing client.");
        try
        {
            BASE_64_ENCODED_PUBLIC_KEY = publicKey;
            this.mBillingClientListener = listener;
            // Building needs the Activity held by MarsMain. If building throws, the exception is
            // only logged and mBillingClient stays null; later connection attempts then return
            // false without running either callback.
            mBillingClient = BillingClient.newBuilder(getMainActivity())
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            logDebug("Starting setup.");
            startServiceConnection();
        }
        catch (Exception e)
        {
            logError(e.getMessage());
        }

    }

    /**
     * Used both to build the client and to launch the purchase UI, so MarsMain must have a current
     * activity at those times.
     */
    private Activity getMainActivity(){
        return MarsMain.Instance().GetActivity();
    }

    public void enableDebugLogging(boolean enable, String tag)
    {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    public boolean getDebugLoggingStatus()
    {
        return mDebugLog;
    }

    public boolean isServiceConnected()
    {
        return mIsServiceConnected;
    }

    /**
     * Asks the live client, whereas isServiceConnected returns the flag kept by the connection
     * callbacks; the two can differ briefly around connects and disconnects.
     */
    public boolean isReady()
    {
        return (mBillingClient != null && mBillingClient.isReady());
    }

    /**
     * Calls mBillingClient directly, so it depends on the client having been built.
     * querySubscriptionsPurchasesAsync calls it after the connection is up.
     */
    public boolean isSupportedSubs(){
        BillingResult responseCodeResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return responseCodeResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    //endregion

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Exceptions thrown by the listener are logged here, so they do not escape into the
        // billing library's callback.
        try{
            mBillingClientListener.onPurchasesUpdated(billingResult, purchases);
        }catch (Exception e){
            logError(e.getMessage());
        }
    }


    //region ASync enqueue
    private void executeServiceRequest(Runnable runnable, Runnable onFaileRunable)
    {
        if(mBillingClientListener == null){
            if (onFaileRunable != null) onFaileRunable.run();
            return;
        }

        // When not connected, the request is handed to the connection callback, so it runs
        // asynchronously after setup instead of before this method returns.
        if (mIsServiceConnected)
        {
            runnable.run();
        }
        else
        {
            // Determine if we need to make the service connection
            startServiceConnection(runnable, onFaileRunable);
        }
    }

    /**
     * The failure action reads _connectResult only when it runs, which is after
     * onBillingSetupFinished has stored the new result.
     */
    private void executeServiceRequest(Runnable runnable, int eventType){
        executeServiceRequest(runnable, new Runnable() {
            @Override
            public void run() {
                mBillingClientListener.onExecuteRequestFailed(_connectResult, eventType);
            }
        });
    }

    //endregion

    //region connect/disconnect Service

    public void startServiceConnection()
    {
        // Passes no success action: this only connects, and any failure is reported as
        // SERVICE_INIT.
        startServiceConnection(null, new Runnable() {
            @Override
            public void run() {
                mBillingClientListener.onExecuteRequestFailed(_connectResult, EXECUTE_EVENT_SERVICE_INIT);
            }
        });
    }

    // Starts a connection to the Google Billing service.
    private boolean startServiceConnection(Runnable executeOnSuccess, Runnable executeOnFailed)
    {
        // Returns false without running either runnable, so a deferred request is neither run nor
        // reported as failed.
        if (mBillingClient == null) {
            logWarn("Billing init failed, mBillingClient==null");
            return false;
        }

        // If the client already reports ready, no connection is started and neither runnable runs;
        // the method still returns true.
        if (!mBillingClient.isReady())
        {
            // Cleared before each new attempt so that an old result is not reported for this
            // attempt.
            _connectResult = BillingResult.newBuilder().build();
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    logDebug("Billing Setup finished. Response code: " + responseCode);
                    // Stored before any callback runs, so the failure runnable below reports this
                    // exact result.
                    _connectResult = billingResult;

                    // Is setup successful?
                    if (responseCode == BillingClient.BillingResponseCode.OK)
                    {
                        // The flag is set first, and the listener hears of the finished setup
                        // before the deferred request runs.
                        mIsServiceConnected = true;
                        logInfo("Billing setup successful");

                        mBillingClientListener.onBillingClientSetupFinished(billingResult);

                        if (executeOnSuccess != null)
                        {
                            executeOnSuccess.run();
                        }
                    }
                    else
                    {
                        // The listener gets onBillingClientSetupFinished on failure as well. For
                        // requests, executeOnFailed then reports onExecuteRequestFailed with the
                        // request's event code.
                        mBillingClientListener.onBillingClientSetupFinished(billingResult);
                        // Run failed callback
                        if (executeOnFailed != null)
                        {
                            executeOnFailed.run();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected()
                {
                    // Cleared so that the next executeServiceRequest reconnects instead of calling
                    // the client directly.
                    mIsServiceConnected = false;

                    try
                    {
                        mBillingClientListener.onBillingServiceDisconnected();

                        // The captured failure runnable also runs on a disconnect that comes after
                        // a successful setup. A request that already ran can therefore also be
                        // reported as failed.
                        if (executeOnFailed != null)
                        {
                            executeOnFailed.run();
                        }
                    }
                    catch (Exception e)
                    {
                        logError(e.getMessage());
                    }
                }
            });
        }

        return true;
    }

    /**
     * mIsServiceConnected is not cleared here; only onBillingServiceDisconnected clears it.
     */
    public void endServiceConnection()
    {
        if (mBillingClient != null)
        {
            mBillingClient.endConnection();
        }
    }

    //endregion

    //region Query in-app and subscriptions

    public void queryInventoryInApp(List<String> skuList)
    {
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList);
    }

    public void queryInventorySubs(List<String> skuList)
    {
        querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList);
    }

    /**
     * The SKU list and type are captured by the runnable, so they still apply when the query runs
     * later after a deferred connection.
     */
    private void querySkuDetailsAsync(final @BillingClient.SkuType String itemType, final List<String> skuList)
    {
        logDebug("Query the purchase async");

        executeServiceRequest(new Runnable(){
            public void run() {
                logDebug("Running Query the purchase async");
                SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                skuDetailsParams.setSkusList(skuList).setType(itemType);

                mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                            // Exceptions from the listener are caught so the library callback
                            // finishes normally.
                            try{
                                logDebug("onSkuDetailsResponse, status = " + result.getResponseCode());
                                mBillingClientListener.onSkuDetailsResponse(result, skuDetailsList);
                            }catch (Exception e){
                                logError(e.getMessage());
                            }
                        }
                    });
            }
        }, EXECUTE_EVENT_QUERY_INVENTORY);

    }

    //endregion

    //region Query purchases

    public void queryPurchasesAsync(){
        executeServiceRequest(new Runnable(){
            public void run() {
                // The timer starts when the runnable runs, so the logged elapsed time leaves out
                // connection setup.
                final long time = System.currentTimeMillis();

                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse( @NonNull BillingResult result,  @NonNull List<Purchase> list) {
                        logDebug("Query purchase was successful.");
                        logDebug("Querying in-app result code: " + result.getResponseCode()
                                + " res: " + list.size());
                        logDebug("Querying purchases elapsed time: "
                                + (System.currentTimeMillis() - time) + "ms");

                        // The result goes to the listener whatever its response code, so the
                        // listener must check the code itself.
                        mBillingClientListener.onQueryPurchaseResponse(result, list);
                    }
                });

            }
        }, EXECUTE_EVENT_QUERY_PURCHASE);
    }

    // Query subscription purchases
    public void querySubscriptionsPurchasesAsync(){
        executeServiceRequest(new Runnable(){
            public void run() {
                final long time = System.currentTimeMillis();
                // When subscriptions are unsupported, this is only logged; no listener method is
                // called for this request.
                if (isSupportedSubs()){
                    mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse( @NonNull BillingResult result,  @NonNull List<Purchase> list) {

                            logDebug("Query subscriptions purchase was successful.");
                            logDebug("Querying subscriptions purchases and subscriptions elapsed time: "
                                    + (System.currentTimeMillis() - time) + "ms");
                            logDebug("Querying subscriptions result code: " + result.getResponseCode()
                                    + " res: " + list.size());

                            mBillingClientListener.onQuerySubscriptionsPurchaseResponse(result, list);

                        }
                    });
                }else{
                    logDebug("Skipped subscription purchases query since they are not supported");
                }
            }
        }, EXECUTE_EVENT_QUERY_PURCHASE);
    }

    public void queryPurchaseHistoryAsync()
    {
        executeServiceRequest(new Runnable(){
            public void run() {

                // Only the in-app product type is queried; subscription history is not requested
                // here.
                mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,     new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchasesHistoryList) {
                        try{
                            mBillingClientListener.onPurchaseHistoryResponse(result, purchasesHistoryList);
                        }catch (Exception e){
                            logError(e.getMessage());
                        }

                    }
                });

            }
        }, EXECUTE_EVENT_QUERY_PURCHASE_HISTORY);

    }

    //endregion

    //region Launch purchase UI flow

    // Launch the UI purchase flow.
    public void launchBillingFlow(final SkuDetails skuDetails, final String tokenToBeConsumed, final String hashProfileId, final String hashAccountId)
    {
        executeServiceRequest(new Runnable(){
            public void run() {
                logDebug("Launching in-app purchase flow.");


                // The two id strings are attached to the purchase, and Play returns them on the
                // resulting Purchase objects.
                final BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedProfileId(hashProfileId)
                        .setObfuscatedAccountId(hashAccountId)
                        .build();

                // The call returns as soon as the purchase UI is launched or refused. The purchase
                // itself arrives later through onPurchasesUpdated, so onLaunchFlowFinished reports
                // only the launch.
                final BillingResult result = mBillingClient.launchBillingFlow(getMainActivity(), purchaseParams);
                logDebug("launchBillingFlow: BillingResponse " + result.getResponseCode() + " " + result.getDebugMessage());
                mBillingClientListener.onLaunchFlowFinished(result, skuDetails);
            }
        }, EXECUTE_EVENT_LAUNCH_BILLING_FLOW);
    }

    //endregion

    //region Consume/acknowledge Items

    public void consumeAsync(final String purchaseToken, final String developerPayload){
        logDebug("consumeAsync ");

        // The params are built when the method is called, so the token is fixed before any
        // deferred connection.
        final ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        executeServiceRequest(new Runnable(){
            public void run() {

                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse( BillingResult result,  String purchaseToken) {
                        // Passes on the token returned by the library callback.
                        mBillingClientListener.onConsumeFinished(result, purchaseToken);
                    }
                });
            }

        }, EXECUTE_EVENT_CONSUME_ASYNC);
    }

    /**
     * Acknowledging keeps the item owned by the user, while consumeAsync uses it up so it can be
     * bought again. Which one to call depends on the product.
     */
    public void acknowledgePurchase(final String purchaseToken, final String developerPayload){

        executeServiceRequest(new Runnable(){
            public void run() {
                logDebug("acknowledgePurchase ");
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        // The acknowledge response carries no token, so the token captured from
                        // the call is passed on.
                        mBillingClientListener.onAcknowledgePurchaseResponse(result, purchaseToken);
                    }
                });
            }
        }, EXECUTE_EVENT_ACKNOWLEDGE_ASYNC);
    }

    //endregion

    //region Helper methods

    void logDebug(String msg)
    {
        // Debug and info messages appear only when enabled; error and warn messages are always
        // logged.
        if (mDebugLog)
        {
            Log.d(mDebugTag, msg);
        }
    }

    void logInfo(String msg)
    {
        if (mDebugLog)
        {
            Log.i(mDebugTag, msg);
        }
    }

    void logError(String msg)
    {
        Log.e(mDebugTag, "Billing Client error: " + msg);
    }

    void logWarn(String msg)
    {
        Log.w(mDebugTag, "Billing Client warning: " + msg);
    }

    //endregion

    //region Internal listeners interface

    /**
         * Listener to the updates that happen when purchases list was updated or consumption of the
         * item was finished
         */
        public interface UJGoogleBillingClientListener
        {
            void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
            void onBillingClientSetupFinished(BillingResult result);
            void onBillingServiceDisconnected();
            /**
             * eventType is one of the EXECUTE_EVENT_ constants, and result is _connectResult as it
             * was when the failure ran.
             */
            void onExecuteRequestFailed(BillingResult result, int eventType);
            void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
            void onQueryPurchaseResponse(BillingResult result, List<Purchase> purchases);
            void onQuerySubscriptionsPurchaseResponse(BillingResult result, List<Purchase> purchases);
            void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchasesHistoryList);
            void onLaunchFlowFinished(BillingResult result, SkuDetails skuDetails);
            /**
             * purchaseToken comes from the consume callback; it is used for matching against
             * UJPurchaseQueue entries keyed by token.
             */
            void onConsumeFinished( BillingResult result,  String purchaseToken);
            void onAcknowledgePurchaseResponse(BillingResult result, String purchaseToken);
        }

    //endregion



}
