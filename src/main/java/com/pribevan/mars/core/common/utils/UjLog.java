/*
 * Writes log lines under the "MARS" tag through android.util.Log. A level is written only when
 * MarsDefineBase.Debug_Threadhold is at or below that level's Log constant. Errors can also be
 * forwarded to a server through NetMgr.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.core.MarsDefineBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

public class UjLog {

	public static final String TAG = "MARS";

	//Error
	public static void LogErr(String msg) {
		LogErr(msg, false);
	}
	public static void LogErr(String msg, boolean sendToServer) {
		LogErr(msg, null, sendToServer);
	}
	public static void LogErr(String msg, Throwable e) {
		LogErr(msg, e, false);
	}
	/**
	 * The server send needs sendToServer, a threshold that lets errors through and
	 * Debug_SendErrToServer set; clearing the flag after sending means later errors are not sent
	 * until it is set again. Example: with threshold Log.WARN, errors are written but LogInfo
	 * output is skipped.
	 */
	public static void LogErr(String msg, Throwable e, boolean sendToServer) {
		if (MarsDefineBase.Debug_Threadhold <= Log.ERROR) {
			if (e != null) {
				Log.e(TAG, msg, e);
			} else {
				Log.e(TAG, msg);
			}
			if(!sendToServer) return;
			if(MarsDefineBase.Debug_SendErrToServer)
			{
				NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_SEND_LOGTOSERVER, new String[]{msg, "", "0"});
				MarsDefineBase.Debug_SendErrToServer = false;
			}
		}
	}

	// Warning
	public static void LogWarn(String msg) {
		LogWarn(msg, null);
	}
	public static void LogWarn(String msg, Throwable e) {
		if (MarsDefineBase.Debug_Threadhold <= Log.WARN) {
			if (e != null) {
				Log.w(TAG, msg, e);
			} else {
				Log.w(TAG, msg);
			}
		}

	}

	// Info
	public static void LogInfo(String msg) {
		LogInfo(msg, null);
	}
	public static void LogInfo(String msg, Throwable e) {
		if (MarsDefineBase.Debug_Threadhold <= Log.INFO) {
			if (e != null) {
				Log.i(TAG, msg, e);
			} else {
				Log.i(TAG, msg);
			}
		}

	}

	// Debug
	public static void LogDebug(String msg) {
		// Debug output has no Throwable variant.
		if (MarsDefineBase.Debug_Threadhold <= Log.DEBUG) Log.d(TAG, msg);
	}

}
