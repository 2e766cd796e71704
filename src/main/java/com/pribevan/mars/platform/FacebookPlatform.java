package com.pribevan.mars.platform;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Facebook platform (account type 1). Routes the tag "4" codes "1" to "3" (success, cancel,
 * error, with the API name as data[0]) to the static Callback through reflection, logs in through
 * FacebookPlugin, and tells whether the account is bound to Facebook.
 */
public class FacebookPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {

    public static MessageProcess Callback;
    private Map<String, Method> mMsgProcesses;

    public static String FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
    public static String FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
    public static String FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG = "3";
    public static String LOGIN_API = "login";
    public static String REQUEST_PERMISSION_API = "RequestPermission";
    public static String SHAREPHOTO_API = "SharePhoto";
    public static String GAMEREQUEST_API = "GameRequest";
    public static String FRIENDLIST_API = "FriendList";
    public static String REQUESTLIST_API = "RequestList";

    /**
     * Success data is {API, user id, post id, request id or JSON}, cancel data {API}, error data
     * {API, error message}.
     */
    public interface MessageProcess
    {
        void doFacebookCallbackOnSuccess(String[] strData);
        void doFacebookCallbackOnCancel(String[] strData);
        void doFacebookCallbackOnError(String[] strData);
    }

    private static FacebookPlatform _instance;
    public static FacebookPlatform Instance(){
        if(_instance == null)
            _instance = new FacebookPlatform();

        return _instance;
    }

    public FacebookPlatform(){
        mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

        try{
            mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getMethod("MsgProcessOnSuccess", String[].class));
            mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, getClass().getMethod("MsgProcessOnCancel", String[].class));
            mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, getClass().getMethod("MsgProcessOnError", String[].class));
        }catch(NoSuchMethodException e){
            e.printStackTrace();
        }
    }

    /**
     * An unknown code or a failing handler is caught and printed.
     */
    public void DoMessageProcess(String message, String[] Data)
    {
        try {
            Object[] parameter = new Object[]{Data};
            mMsgProcesses.get(message).invoke(Instance(), parameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void MsgProcessOnSuccess(String[] Data)
    {
        Callback.doFacebookCallbackOnSuccess(Data);
    }

    public void MsgProcessOnCancel(String[] Data)
    {
        Callback.doFacebookCallbackOnCancel(Data);
    }

    public void MsgProcessOnError(String[] Data)
    {
        Callback.doFacebookCallbackOnError(Data);
    }

    @Override
    protected boolean DoInitialize(Object[] params){
        CB_init(params);

        return true;
    }

    /**
     * Without a network connection, login returns false and no Facebook login is started.
     */
    @Override
    protected boolean DoLogin(Object[] params){
        if(!NetMgr.Instance().NetworkDetect()){
            return false;
        }

        CB_login(params);

        return true;
    }

    @Override
    public void CB_init(Object[] params)
    {
        UjLog.LogInfo("FacebookPlatform : do init");
    }

    /**
     * params are the read permissions (a String[]); 1 is the account type PlatformMgr uses for
     * this class.
     */
    @Override
    public void CB_login(Object[] params)
    {
        UjLog.LogInfo("FacebookPlatform : do login");
        String[] permissions = (String[]) params;
        FacebookPlugin.Instance().ForceLogin(permissions, MarsDefines.Platform.FACEBOOK);
    }

    /**
     * True when the stored bind platform is the Facebook one ("_UJ_FB_").
     */
    public static boolean IsBindFacebook()
    {
        return LoginMgr.Instance().GetBindPlatform().equals(UjTools.GetSnsPrefix(MarsDefines.Platform.FACEBOOK));
    }

    public static void LogOut(){
        FacebookPlugin.Instance().ForceLogOut();
    }
}
