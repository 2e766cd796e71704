/*
 * Base for settings stores on the app's default SharedPreferences that keep two copies of each
 * value. One copy sits in a JSON dictionary saved as a single string under the
 * environment-prefixed dictionary name; the other sits under the plain key. A subclass calls
 * setAndLoadMarsDict to choose the dictionary and load it into _json. Each SetValue overload then
 * updates _json, rewrites the whole dictionary string and writes the plain key. Each GetValue
 * overload reads _json first and falls back to the plain key, so values from SetValueForever,
 * which skips the dictionary, are still found.
 */
package com.pribevan.mars.core.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPreferences 基底 (__MarsRoot__)
 */
public abstract class PrefsBase
{
	/**
	 * While this is false, printDebug logs nothing.
	 */
	private static final boolean DEBUG = false;
	
	protected SharedPreferences _pref;
	
	/**
	 * Starts empty, so before setAndLoadMarsDict the getters see only plain keys, and SetValue
	 * saves under a name that is just the environment prefix.
	 */
	protected JSONObject _json = new JSONObject();
	
	private String _environment = "";
	
	private String _prefsDictName = "";
	
	public PrefsBase(Context context)
	{
		this._pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		String environmentType = MarsDefine.ENVIRONMENT_TYPE;
		// Example: ENVIRONMENT_TYPE "dev" gives "dev-", so dictionary "Mars" is stored under
		// "dev-Mars"; a null or empty type adds no prefix.
		this._environment = (environmentType == null || environmentType.equals("")) ? "" : environmentType + "-";
	}
	
	/**
	 * 取得PrefsName(加上environment後)
	 */
	protected String getPrefsName()
	{
		return this._environment + this._prefsDictName;
	}

	protected boolean setAndLoadMarsDict(String prefsDictName)
	{
		this._prefsDictName = prefsDictName;
		
		return reloadMarsDict();
	}
	
	protected boolean reloadMarsDict()
	{
		try
		{
			JSONObject noData = new JSONObject();
			// A missing entry reads as "{}", that is, an empty dictionary.
			String strJson = this._pref.getString(getPrefsName(), noData.toString());
			_json = new JSONObject(strJson);
		}
		catch (Exception e)
		{
			// On unparsable text the previous _json stays in place and the method still returns
			// true.
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * 檢查是否有特定Key
	 * 
	 * @param key
	 */
	public boolean CheckValue(String key)
	{
		// A key stored as an empty string counts as absent, and so does a read that throws.
		return !GetValue(key, "").equals("");
	}
		
	public void SetValue(String key, String value)
	{
		printDebug("Pref - SetValue : " + key);
		
		try
		{
			_json.put(key, value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// Two separate apply() calls are made, and the full dictionary is rewritten on every set,
		// so the cost grows with the dictionary's size.
		this._pref.edit().putString(getPrefsName(), _json.toString()).apply();
		this._pref.edit().putString(key, value).apply();
	}	
		
	//回傳字串
	public String GetValue(String key, String def)
	{
		try
		{	
			if (_json.has(key)){
				return _json.getString(key);
			}else{
				// A plain key holding a non-string type makes getString throw ClassCastException,
				// which is caught below and yields "" rather than def.
				return this._pref.getString(key, def);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return "";
	}
	
	public void SetValue(String key, int value)
	{
		printDebug("Pref - SetValue : " + key);
		
		try
		{
			_json.put(key, value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		this._pref.edit().putString(getPrefsName(), _json.toString()).apply();
		this._pref.edit().putInt(key, value).apply();
	}
	
	//回傳int
	public int GetValue(String key, int def)
	{
		try
		{
			if (_json.has(key)){
				// A non-numeric dictionary value makes getInt throw JSONException, which yields 0
				// rather than def.
				return _json.getInt(key);
			}else{
				return this._pref.getInt(key, def);
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public void SetValue(String key, Long value)
	{
		printDebug("Pref - SetValue : " + key);
		
		try
		{
			_json.put(key, value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		this._pref.edit().putString(getPrefsName(), _json.toString()).apply();
		this._pref.edit().putLong(key, value).apply();
	}

	//回傳long
	public Long GetValue(String key, Long def)
	{
		try
		{
			if (_json.has(key)){
				return _json.getLong(key);
			}else{
				return this._pref.getLong(key, def);
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Errors return 0, not def.
		return Long.valueOf("0");
	}	
	
	public void SetValue(String key, boolean value)
	{
		printDebug("Pref - SetValue : " + key);
		
		try
		{
			_json.put(key, value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		this._pref.edit().putString(getPrefsName(), _json.toString()).apply();
		this._pref.edit().putBoolean(key, value).apply();
	}
	
	//回傳布林值
	public boolean GetValue(String key, boolean def)
	{
		try
		{
			if (_json.has(key)){
				return _json.getBoolean(key);
			}else{
				return this._pref.getBoolean(key, def);
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	public void SetValueForever(String key, boolean value)
	{
		printDebug("Pref - SetValueForever : " + key);

		// Only the plain key is written; if the dictionary holds the same key, the getters keep
		// returning the dictionary's value.
		this._pref.edit().putBoolean(key, value).apply();
	}
	
    public void SetValueForever(String key, int value) {
		printDebug("Pref - SetValueForever : " +key);
		
        this._pref.edit().putInt(key, value).apply();
    }
	
    public void SetValueForever(String key, String value) {
		printDebug("Pref - SetValueForever : " +key);
		
        this._pref.edit().putString(key, value).apply();
    }
	
    public void SetValueForever(String key, Long value) {
		printDebug("Pref - SetValueForever : " +key);
		
        this._pref.edit().putLong(key, value).apply();
    }
    
	//清除MarsPrefs
	public void ClearMarsPrefs()
	{
		printDebug(this.getClass().getName() + " - clear mars prefs...");
		V_ClearMarsPrefs();
	}
    
	//清除Prefs
	public void ClearPrefs()
	{
		printDebug(this.getClass().getName() + " - clear all prefs...");
		V_ClearPrefs();
	}

	/*
	 * Debug用
	 */
	public void ReadAllPrefs()
	{
		// Reads the default preferences of MarsMain's context rather than _pref and logs every
		// entry, including the dictionary strings.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MarsMain.Instance().GetContext());
		Map<String,?> keys = pref.getAll();

		for(String key : keys.keySet()) {
			UjLog.LogDebug("\"" + key + "\" = \"" + keys.get(key)+"\"");
		}
	}
	
	public void SetValue(String key, JSONObject value)
	{
		printDebug("Pref - SetValue : " + key);
		
		try
		{
			_json.put(key, value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		this._pref.edit().putString(getPrefsName(), _json.toString()).apply();
		// The plain key stores the object's JSON text.
		this._pref.edit().putString(key, value.toString()).apply();
	}	
		
	//回傳JSONObject
	public JSONObject GetValue(String key, JSONObject def)
	{
		try
		{	
			if (_json.has(key)){
				// Stored objects are parsed back from their text, so the caller gets a new object
				// each time. A null def with a missing key, or any parse failure, gives null.
				return new JSONObject(_json.getString(key));
			}else{
				return new JSONObject(this._pref.getString(key, def.toString()));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	//debug用
	protected void printDebug(String message){
		if (DEBUG){
			Log.w(getClass().getName(), "UJ " + message);
		}	
	}
	
    /**
     * 清除MarsPrefs
     */
    public abstract void V_ClearMarsPrefs();
    
    /**
     * 清除全部Prefs
     */
	public abstract void V_ClearPrefs();
}
