/*
 * Persists objects as Java-serialized files in a folder on external storage and keeps them in an
 * in-memory cache. The folder is named after the part of MarsDefine.VERSION before its first dot.
 * The constructor derives that name and sets _ready. WriteData and ReadData both refuse to work
 * until _ready is set and PermissionManager reports the matching storage permission. Both methods
 * turn a caller key into the same file name, and ReadData serves the cache before the file.
 * ReadData signals a permission problem with the string "-1" and other failures with null.
 */
package com.pribevan.mars.core.common;

import android.Manifest;
import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.HashMap;

/// <summary>
/// 儲存於手機上資料的管理者
/// </summary>
public class SystemDataManager {


    //內部唯一實體
    private static SystemDataManager _instance;

    //單例化
    public static SystemDataManager Instance()
    {
        // The first call builds the instance, which parses the version once; later calls reuse it,
        // so _ready and _marsVersionName stay as that first parse left them.
        if (_instance == null)
        {
            _instance = new SystemDataManager();
        }
        return _instance;
    }

    private static String _marsVersionName = "";
    /**
     * In-memory cache keyed by the encoded file name; WriteData fills it and ReadData checks it
     * first, so a cached entry hides any later change to the file.
     */
    private HashMap<String, Object> _datas = new HashMap<String, Object>();

    /// <summary>
    /// 建構
    /// </summary>
    public SystemDataManager()
    {
        String version = MarsDefine.VERSION;
        // Example: a version "3.2.1" gives "3", which becomes both the folder name and the key
        // prefix. A version with no dot leaves _ready false, so every read and write is refused.
        int dotIndex = version.indexOf(".");
        if (dotIndex == -1)
        {
            _ready = false;
            UjLog.LogErr("MarsDefine.VERSION parse error.", true);
            return;
        }
        _marsVersionName =version.substring(0, dotIndex);
        _ready = true;
    }

    /// <summary>
    /// 專案是否已經準備完成
    /// </summary>
    private boolean _ready = false;

    /// <summary>
    /// 寫入資料
    /// </summary>
    /// <param name="key">資料key</param>
    /// <param name="value">寫入物件</param>
    public void WriteData(String key, Object value)
    {
        if (!_ready)
        {
            UjLog.LogErr("Project name error, not ready.");
            return;
        }

        // The permission is checked on every write, so granting it later lets writes succeed
        // without recreating the manager.
        if( !PermissionManager.Instance().CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            UjLog.LogErr("Write storage permission denied");
            return;
        }

        String nonNumberVersion = _marsVersionName;
        // Key to file name: prefix "3" and key "abc" give "3_abc", which is encoded with Base64Kit
        // and then stripped of +, -, /, _ and =. Removing '/' keeps the name from being read as a
        // subfolder. ReadData repeats exactly these steps, so both places must change together.
        key = nonNumberVersion + "_" + key;
        key = Base64Kit.Encode(key.getBytes());
        key = key.replace("+", "");
        key = key.replace("-", "");
        key = key.replace("/", "");
        key = key.replace("_", "");
        key = key.replace("=", "");
        // The value is cached before the file write, so within this process ReadData returns it
        // even if writing the file below fails.
        _datas.put(key, value);

        String folderName = Environment.getExternalStorageDirectory().toString() +
                File.separator + nonNumberVersion;
        String fileName = folderName + File.separator + key;

        UjLog.LogInfo("UJ write data, folder path = > " + folderName + ", file path => " + fileName);


        try {
            File dir = new File(folderName);
            File file = new File(fileName);

            // mkdir creates only the last folder level and its result is not checked; a failure
            // surfaces as FileNotFoundException when the stream is opened.
            if (!dir.exists())
                dir.mkdir();

            // The file is overwritten with one serialized object. The value must be Serializable,
            // otherwise writeObject throws an IOException that is only printed.
            try (FileOutputStream fos = new FileOutputStream(file);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(value);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /// <summary>
    /// 讀取資料
    /// </summary>
    /// <param name="key">資料key</param>
    /// <returns>回傳物件</returns>
    public Object ReadData(String key)
    {
        if (!_ready)
        {
            UjLog.LogErr("Project name error, not ready.");
            return null;
        }

        if( !PermissionManager.Instance().CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            UjLog.LogErr("Read storage permission denied");
            // "-1" marks a missing read permission; SystemSetting compares against this same
            // literal, so the two must stay identical.
            return "-1";
        }

        String nonNumberVersion = _marsVersionName;
        String keyTemp = nonNumberVersion + "_" + key;
        keyTemp = Base64Kit.Encode(keyTemp.getBytes());
        keyTemp = keyTemp.replace("+", "");
        keyTemp = keyTemp.replace("-", "");
        keyTemp = keyTemp.replace("/", "");
        keyTemp = keyTemp.replace("_", "");
        keyTemp = keyTemp.replace("=", "");
        key = keyTemp;

        String folderName = Environment.getExternalStorageDirectory().toString() +
                File.separator + nonNumberVersion;
        String fileName = folderName + File.separator + key;

        UjLog.LogInfo("UJ read data, folder path = > " + folderName + ", file path => " + fileName);


        // A cache hit returns the very instance that was written or read earlier, without touching
        // the file.
        if (_datas.containsKey(key))
            return _datas.get(key);
        try {
            File dir = new File(folderName);
            File file = new File(fileName);

            // A missing file returns null, which callers treat as "no stored data yet", unlike
            // "-1".
            if (!file.exists())
            {
                UjLog.LogErr("SystemData Read error. path => " + fileName);
                return null;
            }


            // The folder is shared storage that other apps can write, so only the classes this
            // manager writes (a String, or SystemData with its HashMap of Strings) are read back.
            try (FileInputStream is = new FileInputStream(file);
                 ObjectInputStream ois = new ObjectInputStream(is) {
                     @Override
                     protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                         // A rejected class raises InvalidClassException, which is an IOException,
                         // so the read ends in null below.
                         if (!desc.getName().equals(SystemData.class.getName()) && !desc.getName().equals(HashMap.class.getName()))
                             throw new InvalidClassException(desc.getName(), "not stored by SystemDataManager");
                         return super.resolveClass(desc);
                     }
                 }) {
                return ois.readObject();
            }
        }
        catch (StreamCorruptedException e) {
            // A file that is not a serialization stream, for example an empty one, gives null, the
            // same as no data.
            e.printStackTrace();
            return null;
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            // A file that exists but cannot be opened reports "-1", the same value as a denied
            // permission.
            return "-1";
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
