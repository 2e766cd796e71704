/*
 * Keeps Google Play purchases waiting to be processed, in arrival order, together with the last
 * processing phase recorded for each purchase token. addPurchase matches purchases by token, so a
 * purchase that is already waiting only gets a new phase and keeps its place in the queue.
 * popPurchase takes purchases from the front but leaves their phase in the map, so
 * getLastProcessPhase still answers for popped tokens until clearPurchase empties both
 * collections.
 */
package com.pribevan.mars.googlebilling;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UJPurchaseQueue
{
    public static final int UJPURCHASE_PHASE_NONE = 0;
    public static final int UJPURCHASE_PHASE_CREATE = 1;
    public static final int UJPURCHASE_PHASE_VERIFY_ORDER = 2;
    public static final int UJPURCHASE_PHASE_CONSUME = 3;
    public static final int UJPURCHASE_PHASE_CONSUME_SERVER = 4; // 消耗道具成功向server 发起consume
    public static final int UJPURCHASE_PHASE_CONSUME_ONLY = 5; // 消耗成功僅掉server verify
    public static final int UJPURCHASE_PHASE_FINISH = 6; //完美結束

    public UJPurchaseQueue()
    {
        clearPurchase();
    }

    public void clearPurchase()
    {
        _purchaseProcessFlag.clear();
        _waitProcessPurchaseList.clear();
    }

    /**
     * Duplicates are found by comparing purchase tokens, not Purchase objects. For example, adding
     * token T with CREATE and then with VERIFY_ORDER leaves one queue entry for T, and its phase
     * is 2.
     */
    public void addPurchase(Purchase purchase, int phase)
    {
        for (Purchase item : _waitProcessPurchaseList) {
            if (item.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                UjLog.LogDebug("update new phase: " + phase);
                _purchaseProcessFlag.put(purchase.getPurchaseToken(), phase);
                return;
            }
        }

        _waitProcessPurchaseList.add(purchase);
        _purchaseProcessFlag.put(purchase.getPurchaseToken(), phase);
    }

    /**
     * On an empty queue this returns null, so callers must check for it. The phase of the removed
     * purchase stays in _purchaseProcessFlag.
     */
    public Purchase popPurchase()
    {
        if (_waitProcessPurchaseList.size() <= 0)
        {
            return null;
        }
        else
        {
            Purchase p = _waitProcessPurchaseList.get(0);
            _waitProcessPurchaseList.remove(0);
            return p;
        }
    }

    public int getPurchaseCount()
    {
        return _waitProcessPurchaseList.size();
    }

    /**
     * An unknown token returns 0, which equals UJPURCHASE_PHASE_NONE, so a token never seen cannot
     * be told apart from one recorded with phase NONE.
     */
    public int getLastProcessPhase(String token)
    {
        if(_purchaseProcessFlag.containsKey(token))
        {
            return _purchaseProcessFlag.get(token);
        }
        return 0;
    }

    // True unless a waiting purchase is in the consume-only phase.
    public boolean containNotifyServerOrder(){
        boolean bResult = true;
        for (Purchase purchase : _waitProcessPurchaseList) {
            int phase = getLastProcessPhase(purchase.getPurchaseToken());
            if (phase == UJPurchaseQueue.UJPURCHASE_PHASE_CONSUME_ONLY) {
                bResult = false;
                break;
            }
        }
        return bResult;
    }

    /**
     * The list order is the processing order; the map is keyed by purchase token and can hold
     * tokens that are no longer in the list.
     */
    private List<Purchase> _waitProcessPurchaseList = new ArrayList<>();
    private Map<String, Integer> _purchaseProcessFlag = new HashMap<>();



}
