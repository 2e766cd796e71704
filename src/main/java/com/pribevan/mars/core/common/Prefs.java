package com.pribevan.mars.core.common;

import com.pribevan.mars.CommonDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.prefs.PrefsBase;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The SDK's stored settings (login ids, flags, purchases) in the default SharedPreferences.
 * Every value is also kept in the Mars dictionary (CommonDefine.PREFS_MARS_DICTIONARY), which
 * names the entries ClearMarsPrefs removes.
 */
public class Prefs extends PrefsBase
{
	private static Prefs _instance;

	public static Prefs Instance()
	{
		if (_instance == null)
			_instance = new Prefs();
		return _instance;
	}

	private Prefs()
	{
		super(MarsMain.Instance().GetContext());
		setAndLoadMarsDict(CommonDefine.PREFS_MARS_DICTIONARY);
	}

	/**
	 * Removes every entry the Mars dictionary names, then the dictionary itself.
	 */
	@Override
	public void V_ClearMarsPrefs()
	{
		for (Iterator<String> iter = _json.keys(); iter.hasNext(); ) {
			_pref.edit().remove(iter.next()).apply();
		}
		_pref.edit().remove(getPrefsName()).apply();
		_json = new JSONObject();
	}

	/**
	 * Removes every entry of the default SharedPreferences.
	 */
	@Override
	public void V_ClearPrefs()
	{
		_pref.edit().clear().apply();
		_json = new JSONObject();
	}
}
