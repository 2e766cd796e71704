/*
 * Sorts Google Play purchases by their server-side state and claims them for the current character
 * one at a time. Purchases gathered by AddPurchaseToUnknownList are sent to the server by
 * CheckOrderInfo with command 37. UpdateOrderInfo takes the reply: states 60 and 100 go straight
 * to consumption, and the rest become stand-by and are sent to the game with their design IDs.
 * ClaimOrder and ClaimAllOrder move stand-by purchases into the claim queue, and SetOwnerAndVerify
 * sends the head of that queue with command 38. FinishOrder moves the sent order to the consume
 * list and either sends the next order or passes the whole batch to consumption.
 */
package com.pribevan.mars.googlebilling;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UJGPPRewardManager
{
	public static final int BILLING_TRADE_STATE_SUCCESS_ADD_BILLING_LIST_TO_PLAYER = 60;		    //擁有者綁定成功，可進行消耗作業
	public static final int BILLING_TRADE_STATE_BILLING_ACTION_COMPLETED_TRADE = 100;		        //交易已消費，訂單棄置
	
	private List<Purchase> _unknownPurchaseList = new ArrayList<Purchase>();
	private List<Purchase> _consumePurchaseList = new ArrayList<Purchase>();
	private List<Purchase> _standByPurchaseList = new ArrayList<Purchase>();
	private List<Purchase> _claimPurchaseList = new ArrayList<Purchase>();
	/**
	 * The order sent by SetOwnerAndVerify and not yet finished.
	 */
	private Purchase _waitingForClaimOrder = null;
	/**
	 * Task ID that TransmitCmd returned for that order, -1 before the first send; the claim
	 * methods check its network state before sending again.
	 */
	private int _waitingForClaimTaskID = -1;
	/**
	 * Maps an order ID to its design ID, filled only for stand-by purchases.
	 */
	private Map<String, String> _productMap = new HashMap<String, String>();
	
	private static UJGPPRewardManager _instance;
	
	public static UJGPPRewardManager Instance()
	{
		if(_instance == null)
			_instance = new UJGPPRewardManager();
		return _instance;
	} 
	
	public void AddPurchaseToUnknownList(Purchase purchase)
	{
		_unknownPurchaseList.add(purchase);
	}
	
	public void CheckOrderInfo()
	{
		if(_unknownPurchaseList.size() <= 0)
			return;

		Map<String, String> checkInfo = new HashMap<String, String>();
		for(int i = 0 ;  i < _unknownPurchaseList.size() ; ++ i)
		{
			Purchase tmpPurchase = _unknownPurchaseList.get(i);
			// Only the first SKU of each purchase is sent, and purchases with the same order ID
			// collapse into one entry, for example {"orderA":"sku1"}.
			checkInfo.put(tmpPurchase.getOrderId() , tmpPurchase.getSkus().get(0));
		}
		
		JSONObject jsonInfo = new JSONObject(checkInfo);
		
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 
				37, 
				new String[] {jsonInfo.toString()});
	}
	
	public void UpdateOrderInfo(Map<String,String> OrderInfo , Map<String , String> designInfo)
	{
		// All lists are rebuilt from this reply, so stand-by purchases from an earlier reply that
		// were not claimed are dropped here.
		_standByPurchaseList.clear();
		_consumePurchaseList.clear();
		_claimPurchaseList.clear();
		_productMap.clear();
		
		for(int i = 0 ; i < _unknownPurchaseList.size() ; ++ i)
		{
			Purchase tmpPurchase = _unknownPurchaseList.get(i);
			
			if(OrderInfo.containsKey(tmpPurchase.getOrderId()))
			{
				// The state arrives as a string. For example, "60" or "100" sends the purchase to
				// consumption, while "10" makes it stand-by.
				int tradeState = Integer.parseInt(OrderInfo.get(tmpPurchase.getOrderId()));
				switch(tradeState)
				{
					case BILLING_TRADE_STATE_SUCCESS_ADD_BILLING_LIST_TO_PLAYER:
					case BILLING_TRADE_STATE_BILLING_ACTION_COMPLETED_TRADE:
						_consumePurchaseList.add(tmpPurchase);
					break;
					default:
						_standByPurchaseList.add(tmpPurchase);
						_productMap.put(tmpPurchase.getOrderId(), designInfo.get(tmpPurchase.getOrderId()));
					break;
				}
			}
			else
				UjLog.LogWarn("can't find " + tmpPurchase.getOrderId() + " info");
		}
		
		// Cleared whether or not each purchase was found, so purchases missing from the reply are
		// not checked again unless they are added again.
		_unknownPurchaseList.clear();
		
		if(_consumePurchaseList.size() > 0)
		{
			//將該內容加入待消耗清單
			UJGoogleBillingManager.getInstance().doConsumePurchase(new ArrayList<Purchase>(_consumePurchaseList));
			_consumePurchaseList.clear();
		}
		
		if(_standByPurchaseList.size() > 0)
		{
			//將內容丟回給 unity 確認領取
			MarsMain.Instance().SendMessage("2", 
					GooglePlatform.GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO, 
						new String[] {GetStandByPurchaseListJsonString()});
		}
	}
	
	public void ClaimOrder(String[] orderIDList)
	{
		if(_standByPurchaseList.size() <= 0)
			return;
		
		// Requested IDs that are not in the stand-by list are skipped. The order of the request
		// sets the claim order, behind any claimed orders not sent yet.
		for(int i = 0 ; i < orderIDList.length ; ++ i)
		{
			for(int j = 0 ; j < _standByPurchaseList.size() ; ++ j)
			{
				Purchase tmpPurchase = _standByPurchaseList.get(j);
				if(tmpPurchase.getOrderId().equals(orderIDList[i]))
				{
					_claimPurchaseList.add(tmpPurchase);
					break;
				}
			}
		}
		
		// Claimed purchases leave the stand-by list, so a repeated claim for the same ID finds
		// nothing.
		_standByPurchaseList.removeAll(_claimPurchaseList);
		
		// While the order sent last waits for the server's reply, its reply sends the next one.
		if(NetMgr.Instance().GetState(NetworkDefine.AgentID.MarsAgent, _waitingForClaimTaskID) == NetworkDefine.NetState.NONE)
			SetOwnerAndVerify();
	}
	
	public void ClaimAllOrder()
	{
		if(_standByPurchaseList.size() <= 0)
			return;
		
		_claimPurchaseList.addAll(_standByPurchaseList);
		_standByPurchaseList.clear();
		
		// Same guard as in ClaimOrder: a send happens only when no earlier claim is still in
		// flight.
		if(NetMgr.Instance().GetState(NetworkDefine.AgentID.MarsAgent, _waitingForClaimTaskID) == NetworkDefine.NetState.NONE)
			SetOwnerAndVerify();
	}
	
	/**
	 * Consumption waits until the claim queue is empty, so orders claimed in one batch are
	 * consumed together. With nothing collected, an empty list is still passed on.
	 */
	public void FinishOrder()
	{
		if(_waitingForClaimOrder != null)
		{
			_consumePurchaseList.add(_waitingForClaimOrder);
			_waitingForClaimOrder = null; 
		}
		
		//判斷是否還有待領取訂單
		if(_claimPurchaseList.size() > 0)
			SetOwnerAndVerify();
		else
		{
			//將該內容加入待消耗清單
			UJGoogleBillingManager.getInstance().doConsumePurchase(new ArrayList<Purchase>(_consumePurchaseList));
			_consumePurchaseList.clear();
		}
	}
	
	public int GetClaimPurchaseListCount()
	{
		return _claimPurchaseList.size();
	}
	
	public void SetOwnerAndVerify()
	{
		if(_claimPurchaseList.size() <= 0)
			return;
		
		// Taken from the front of the queue, so claims go out in queue order.
		_waitingForClaimOrder = _claimPurchaseList.remove(0);
		
		String playerServerID = UJGoogleBillingManager.getInstance().GetCharacterServerID();
		String playerID = UJGoogleBillingManager.getInstance().GetCharacterID();
		String playerName = UJGoogleBillingManager.getInstance().GetCharacterName();
		
		_waitingForClaimTaskID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 
				38, 
				new String[] {playerServerID ,
							playerID ,
							playerName,
							_waitingForClaimOrder.getSignature() ,
							_waitingForClaimOrder.getOriginalJson()});
	}
	
	/**
	 * Builds a JSON object keyed by order ID, each value holding productID (the first SKU) and
	 * designID. Stand-by purchases with no entry in _productMap are left out.
	 */
	private String GetStandByPurchaseListJsonString()
	{
		JSONObject result = new JSONObject();
		try 
		{
			for(int i = 0 ; i < _standByPurchaseList.size() ; ++ i )
			{
				Purchase tmpPurchase = _standByPurchaseList.get(i);
				if(_productMap.containsKey(tmpPurchase.getOrderId()) )
				{
					JSONObject orderJson = new JSONObject();
					orderJson.put("productID" , tmpPurchase.getSkus().get(0));
					orderJson.put("designID" , _productMap.get(tmpPurchase.getOrderId()));
					result.put(tmpPurchase.getOrderId(), orderJson);
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return result.toString();
	}
}
