/*
 * Keeps Google Play purchases whose consume result still has to reach the game server, keyed by
 * store order ID, and mirrors them to Prefs key "Billing_Consume_Backup" as a JSON object of
 * objects. updateBillingConsumeBackup and removeBillingConsumeBackup change the in-memory map and
 * save at once, and loadBillingConsumeBackup refills the map from Prefs. resendBillingConsume
 * sends one stored order to the server with command 51 and remembers it in _resendOrderID.
 * OnResendBillingConsume removes that order when the reply code is one of the accepted values.
 */
package com.pribevan.mars.googlebilling;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 補單機制類別
 * 儲存內容為 Signature, UJOrderID, OriginalJson, consumeResultCode
 */
public class BillingConsumeBackup
{
	public static final String KEY_Signature 			= "Signature";
	public static final String KEY_UJOrderID 			= "UJOrderID";
	public static final String KEY_OriginalJson 		= "OriginalJson";
	public static final String KEY_ConsumeResultCode 	= "consumeResultCode";
	public static final String KEY_PURCHASE_TOKEN 		= "purchase_token";
	
	/**
	 * Maps a store order ID to its field map, using the key constants above as field names.
	 */
	private Map<String, Map<String, String>> _sysConsumeBackup = new HashMap<String, Map<String, String>>();
	/**
	 * Order ID of the one resend awaiting a reply; empty when none is pending.
	 */
	private String _resendOrderID = "";
	/**
	 * Order IDs already resent by this instance. Entries are only ever added, so each stored order
	 * is resent at most once per instance.
	 */
	private List<String> _historyList = new ArrayList<String>();

	public BillingConsumeBackup()
	{
	}

	/**
	 * 載入本地記錄的補單紀錄
	 */
	public void loadBillingConsumeBackup()
	{
		// 無記錄資料的時候，僅重置
		if (Prefs.Instance().GetValue("Billing_Consume_Backup", "").equals(""))
		{
			// This path does not clear the in-memory map, so entries already held stay.
			Prefs.Instance().SetValue("Billing_Consume_Backup", "");
			return;
		}

		// Cleared before parsing. If the JSON fails partway, entries parsed before the failure
		// remain and the rest are dropped.
		_sysConsumeBackup.clear();

		try
		{
			//抓取本機紀錄檔
			String strValue = Prefs.Instance().GetValue("Billing_Consume_Backup", new JSONObject().toString());

			JSONObject object = new JSONObject(strValue);

			//依順序抓取儲存的商品資訊
			Iterator<String> temp = object.keys();

			while (temp.hasNext())
			{
				String key = temp.next();

				JSONObject unfinished = object.getJSONObject(key);

				Map<String, String> boughtItem = new HashMap<String, String>();

				Iterator<String> enties = unfinished.keys();

				while (enties.hasNext())
				{
					String newKey = enties.next();
					// optString turns each value into a string, so every field comes back as a
					// string.
					boughtItem.put(newKey, unfinished.optString(newKey));
				}

				_sysConsumeBackup.put(key, boughtItem);
			}
		}
		catch (JSONException e)
		{
			UjLog.LogWarn(e.getMessage());
		}

		return;
	}

	/**
	 * 儲存本地未發送過的結果
	 */
	public void saveBillingConsumeBackup()
	{
		try
		{
			//判斷集合是否為空 
			if (_sysConsumeBackup.isEmpty())
			{
				//儲存空資料
				Prefs.Instance().SetValue("Billing_Consume_Backup", "");
			}
			else
			{
				//儲存資料
				JSONObject object = new JSONObject();

				Iterator<String> temp = _sysConsumeBackup.keySet().iterator();

				while (temp.hasNext())
				{
					String key = temp.next();

					JSONObject boughtObject = new JSONObject();

					// The key comes from the map's own key set, so this lookup does not return
					// null.
					Map<String, String> value = getBillingConsumeBackup(key);

					Iterator<String> value_temp = value.keySet().iterator();

					while (value_temp.hasNext())
					{
						String entryKey = value_temp.next();

						boughtObject.put(entryKey, value.get(entryKey));
					}

					object.put(key, boughtObject);
				}

				Prefs.Instance().SetValue("Billing_Consume_Backup", object.toString());
			}

		}
		catch (JSONException e)
		{
			UjLog.LogWarn(e.getMessage());
		}

		return;
	}

