/*
 * Implements the MARS account platform. Login forwards the typed email and password to LoginMgr.
 * Static helpers route extra protocol commands to the network agents, open Unity or native frames,
 * drive voice recording and playback, and read or write system settings. Results come back as a
 * string code plus string data through DoMessageProcess, which finds the code in a map built by
 * the constructor and reflectively calls the matching MsgProcess handler. Each handler forwards
 * the data unchanged to the static Callback, so Callback must be set before any message is
 * dispatched.
 */
package com.pribevan.mars.platform;

import android.Manifest;
import android.os.Build;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.apiagent.ApiNetworkAgent;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MarsPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {

    /**
     * Receives every forwarded result. Because it is static, assigning it redirects messages for
     * all instances. If it is null, a dispatched message throws inside the handler, and
     * DoMessageProcess only prints that exception.
     */
    public static MessageProcess Callback;
    /**
     * Maps a message code to its handler Method. It is filled once in the constructor and only
     * read afterwards. Collections.synchronizedMap serializes single get and put calls.
     */
    private Map<String, Method> mMsgProcesses;

    /**
     * The codes are compared as map keys, so the exact string matters: "1" and "01" are different
     * codes.
     */
    public static String MARS_PLATFORM_MSG_SUCCESS = "1";
    public static String MARS_PLATFORM_MSG_ERROR = "2";
    public static String MARS_PLATFORM_MSG_NET_ERROR = "3";
    public static String MARS_PLATFORM_MSG_BIND_SUCCESS = "4";
    public static String MARS_PLATFORM_TEST_MSG = "0";
    public static String MARS_PLATFORM_MSG_ADD_PROTOCOL = "9";
    public static String MARS_PLATFORM_MSG_CLEAR_USERINFO = "10";
    public static String MARS_PLATFORM_MSG_VOICE_UPLOAD_SUCCESS = "11";
    public static String MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE = "12";
    public static String MARS_PLATFORM_MSG_NEED_RELOGIN = "23";

    /**
     * Implemented by whoever receives platform results. Each method gets the data array unchanged
     * from the MsgProcess handler of the same meaning.
     */
    public interface MessageProcess
    {
        public void doMsgProcessDelegateSuccess(String[] strData);
        public void doMsgProcessDelegateError(String[] strData);
        public void doMsgProcessDelegateNetError(String[] strData);
        public void doMsgProcessDelegateBindSuccess(String[] strData);
        public void doMsgProcessDelegateTest(String[] strData);
        public void doMsgProcessDelegateAdditionalProtocol(String[] strData);
        public void doMsgProcessClearUserInfo(String[] strData);
        public void doMsgProcessVoiceUploadSuccess(String[] strData);
        public void doMsgProcessLoginViewClose(String[] strData);
    }

    /**
     * Initialization has no step that can fail, so it always reports success after logging.
     */
    @Override
    protected boolean DoInitialize(Object[] params){
        CB_init(params);

        return true;
    }

    /**
     * No network check runs before the login request, unlike the Facebook-backed and Twitter
     * platforms below. Login always reports success here, because the outcome arrives later as a
     * message.
     */
    @Override
    protected boolean DoLogin(Object[] params)
    {
        CB_login(params);

        return true;
    }

    @Override
    public void CB_init(Object[] params)
    {
        UjLog.LogInfo("MarsPlatform : do init");
    }

    @Override
    public void CB_login(Object[] params)
    {
        UjLog.LogInfo("MarsPlatform : do login");
        // params must hold the email at index 0 and the password at index 1, both as Strings. A
        // shorter array throws ArrayIndexOutOfBoundsException, and another element type throws
        // ClassCastException.
        String tempEmail = (String) params[0];
        String tempPassword = (String) params[1];

        // The two values are joined with a comma into one credential string and sent for the MARS
        // platform. For example, email "e" and password "p" become "e,p".
        LoginMgr.Instance().RequestHashedAccountIdBySnsV2(MarsDefines.Platform.MARS, tempEmail + "," + tempPassword);
    }

    private static MarsPlatform _instance;
    /**
     * Lazily creates the single instance. PlatformMgr hands out this same object for the MARS
     * type, and DoMessageProcess uses it as the receiver of every handler call.
     */
    public static MarsPlatform Instance(){
        if(_instance == null) _instance = new MarsPlatform();
        return _instance;
    }

    /**
     * Wraps cmd and Data in an additional-protocol request to the MARS agent. The Game and Api
     * variants below differ only in the agent and the protocol constant.
     */
    public static void AdditionalMarsProtocol(int cmd, String[] Data){
        NetMgr.Instance().TransmitAdditionalCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS, cmd, Data);
    }

    public static void AdditionalGameProtocol(int cmd, String[] Data){
        NetMgr.Instance().TransmitAdditionalCmd(NetworkDefine.AgentID.GameAgent, GameNetworkAgent.PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS, cmd, Data);
    }

    public static void AdditionalApiProtocol(int cmd, String[] Data){
        NetMgr.Instance().TransmitAdditionalCmd(NetworkDefine.AgentID.ApiAgent, ApiNetworkAgent.PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS, cmd, Data);
    }

    public static void UnityFC_OpenWebFrame(){
        UnityPlugin.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_WEB_FRAME, null);
    }

    public static void UnityFC_OpenMainFrame(){
        UnityPlugin.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_MAIN_FRAME, null);
    }

    /**
     * Unlike UnityFC_OpenMainFrame, this is an instance method and goes to ViewMgr, asking it to
     * delete all native frames instead of messaging the Unity plugin.
     */
    public void UnityFC_OpenMainFrame2(){
        ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
    }

    public static void WebBillingTest_SendTradeData(){
        UjLog.LogErr("!!!!! WebBillingTest_SendTradeData");
        // The trade-test command carries an empty data array.
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, GameNetworkAgent.PROTOCOL_WEB_BILLING_TEST_TRADE, new String[]{});
    }

    /**
     * Storage permissions that are requested before the login panel opens on newer Android
     * versions.
     */
    private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    public static void OpenLoginAccountPanel(){

        // Runs on the activity's UI thread because it switches view frames and may show permission
        // and alert dialogs. The caller returns at once.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Android 6.0 (API 23) and later grant these permissions at run time, so the panel
                // opens only after the user confirms. Older versions grant them at install, so the
                // else branch opens the panel directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    PermissionManager.PermissionRequestCallbacks tempCallbacks = new PermissionManager.PermissionRequestCallbacks(){
                        @Override
                        public void OnConfirm(String [] PremissionNames){
                            UjLog.LogInfo("permission request OnConfirm");
                            LoginMgr.Instance().SetIsUJLoginUI(true);
                            // Frame choice: saved login info with a bound Facebook account shows
                            // the bind frame. Saved info without a Facebook binding shows the
                            // quick-login frame, and no saved info shows the main login frame. The
                            // pre-23 branch below repeats the same choice, so change both
                            // together.
                            if (LoginMgr.Instance().HasInfoForLogin())
                            {
                                if (FacebookPlatform.IsBindFacebook()) ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_BIND);
                                else ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_QUICK);
                            }else{
                                ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_MAIN);
                            }
                        }

                        @Override
                        public void OnCancel(String [] PremissionNames){
                            // Cancelling only logs, so no login frame opens.
                            UjLog.LogInfo("permission request OnCancel");
                        }

                        @Override
                        public void OnDenied(String [] PremissionNames){
                            // On denial the user is offered a jump to the app's permission
                            // settings. Declining that dialog does nothing, and no login frame
                            // opens.
                            UjAlertDialog.Event tempEvent = new UjAlertDialog.Event() {
                                @Override
                                public void OnConfirm() {
                                    PermissionManager.Instance().OpenPermissionSetting();
                                }

                                @Override
                                public void OnCancel() {
                                }
                            };
                            UjAlertDialog.Instance().Create(UjTools.GetStringResource("gotopermissionsetting"), tempEvent);
                        }

                    };
                    PermissionManager.Instance().RequestPermissionsByDialog(PERMISSIONS_STORAGE, UjTools.GetStringResource("needpermission"), tempCallbacks);
                }
                else{
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    if (LoginMgr.Instance().HasInfoForLogin())
                    {
                        if (FacebookPlatform.IsBindFacebook()) ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_BIND);
                        else ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_QUICK);
                    }else{
                        ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_MAIN);
                    }
                }

            }
        });
    }

    /**
     * Shows the recording toast and then starts recording. duration is passed to VoiceRecorder
     * unchanged; the overload without it leaves the length to VoiceRecorder.
     */
    public static void RecordStart_SyncLock(int duration){
        UjTools.SafeToast(UjTools.GetStringResource("VoiceRecord"));
        VoiceRecorder.Instance().RecordStart_SyncLock(duration);
    }

    public static void RecordStart_SyncLock() {
        UjTools.SafeToast(UjTools.GetStringResource("VoiceRecord"));
        VoiceRecorder.Instance().RecordStart_SyncLock();
    }

    public static void RecordStop_SyncLock(){
        VoiceRecorder.Instance().RecordStop_SyncLock();
    }

    public static void AdjustStreamVolum(){
        VoiceRecorder.Instance().AdjustStreamVolum();
    }

    public static void DownloadAndPlayFile(String url){
        DSSManager.Instance().DownloadAndPlayFile(url);
    }

    public static void SetValue_SystemSetting(String keyword, String value){
        SystemSetting.Instance().SetValue(keyword, value);
    }

    public static String GetValue_SystemSetting(String keyword){
        return SystemSetting.Instance().GetValue(keyword);
    }

    /**
     * Sets a global flag in MarsDefine, which affects every reader of USE_SYSTEM_DATA and not only
     * this class.
     */
    public static void UseSystemData(boolean set){
        MarsDefine.USE_SYSTEM_DATA = set;
    }

    /**
     * Looks up message in the map and invokes its handler on the singleton with Data as the only
     * argument. An unregistered code makes get return null. That failure, and any exception thrown
     * inside a handler, is caught and printed, so callers never see an error.
     */
    public void DoMessageProcess(String message, String[] Data)
    {
        try {
            // Wrapping Data in an Object[] keeps invoke's varargs from spreading the String[]
            // elements into separate arguments.
            Object[] parameter = new Object[]{Data};
            // For the static handlers below, Method.invoke ignores the Instance() receiver.
            mMsgProcesses.get(message).invoke(Instance(), parameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MarsPlatform(){
        // If any getMethod lookup below throws, the remaining puts are skipped and those codes
        // stay unregistered.
        mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

        // Handlers are looked up by name and dispatched via reflection in DoMessageProcess
        try{
            mMsgProcesses.put(MARS_PLATFORM_TEST_MSG, getClass().getMethod("MsgProcessTest", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_SUCCESS, getClass().getMethod("MsgProcessSuccess", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_ERROR, getClass().getMethod("MsgProcessError", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_BIND_SUCCESS, getClass().getMethod("MsgProcessDelegateBindSuccess", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_NET_ERROR, getClass().getMethod("MsgProcessNetError", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_ADD_PROTOCOL, getClass().getMethod("MsgProcessAdditionalProtocol", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_CLEAR_USERINFO, getClass().getMethod("MsgProcessClearUserInfo", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_UPLOAD_SUCCESS, getClass().getMethod("MsgProcessVoiceUploadSuccess", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, getClass().getMethod("MsgProcessLoginViewClose", String[].class));
        }catch(NoSuchMethodException e){
            e.printStackTrace();
        }
    }

    /**
     * Each handler passes Data straight to the Callback method of the same meaning. The first four
     * are instance methods and the rest static; getMethod finds both kinds because all are public.
     */
    public void MsgProcessTest(String[] Data){
        Callback.doMsgProcessDelegateTest(Data);
    }

    public void MsgProcessSuccess(String[] Data)
    {
        Callback.doMsgProcessDelegateSuccess(Data);
    }

    public void MsgProcessError(String[] Data)
    {
        Callback.doMsgProcessDelegateError(Data);
    }

    public void MsgProcessNetError(String[] Data){
        Callback.doMsgProcessDelegateNetError(Data);
    }

    public static void MsgProcessDelegateBindSuccess(String[] Data){
        Callback.doMsgProcessDelegateBindSuccess(Data);
    }

    public static void MsgProcessAdditionalProtocol(String[] Data){
        Callback.doMsgProcessDelegateAdditionalProtocol(Data);
    }

    public static void MsgProcessClearUserInfo(String[] Data){
        Callback.doMsgProcessClearUserInfo(Data);
    }
    public static void MsgProcessVoiceUploadSuccess(String[] Data){Callback.doMsgProcessVoiceUploadSuccess(Data);}
    public static void MsgProcessLoginViewClose(String[] Data){Callback.doMsgProcessLoginViewClose(Data);}
}
