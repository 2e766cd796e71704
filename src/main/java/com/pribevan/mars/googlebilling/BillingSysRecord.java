/*
 * Tracks, per product ID, the order ID of a purchase not yet finished, and mirrors the map to
 * Prefs key "Unfinished_Purchases" as a JSON array of objects with productId and ujOrderId.
 * setSysUnFinishedRecord and removeSysUnFinishedRecord save right after each change, and
 * loadUnFinishedRecord rebuilds the map from Prefs.
 */
package com.pribevan.mars.googlebilling;

import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingSysRecord
{
	private Map<String, String> _sysUnFinishedRecord = new HashMap<String, String>();

	public BillingSysRecord()
	{

	}

	/**
	 * 載入本地紀錄結果
	 */
	public void loadUnFinishedRecord()
	{
		// Stored value is empty: the empty string is written back and the in-memory map is left as
		// it is.
		if (Prefs.Instance().GetValue("Unfinished_Purchases", "").equals(""))
		{
			Prefs.Instance().SetValue("Unfinished_Purchases", "");
			return;
		}

		_sysUnFinishedRecord.clear();
		
		try
		{
			// 抓取本機紀錄檔
			String strValue = Prefs.Instance().GetValue("Unfinished_Purchases", "");

			JSONArray array = new JSONArray(strValue);

			for (int key = 0; key < array.length(); key++)
			{
				JSONObject unfinished = array.getJSONObject(key);

				String orderID = unfinished.getString("ujOrderId");
				String productID = unfinished.getString("productId");

				// When the array holds several entries for one product, the first one wins and
				// later ones are ignored.
				if (_sysUnFinishedRecord.containsKey(productID) == false)
				{
					_sysUnFinishedRecord.put(productID, orderID);
				}
			}
		}
		catch (JSONException e)
		{
			UjLog.LogWarn(e.getMessage());
		}

		return;
	}

	/**
	 * 儲存本地紀錄結果
	 */
	public void saveUnFinishedRecord()
	{
		try
		{
			JSONArray array = new JSONArray();

			// 儲存未完成交易之訊息
			for (String productID : _sysUnFinishedRecord.keySet())
			{
				JSONObject newObject = new JSONObject();

				newObject.put("productId", productID);
				newObject.put("ujOrderId", _sysUnFinishedRecord.get(productID));

				array.put(newObject);
			}

			// 空集合時儲存空資料
			if (array.length() > 0)
			{
				Prefs.Instance().SetValue("Unfinished_Purchases", array.toString());
			}
			else
			{
				Prefs.Instance().SetValue("Unfinished_Purchases", "");
			}
		}
		catch (JSONException e)
		{
			UjLog.LogWarn(e.getMessage());
		}

		return;
	}

	/**
	 * 取得該產品 ID 之未完成交易記錄
	 * 
	 * @param productID
	 * @return 訂單號碼，無記錄時為空字串
	 */
	public String getSysUnfinishedRecord(String productID)
	{
		// Returns an empty string for a product with no record, which setSysUnFinishedRecord uses
		// as "no earlier order".
		return _sysUnFinishedRecord.containsKey(productID) ? _sysUnFinishedRecord.get(productID) : "";
	}

	/**
	 * 記錄單筆結果
	 * 
	 * @param productID
	 */
	public void setSysUnFinishedRecord(String productID, String orderID)
	{
		// Warns only when a different order is already stored; the new order overwrites it anyway.
		// Example: with "A" stored, setting "B" warns and saves "B", while setting "A" again is
		// silent.
		if (getSysUnfinishedRecord(productID).equals("") == false && getSysUnfinishedRecord(productID).equals(orderID) == false)
		{
			UjLog.LogWarn("Discard last unfinished purchase :" + productID);
		}

		_sysUnFinishedRecord.put(productID, orderID);
		saveUnFinishedRecord();
	}

	/**
	 * 移除單筆結果
	 * 
	 * @param productID
	 */
	public void removeSysUnFinishedRecord(String productID)
	{
		if (_sysUnFinishedRecord.containsKey(productID))
		{
			_sysUnFinishedRecord.remove(productID);
			saveUnFinishedRecord();
		}

		return;
	}


}
