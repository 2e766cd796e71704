/*
 * Adapts Twitter results to the platform layer the same way MarsPlatform does. DoMessageProcess
 * maps codes "1", "2" and "3" to handlers that forward the data to the static Callback's success,
 * cancel and error methods. Callback must be set before any message is dispatched. Init only logs,
 * and DoLogin checks the network before CB_login runs.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TwitterPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {

    /**
     * Static and shared, so assigning it redirects every dispatched Twitter result. If it is null,
     * the handlers throw, and DoMessageProcess only prints the exception.
     */
    public static MessageProcess Callback;
    private Map<String, Method> mMsgProcesses;

    public static String TWITTER_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
    public static String TWITTER_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
    public static String TWITTER_PLATFORM_CALLBACK_ONERROR_MSG = "3";
    public static String LOGIN_API = "login";
    public static String COMPOSE_API = "Compose";

    public interface MessageProcess
    {
        void doTwitterCallbackOnSuccess(String[] strData);
        void doTwitterCallbackOnCancel(String[] strData);
        void doTwitterCallbackOnError(String[] strData);
    }

    private static TwitterPlatform _instance;
    public static TwitterPlatform Instance(){
        if(_instance == null)
            _instance = new TwitterPlatform();

        return _instance;
    }

    /**
     * Registers the three handlers by name. If a lookup fails, the registrations after it are
     * skipped.
     */
    public TwitterPlatform(){
        mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

        try{
            mMsgProcesses.put(TWITTER_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getMethod("MsgProcessOnSuccess", String[].class));
            mMsgProcesses.put(TWITTER_PLATFORM_CALLBACK_ONCANCEL_MSG, getClass().getMethod("MsgProcessOnCancel", String[].class));
            mMsgProcesses.put(TWITTER_PLATFORM_CALLBACK_ONERROR_MSG, getClass().getMethod("MsgProcessOnError", String[].class));
        }catch(NoSuchMethodException e){
            e.printStackTrace();
        }
    }

    /**
     * Wraps Data in an Object[] so invoke passes the array as a single argument. Unknown codes and
     * a null Callback end in a caught, printed exception.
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
        Callback.doTwitterCallbackOnSuccess(Data);
    }

    public void MsgProcessOnCancel(String[] Data)
    {
        Callback.doTwitterCallbackOnCancel(Data);
    }

    public void MsgProcessOnError(String[] Data)
    {
        Callback.doTwitterCallbackOnError(Data);
    }

    @Override
    protected boolean DoInitialize(Object[] params){
        CB_init(params);

        return true;
    }

    @Override
    protected boolean DoLogin(Object[] params){
        // Without a network, DoLogin returns false before CB_login runs.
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

    @Override
    public void CB_login(Object[] params)
    {
        UjLog.LogInfo("FacebookPlatform : do login");
        // The cast needs an array that is a String[] at run time; any other Object[] throws
        // ClassCastException.
        String[] DoubleLogin = (String[]) params;
    }

    public static boolean IsBindTwitter()
    {
        return false;
    }

    public static String GetTwitterUserID()
    {
        return "";
    }

    public static void SetDoubleLogin(String Data)
    {
    }

    public static void Compose(String content, String name){
    }

    public static void LogOut(){
    }
}
