/*
 * Keeps a persisted, ordered list of voice-message keys and plays a message from the app's
 * external "DSS" folder when its key is listed and its file exists; otherwise it asks the voice
 * download agent for it. Each key is split on "/" into three parts, and the third part is the
 * local file name. The list is saved as a JSON array string under a storage key built in the
 * constructor, and it is rewritten after every change. Once the list holds 100 keys, the oldest 10
 * are dropped along with their files. Upload and session-key requests are sent as commands through
 * NetMgr to the other network agents.
 */
package com.pribevan.mars.DSS;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.SystemDataManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.voice_downloadagent.VoiceDownloadNetworkAgent;
import com.pribevan.mars.net.voice_uploadagent.VoiceUploadNetworkAgent;
import com.pribevan.mars.recordofvoice.VoicePlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DSSManager {

    private static DSSManager _instance = null;
    private VoicePlayer _m4aPlayer;
    //cache map
    private String DownloadKeyMap = "DownloadKeyMap";
    public static final String FolderName = "DSS";
    /**
     * Trimming starts once the list reaches this size; a list of exactly 100 keys is trimmed.
     */
    public static final int MaxDownloadKeyMapSize = 100;
    /**
     * Number of oldest keys dropped per trim, so a list of 100 falls to 90.
     */
    public static final int RemoveOverdueFileCount = 10;

    /**
     * Built lazily on first call; the constructor reads the activity's package name and the stored
     * list, so MarsMain must already hold its activity.
     */
    public static DSSManager Instance() {
        if (_instance == null) {
            _instance = new DSSManager();
        }
        return _instance;
    }

    private String _sessionKey = "";

    /**
     * Keys are kept in the order they were added, oldest at index 0, which is what lets
     * CheckDownloadKeyMap drop the oldest first.
     */
    private ArrayList<String> _downloadKeyList = new ArrayList<String>();

    public DSSManager(){
        // Appending the package name gives each app package its own storage entry.
        DownloadKeyMap += MarsMain.Instance().GetActivity().getPackageName();

        Object list = com.pribevan.mars.core.common.SystemDataManager.Instance().ReadData(DownloadKeyMap);
        // With nothing stored, the list starts empty and an empty JSON array is written, so later
        // reads find a value.
        if (list == null) {
            _downloadKeyList.clear();
            WriteToSystemData();
        }
        else{
            _downloadKeyList.clear();
            try {
                JSONArray keyArray = new JSONArray((String)list);
                for(int i = 0; i<keyArray.length(); i++){
                    _downloadKeyList.add(keyArray.getString(i));
                    UjLog.LogInfo("Check Data List => " + keyArray.getString(i));
                }
            }catch (JSONException e){
                // On malformed stored text the list starts empty, but the bad value stays stored
                // until the next write replaces it.
                _downloadKeyList.clear();
                UjLog.LogErr(getClass().getSimpleName(), e);
            }
        }
        // Trims at once if the stored list is already at the limit.
        CheckDownloadKeyMap();
    }

    public String GetSessionKey(){
        return _sessionKey;
    }

    public void SetSessionKey(String sessionKey){
        _sessionKey = sessionKey;
    }

    /**
     * Only sends the request; nothing here handles a reply, so the session key changes only
     * through SetSessionKey.
     */
    public void RequestUploadSessionKey(){
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UPLOAD_SESSION_KEY, new String[]{});
    }

    public void UploadFile(String sessionKey, String path){
        //upload
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.VoiceUploadAgent, VoiceUploadNetworkAgent.PROTOCOL_UPLOAD_FILE,
                new String[]{sessionKey, path});
    }

    public void DownloadFile(String sessionKey){
        //download
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.VoiceDownloadAgent, VoiceDownloadNetworkAgent.PROTOCOL_DOWNLOAD_FILE,
                new String[]{sessionKey});
    }

    public String currentDownloadKey = "";
    /**
     * A key such as "x/y/abc.m4a" maps to the file abc.m4a in the DSS folder; an unlisted key is
     * always downloaded.
     */
    public void DownloadAndPlayFile(String sessionkey){
        if(_downloadKeyList.contains(sessionkey)){
            File folder = MarsMain.Instance().GetContext().getExternalFilesDir(FolderName);
            String[] strpart = sessionkey.split("/");
            // A listed key that does not have exactly three parts returns here and is neither
            // played nor downloaded.
            if(strpart.length != 3){
                return;
            }
            String newFileName = strpart[2];
            File newpath = new File(folder, newFileName);
            if(newpath.exists()){
                UjLog.LogInfo("Play from local folder");
                _m4aPlayer = new VoicePlayer();
                _m4aPlayer.VoicePlayProcess(newpath.getPath());
                // Trimming runs only here and in the constructor, not when keys are added.
                CheckDownloadKeyMap();
            }
            else{
                // A listed key whose file is gone is removed and saved before the download
                // request, so the list never points at a missing file for long.
                _downloadKeyList.remove(sessionkey);
                WriteToSystemData();
                DownloadFile(sessionkey);
            }
        }
        else{
            DownloadFile(sessionkey);
        }
    }

    //add downloadkey to key map
    public void WriteDownloadKeyToKeyMap(String downloadKey){
        // Appends even if the key is already present, and does no size check.
        _downloadKeyList.add(downloadKey);
        WriteToSystemData();
    }

    private void CheckDownloadKeyMap(){
        //check download key map
        if(_downloadKeyList.size() >= MaxDownloadKeyMapSize){
            // Drops the oldest keys; each pass removes index 0, so the next-oldest key moves to
            // the front.
            int CleanSize = Math.min(RemoveOverdueFileCount, _downloadKeyList.size());
            for (int i = 0; i < CleanSize; i++) {
                String currrentKey = _downloadKeyList.get(0);
                File folder = MarsMain.Instance().GetContext().getExternalFilesDir(FolderName);
                String[] strpart = currrentKey.split("/");
                // Malformed keys are dropped without touching any file.
                if(strpart.length != 3){
                    _downloadKeyList.remove(0);
                    continue;
                }
                String newFileName = strpart[2];
                File newpath = new File(folder, newFileName);
                if(newpath.exists()){
                    // The delete result is not checked; the key is removed either way.
                    newpath.delete();
                    _downloadKeyList.remove(0);
                }
                else{
                    _downloadKeyList.remove(0);
                }
            }
            WriteToSystemData();
        }
    }

    private void WriteToSystemData(){
        // The whole list is rewritten as one JSON array string on every change.
        com.pribevan.mars.core.common.SystemDataManager.Instance().WriteData(DownloadKeyMap, new JSONArray(_downloadKeyList).toString());
    }

    public void CopyFile(File src, File dst) throws IOException
    {
        // Both streams are closed even if a read or write throws, and the IOException reaches the
        // caller.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
}