	/**
	 * 取得補單結果紀錄列表
	 * @return 補單結果紀錄列表
	 */
	public Map<String, Map<String, String>> getAllBillingConsumeBackup()
	{
		// Only the outer map is new; the inner maps are the stored records themselves, so changing
		// them changes what gets saved next.
		return new HashMap<String, Map<String, String>>(_sysConsumeBackup);
	}

	/**
	 * 更新補單記錄
	 * @param UJOrderID 訂單產生時保留
	 * @param PurchaseItem SDK 提供
	 * @param consumeResultCode SDK 結果
	 */
	public void updateBillingConsumeBackup(String UJOrderID, Purchase PurchaseItem, String consumeResultCode)
	{
		Map<String, String> item = new HashMap<String, String>();
		item.put(KEY_OriginalJson, 		PurchaseItem.getOriginalJson());
		item.put(KEY_Signature, 		PurchaseItem.getSignature());
		item.put(KEY_UJOrderID, 		UJOrderID);
		item.put(KEY_ConsumeResultCode, consumeResultCode);

		// Keyed by the store order ID, not UJOrderID; a second update for the same order replaces
		// the earlier record.
		_sysConsumeBackup.put(PurchaseItem.getOrderId(), item);
		saveBillingConsumeBackup();

		return;
	}

	/**
	 * 取得補單紀錄回覆結果
	 * @param orderId 該筆請求的訂單號碼
	 * @return 該筆訂單號碼回覆的結果
	 */
	public String getBillingConsumeStatus(String orderId)
	{
		Map<String, String> item = getBillingConsumeBackup(orderId);
		if (item != null)
		{
			return item.get(BillingConsumeBackup.KEY_ConsumeResultCode);
		}

		// Gives an empty string for an unknown order, while a known record without a result code
		// gives null.
		return "";
	}

	/**
	 * 取得指定訂單號碼之內容
	 * @param orderId 該筆訂單號碼
	 * @return 指定訂單內容
	 */
	public Map<String, String> getBillingConsumeBackup(String orderId)
	{
		if (_sysConsumeBackup.containsKey(orderId))
		{
			return _sysConsumeBackup.get(orderId);
		}

		return null;
	}

	/**
	 * 移除補單記錄
	 * @param orderId 移除指定訂單記錄
	 */
	public void removeBillingConsumeBackup(String orderId)
	{
		if (_sysConsumeBackup.containsKey(orderId))
		{
			UjLog.LogDebug("remove consume order data ...=>" + orderId);
			_sysConsumeBackup.remove(orderId);
			saveBillingConsumeBackup();
		}

		return;
	}

	public void resendBillingConsume(String _serverID, String _characterID)
	{
		if(_sysConsumeBackup.isEmpty())
			return;
		
		_resendOrderID = "";
		
		// Takes the first key, in HashMap iteration order, that is not yet in the history. When
		// every key is already there, _resendOrderID stays empty and nothing is sent.
		for(String key: _sysConsumeBackup.keySet())
		{
			if(!_historyList.contains(key))
			{
				_resendOrderID = key;
				break;
			}
		}
		
		if (!_resendOrderID.equals(""))
		{
			UjLog.LogDebug("resend consume order data ...=>" + _resendOrderID);
			
			_historyList.add(_resendOrderID);
			
			Map<String, String> unfinished = _sysConsumeBackup.get(_resendOrderID);

			// Arguments go in this order: original JSON, UJOrderID, result code, server ID,
			// character ID, signature.
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
					51,
					new String[] { 
							unfinished.get(BillingConsumeBackup.KEY_OriginalJson),
							unfinished.get(BillingConsumeBackup.KEY_UJOrderID),
							unfinished.get(BillingConsumeBackup.KEY_ConsumeResultCode),
							_serverID,
							_characterID,
							unfinished.get(BillingConsumeBackup.KEY_Signature) });
		}
	}
	
	public void OnResendBillingConsume(int resulte)
	{
		// Only these four codes remove the order. With any other code the record stays stored, but
		// since it is in the history this instance will not resend it.
		if(resulte == 0 || 
		   resulte == 67014 ||
		   resulte == 67018 ||
		   resulte == 67036)
		{
			// 找到交易送出的結果
			removeBillingConsumeBackup(_resendOrderID);
		}
		else
		{
			UjLog.LogWarn("resend billing consume reply unknown status:" + resulte);
		}
		
		// Cleared in both cases, so a duplicate reply removes nothing.
		_resendOrderID = "";
		return;
	}
}
