package com.pribevan.mars.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores Facebook tokens in the default SharedPreferences as Gson JSON. It also keeps a key list
 * under Facebook_Prefs_Dictionary so ClearFacebookPrefs removes only those entries.
 */
public class FacebookPrefs {  //** This class use to save the facebook default information

	private static SharedPreferences _pref;

	private static FacebookPrefs _instance;
	public static FacebookPrefs Instance(){
		if(_instance==null){
			_instance = new FacebookPrefs(MarsMain.Instance().GetContext());
		}

		// Reloads the key list whenever it is null, which happens on first use and after
		// ClearFacebookPrefs. A stored list that fails to parse leaves it null.
		if (_storedKeys == null){
			try {
				_storedKeys = new JSONObject(_pref.getString("Facebook_Prefs_Dictionary",new JSONObject().toString()));
			} catch (JSONException e) {
				UjLog.LogErr(e.getMessage());
			}
		}
		return _instance;
	}

	/**
	 * Facebook _storedKeys holds the keys of all stored Facebook preference entries.
     */
	private static JSONObject _storedKeys;

	/**
	 * Assigns the static preferences, which are shared by every caller.
	 */
	public FacebookPrefs(Context context){
		_pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Set Facebook token information. SetToken
	 * @param key The preference key the token is stored under
     * @param token The Facebook AcceessToken
     */
	public void SetToken(String key, AccessToken token) {

		try {
			// Only the key matters; the value is a placeholder. The key is recorded before the
			// token is written, so ClearFacebookPrefs covers this entry.
			_storedKeys.put(key, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		//***Use Gson translate AccessToken to string***
		String tokenString = new Gson().toJson(token);

		_pref.edit().putString(key, tokenString).apply();

		_pref.edit().putString("Facebook_Prefs_Dictionary", _storedKeys.toString()).apply();
	}

	/**
	 * Get Facebook token information. GetToken
	 * @param key The preference key the token is stored under
     * @param _default Unused.
     * @return The Facebook AcceessToken
     */
	public AccessToken GetToken(String key, String _default) {
		//***Use Gson translate string to AccessToken***
		String tokenString = _pref.getString(key, "");
		// A missing key reads as an empty string, which Gson turns into a null token.
		return new Gson().fromJson(tokenString,AccessToken.class);
	}

	/**
	 * Clear all stored Facebook preference entries.
     */
	public void ClearFacebookPrefs() {

		// Get the Facebook _storedKeys
		try {
			// Read again from storage rather than relying on the cached list.
			_storedKeys = new JSONObject(_pref.getString("Facebook_Prefs_Dictionary", new JSONObject().toString()));
			// Clear SharePreferences for each json storage
			for (Iterator<String> iter = _storedKeys.keys(); iter.hasNext(); ) {
				String key = iter.next();
				UjLog.LogDebug("[Facebook Prefs] Delete data:"+key);
				_pref.edit().remove(key).apply();
			}

			// Clear json dictionary
			_pref.edit().remove("Facebook_Prefs_Dictionary").apply();

			// set null class & json
			_instance = null;
			// Cleared so the next Instance() call builds a new object and reloads an empty key
			// list.
			_storedKeys = null;

		} catch (JSONException e) {
			UjLog.LogErr(e.getMessage());
		}

	}

	/**
     * Clears all default shared preferences.
     */
	public void ClearPrefs() {
		// Removes every entry in the default preferences, whether it belongs to Facebook or not.
		_pref.edit().clear().apply();
	}

}
