/*
 * Base class for one network request: callers fill the request fields and error flags, then call
 * the Do* entry points, which hand off to On* hooks that subclasses implement. The error entry
 * points log the failure and dismiss the shared WaitProgress overlay. GetTransmitData supplies the
 * request body, and optRequestArgs reads the positional args with a default.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;

import java.net.HttpURLConnection;

public abstract class NetTaskHandlerBase{

	public int handleID;
	public int cmd;
	public String filePath;
	public String fileName;
	public String[] args;	
	public String subUrl = "";	
	public int requestType = 1002;
	public String exception = "";
	/**
	 * Stays -1 until a response code is stored.
	 */
	public int responseCode = -1;
	public boolean timeOut = false;
	public boolean malFormedURL = false;
	public boolean ioException = false;
	public boolean interrupted = false;
	public String resData;
	
	public NetTaskHandlerBase(int requestType)
	{
		this.requestType = requestType;
	}
	
	public void DoNetReply()
	{
		OnNetReply();
	}
	
	public void DoDownloadProcess(HttpURLConnection httpConn)
	{
		OnDownloadProcess(httpConn);
	}
	
	/**
	 * The subclass hook runs first, while the overlay is still up. Each error flag that is set is
	 * then logged, and several may be set at once; the overlay is dismissed last.
	 */
	public void DoNetError(String httpMethod)
	{
		OnNetError(httpMethod);
		
		if(timeOut)
		{
			UjLog.LogErr("!!!!! timeOut Error, cmd = " + cmd);
			UjLog.LogErr("!!!!! exception = " + exception);			
		}
		if(malFormedURL)
		{
			UjLog.LogErr("!!!!! malFormedURL Error, cmd = " + cmd);
			UjLog.LogErr("!!!!! exception = " + exception);
		}
		if(ioException)
		{
			UjLog.LogErr("!!!!! ioException Error, cmd = " + cmd);
			UjLog.LogErr("!!!!! exception = " + exception);
		}
		if(interrupted)
		{
			UjLog.LogErr("!!!!! interrupted Error, cmd = " + cmd);
			UjLog.LogErr("!!!!! exception = " + exception);
		}
		
		WaitProgress.Instance().DismissProgress();
	}
	
	/**
	 * Unlike DoNetError, this shows a toast and dismisses the overlay before calling the hook.
	 */
	public void DoResponseCodeError(String url, int code)
	{
		UjLog.LogErr("!!!!! ResponseCode Error, cmd = " + cmd + ", code = " + code + ", url = " + url);
		UjTools.SafeToast(UjTools.GetStringResource("ResErrorCode") + code);			
		WaitProgress.Instance().DismissProgress();
		OnResponseCodeError(url, code);
	}
	public abstract void OnNetReply();
	/**
	 * The default only logs a warning; subclasses that download must override it.
	 */
	public void OnDownloadProcess(HttpURLConnection httpConn)
	{
		UjLog.LogWarn("Please overwrite OnDownloadProcess, When extends NetTaskHandlerBase");
	}
	public abstract void OnNetError(String httpMethod);
	public abstract void OnResponseCodeError(String url, int code);
	public abstract String GetTransmitData();	

	public String optRequestArgs(int index)
	{
		return optRequestArgs(index, "");
	}
	
	/**
	 * args must be set first. With two args, index 1 returns args[1] and index 2 returns
	 * defaultValue; a negative index throws.
	 */
	public String optRequestArgs(int index, String defaultValue)
	{
		if(args.length > index)
		{
			return args[index];
		}
		else
		{
			return defaultValue;
		}
	}
	
	public boolean haveError()
	{
		// Non-short-circuit OR: true if any of the four error flags is set.
		return timeOut | malFormedURL | ioException | interrupted;
	}
	
	public boolean IsTimeout()
	{
		return timeOut;		
	}
	public boolean IsMalFormedURL()
	{
		return malFormedURL;		
	}
	public boolean IsIoException()
	{
		return ioException;
	}	
	public boolean IsInterrupted() 
	{
		return interrupted;
	}
}
