/*
 * Tracks the account's phone-binding state and turns server replies into Callback events. Replies
 * arrive as a string code plus data through DoMessageProcess, which reflectively calls the handler
 * registered for that code. The status reply fills the fields, and the bind, pass and send-code
 * replies combine their result with those fields to pick an event. Times are stored as absolute
 * epoch seconds, and the Get...Time methods turn them into seconds remaining, floored at zero. The
 * static request methods only send commands to the MARS agent, and their results come back later
 * as messages.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TelephoneVerifyPlatform {
    public static MessageProcess Callback;
    private Map<String, Method> mMsgProcesses;

    /**
     * These codes are map keys. The handler names registered for them do not match their meaning;
     * the comments on the handlers give it.
     */
    public static String TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG = "1";
    public static String TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG = "2";
    public static String TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG = "3";
    public static String TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "4";

    /**
     * Whether a telephone is bound. Only the status reply sets it, and it decides whether a
     * refused code counts against the pass request or against the bind.
     */
    private boolean _isBind;
    /**
     * Epoch second at which the bind lock ends; GetBindFailTime reports the seconds left.
     */
    private int _bindFailTime;
    /**
     * Epoch second at which the current verify code expires.
     */
    private int _verifyCodeExpiryTime;
    /**
     * Epoch second at which the granted pass ends; GetPassTime reports the seconds left.
     */
    private int _passTime;
    /**
     * Failures reported by the status reply, plus one each time a code sent for binding expires
     * while still awaited.
     */
    private int _bindFailCount;
    /**
     * True between sending a code for binding and either its bind result or its expiry.
     * GetVerifyCodeExpiryTime clears it when it counts the expiry.
     */
    private boolean _isWaitToVerify;

    public TelephoneVerifyPlatform(){
        _isBind = false;
        _bindFailTime = 0;
        _verifyCodeExpiryTime = 0;
        _passTime = 0;
        _bindFailCount = 0;
        _isWaitToVerify = false;

        mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

        try{
            mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, getClass().getMethod("MsgProcessTest", String[].class));
            mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, getClass().getMethod("MsgProcessSuccess", String[].class));
            mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, getClass().getMethod("MsgProcessError", String[].class));
            mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, getClass().getMethod("MsgProcessNetError", String[].class));
        }catch(NoSuchMethodException e){
            e.printStackTrace();
        }
    }

    public interface MessageProcess
    {
        void doEventBindFailLock();
        void doEventTelephoneNumberRepeat();
        void doEventBindSucceeded();
        void doEventBindFailed();
        void doEventVerifyCodeTimeout();
        void doEventRequestPassSucceeded();
        void doEventRequestPassFailed();
        void doEventHasBinded();
    }

    private static TelephoneVerifyPlatform _instance;
    public static TelephoneVerifyPlatform Instance(){
        if(_instance == null)
            _instance = new TelephoneVerifyPlatform();

        return _instance;
    }

    /**
     * Works like MarsPlatform's dispatch. An unknown code or a handler exception, such as a null
     * Callback or malformed Data, is caught and printed.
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

    /**
     * Code "1", data as TelephoneVerify.SendTelephoneVerifyStatus sends it. A running bind lock
     * is reported first, else a bound telephone.
     */
    public void MsgProcessTest(String[] Data)
    {
        // Data needs at least six entries, and index 3 is not read. A non-numeric entry makes
        // parseInt throw, which DoMessageProcess catches, leaving the fields assigned before it
        // already updated.
        _isBind = Data[0].equals("1");
        _bindFailCount = Integer.parseInt(Data[1]);
        _bindFailTime = Integer.parseInt(Data[2]);
        _verifyCodeExpiryTime = Integer.parseInt(Data[4]);
        _passTime = Integer.parseInt(Data[5]);
        // A bound account has no bind code left to await, so any pending wait is dropped.
        if (_isBind) _isWaitToVerify = false;

        if (GetBindFailTime() > 0) Callback.doEventBindFailLock();
        else if (_isBind) Callback.doEventHasBinded();
    }

    /**
     * Code "2", data {"1"} bound or {"0"} refused. A refusal after the code ran out is a timeout.
     */
    public void MsgProcessSuccess(String[] Data)
    {
        // GetVerifyCodeExpiryTime is called only on refusal. That call may first count an expired,
        // awaited code as a failure before the timeout event is sent.
        if (Data[0].equals("1")) {
            _isWaitToVerify = false;
            Callback.doEventBindSucceeded();
        } else if (GetVerifyCodeExpiryTime() == 0) Callback.doEventVerifyCodeTimeout();
        else Callback.doEventBindFailed();
    }

    /**
     * Code "3", data {"1"} pass granted or {"0"} refused. A refusal after the code ran out is a
     * timeout.
     */
    public void MsgProcessError(String[] Data)
    {
        if (Data[0].equals("1")) Callback.doEventRequestPassSucceeded();
        else if (GetVerifyCodeExpiryTime() == 0) Callback.doEventVerifyCodeTimeout();
        else Callback.doEventRequestPassFailed();
    }

    /**
     * Code "4", data {status}. 0: a code was sent (awaited for a bind while not bound yet); 90001:
     * locked after too many failed codes; 90002: number bound to another account; 90003: this
     * account is already bound; any other refusal fails the pass request when bound, else the bind.
     */
    public void MsgProcessNetError(String[] Data)
    {
        switch (Integer.parseInt(Data[0])) {
            // Waiting is armed only for a bind. A code sent while already bound serves the pass
            // request, so its expiry is never counted.
            case 0: _isWaitToVerify = !_isBind; break;
            case 90001: Callback.doEventBindFailLock(); break;
            case 90002: Callback.doEventTelephoneNumberRepeat(); break;
            case 90003: Callback.doEventHasBinded(); break;
            default:
                if (_isBind) Callback.doEventRequestPassFailed();
                else Callback.doEventBindFailed();
        }
    }

    public boolean IsBind() {
        return _isBind;
    }

    public int GetBindFailTime(){
        // Example: a lock ending at second 1000 read at second 940 returns 60, and read at second
        // 1010 returns 0.
        int tempTime = _bindFailTime - (int)(System.currentTimeMillis() / 1000);
        if (tempTime < 0) tempTime = 0;
        return tempTime;
    }

    public int GetVerifyCodeExpiryTime(){
        // Besides returning the seconds left, an expiry seen while a bind code is awaited adds one
        // to _bindFailCount. This happens only once, because the wait flag is cleared at the same
        // time.
        int tempTime = _verifyCodeExpiryTime - (int)(System.currentTimeMillis() / 1000);
        if(tempTime < 0){
            if (_isWaitToVerify) {
                ++_bindFailCount;
                _isWaitToVerify = false;
            }

            tempTime = 0;
        }

        return tempTime;
    }

    public int GetPassTime(){
        int tempTime = _passTime - (int)(System.currentTimeMillis() / 1000);
        if(tempTime < 0) tempTime = 0;
        return tempTime;
    }

    public static void GetTelephoneVerifyStatus()
    {
        TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
    }

    public static void StartTelephoneBind(String TelephoneNumber)
    {
        // Numbers of any length other than ten are dropped without sending, so no reply will
        // follow. A null number throws NullPointerException.
        if (TelephoneNumber.length() != 10) return;
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_START_TELEPHONE_BIND, new String[]{TelephoneNumber});
    }

    public static void DoTelephoneBind(String VerifyCode)
    {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_DO_TELEPHONE_BIND, new String[]{VerifyCode});
    }

    public static void RequestTelephoneVerifyPass()
    {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS, new String[] {});
    }

    public static void DoTelephoneVerifyPass(String VerifyCode)
    {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS, new String[]{VerifyCode});
    }
}
