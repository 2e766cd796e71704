/*
 * Keeps string settings in one SystemData object, persisted through SystemDataManager under a
 * fixed file key. Instance() builds the singleton and, while no data is held, tries to load it. A
 * null result from ReadData yields a new empty SystemData; "-1" leaves the data null, so the next
 * Instance() call tries again. SetValue changes the object in memory and writes the whole object
 * back, while GetValue reads only from memory. Both prefix keys with the version part before the
 * first dot and do nothing when the data, external storage or the parsed version is missing.
 */
package com.pribevan.mars.core.common;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjLog;

/// <summary>
/// 儲存於手機上資料的管理者
/// </summary>
public class SystemSetting {
    /**
     * Shared across the process; while it is null, SetValue does nothing and GetValue returns an
     * empty string.
     */
    private static SystemData _data = null;

    //內部唯一實體
    private static SystemSetting _instance;

    //單例化
    public static SystemSetting Instance()
    {
        if (_instance == null)
        {
            _instance = new SystemSetting();
        }
        if (_data == null)
        {
            Object stored = SystemDataManager.Instance().ReadData(SystemSettingFileName);
            if (stored == null)
            {
                UjLog.LogInfo("New SystemData");
                _data = new SystemData();
            }
            else if(stored == "-1"){
                UjLog.LogInfo("SystemData permission denied");
                _data = null;
            }
            else
            {
                // Any other returned object is cast; a stored object of a different type would
                // throw ClassCastException here.
                _data = (SystemData)stored;
                UjLog.LogInfo("Get SystemData From Serializable Data");
            }
        }
        return _instance;
    }

    /// <summary>
    /// Mars版本號
    /// </summary>
    private static String _marsVersionName = "";

    /// <summary>
    /// 專案是否已經準備完成
    /// </summary>
    private static boolean _ready = false;

    /// <summary>
    /// 手機是否有外部儲存裝置
    /// </summary>
    private static boolean _externalStorage = false;

    //系統設定持久化資料檔名
    private static String SystemSettingFileName = "2bj4yvmp4";

    /**
     * 建構
     */
    public SystemSetting()
    {
        try
        {


            String version = MarsDefine.VERSION;
            int dotIndex = version.indexOf(".");
            if (dotIndex == -1)
            {
                _ready = false;
                UjLog.LogErr("MarsDefine.VERSION parse error.", true);
                return;
            }

            // Storage state is sampled only here, at construction, and the flag is only ever set,
            // never cleared.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                UjLog.LogInfo("External storage get.");
                _externalStorage = true;
            }

            _marsVersionName = version.substring(0, dotIndex);

            _ready = true;
            UjLog.LogInfo("SystemSetting Mars Version Name (Non Number) => " + _marsVersionName);

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 重新讀檔
     */
    public void ReloadData(){
        // If SystemDataManager still has this key cached from an earlier write or read in this
        // process, that cached object comes back instead of a fresh file read.
        Object stored = SystemDataManager.Instance().ReadData(SystemSettingFileName);
        // "-1" 表示沒有讀取權限
        if(stored!= null && stored != "-1"){
            // On null or "-1" the current _data is kept unchanged.
            _data = (SystemData)stored;
        }
    }

    /**
     * 寫入設定
     * @param key 設定項名稱
     * @param value 設定項內容
     */
    public void SetValue(String key, String value)
    {
        if (_data == null) {
            UjLog.LogWarn("_data = null");
            return;
        }
        if (!_externalStorage)
        {
            UjLog.LogWarn("external storage not ready.");
            return;
        }
        if (!_ready)
        {
            UjLog.LogErr("SytemSetting  not ready.");
            return;
        }
        String nonNumberVersion = _marsVersionName;
        String keyTemp = "";
        // Example: prefix "3" and key "lang" store under "3_lang", so settings saved under another
        // major version are not found.
        keyTemp = nonNumberVersion + "_" + key;
        key = keyTemp;

        UjLog.LogInfo("SystemSetting Key => " + keyTemp + ", Set Value => " + value);

        _data.putValue(key, value);
        // The whole SystemData is written on every change; if the write is refused, the change
        // stays only in memory for this process.
        SystemDataManager.Instance().WriteData(SystemSettingFileName, _data);
    }

    /**
     * 讀取設定
     * @param key 設定項名稱
     * @return 設定項值
     */
    public String GetValue(String key)
    {
        if (_data==null) {
            UjLog.LogWarn("_data = null");
            return "";
        }
        if (!_externalStorage)
        {
            UjLog.LogWarn("external storage not ready.");
            return "";
        }
        if (!_ready)
        {
            UjLog.LogErr("SytemSetting not ready.");
            return "";
        }
        String nonNumberVersion = _marsVersionName;
        String keyTemp = "";
        keyTemp = nonNumberVersion + "_" + key;
        key = keyTemp;
        // Values enter only through SetValue's String parameter, so the cast holds for data set
        // here. A missing key gives "", the same as the guard failures above.
        Object value = _data.getValue(key);
        if (value != null)
        {
            return (String)value;
        }
        else
        {
            return "";
        }
    }

}
