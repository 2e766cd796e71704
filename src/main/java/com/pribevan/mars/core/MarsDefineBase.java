package com.pribevan.mars.core;

import android.util.Log;

/**
 * Settings of the Mars core that MarsDefine inherits: the log threshold, the one-shot switch for
 * sending an error log to the server, and the default switch flags.
 */
public class MarsDefineBase
{
	/** UjLog drops messages whose android.util.Log level is below this. **/
	public static int Debug_Threadhold = Log.VERBOSE;

	/** UjLog.LogErr(msg, true) sends one error to the server while this is true, then clears it. **/
	public static boolean Debug_SendErrToServer = true;

	/** Default switch flags (bits such as MarsDefine.FLAG_SET_NICKNAME) when none are stored. **/
	public static int SwitchController = 0;
}
