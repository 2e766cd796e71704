package com.pribevan.mars.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the network agents. Each agent queues its tasks by handle id and posts them, in order,
 * on its own background thread to its server URL (plus the handler's subUrl); the result goes
 * back to the handler on the UI thread.
 */
public abstract class NetworkAgentBase {

	/**
	 * Called with the task id after a finished task is removed (NetMgr drops its id map entry).
	 */
	public interface DoAfterSafeDeleteProcesser
	{
		public void DoProcess(int taskID);
	}

	public static DoAfterSafeDeleteProcesser doAfterSafeDeleteProcesser = null;

	public static final int TIMEOUT_MS = 15000;

	// One counter for all agents: NetMgr keeps the ids of every agent in one map.
	private static final AtomicInteger _nextHandleID = new AtomicInteger(0);

	private class NetTask
	{
		NetTaskHandlerBase handler;
		boolean autoCloseProgress;
		volatile NetworkDefineBase.NetState state = NetworkDefineBase.NetState.WAITING;
	}

	private final String _url;
	private boolean _autoCloseProgress = true;
	private final Map<Integer, NetTask> _tasks = new ConcurrentHashMap<Integer, NetTask>();
	private final Handler _uiHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService _executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "MarsNetworkAgent");
		t.setDaemon(true);
		return t;
	});

	public NetworkAgentBase(String url)
	{
		_url = url;
	}

	public abstract NetTaskHandlerBase GetHandler(int cmd);

	public abstract NetTaskHandlerBase GetHandler(int cmd, int additionalCmd);

	public int AddNetworkTaskData(int cmd, String[] params)
	{
		if (NeedsLogin(cmd))
			return -1;
		return AddTask(GetHandler(cmd), cmd, params);
	}

	public int AddNetworkTaskData(int cmd, int additionalCmd, String[] params)
	{
		if (NeedsLogin(cmd))
			return -1;
		return AddTask(GetHandler(cmd, additionalCmd), cmd, params);
	}

	/**
	 * Mars commands other than the logins and the error log (also sent at start-up) carry the
	 * session of a login. Before a login they are not queued, and the -1 tells the caller so (the
	 * billing code reads it as "not logged in").
	 */
	private boolean NeedsLogin(int cmd)
	{
		if (!(this instanceof MarsNetworkAgent))
			return false;
		switch (cmd)
		{
			case MarsNetworkAgent.PROTOCOL_LOGIN_QUICKLOGIN:
			case MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK:
			case MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK_V2:
			case MarsNetworkAgent.PROTOCOL_LOGIN_PLAYERID:
			case MarsNetworkAgent.PROTOCOL_LOGIN_PLATFORM:
			case MarsNetworkAgent.PROTOCOL_LOGIN_PLATFORMV2:
			case MarsNetworkAgent.PROTOCOL_LOGIN_SESSION:
			case MarsNetworkAgent.PROTOCOL_SEND_LOGTOSERVER:
				return false;
		}
		if (!TextUtils.isEmpty(LoginMgr.Instance().GetLoginSession()))
			return false;
		UjLog.LogWarn("cmd " + cmd + " needs a login");
		return true;
	}

	public NetworkDefineBase.NetState GetNetState(int handleID)
	{
		NetTask task = _tasks.get(handleID);
		return task == null ? NetworkDefineBase.NetState.NONE : task.state;
	}

	public void SetAutoCloseProgress(boolean autoClose)
	{
		_autoCloseProgress = autoClose;
	}

	public static boolean isConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) MarsMain.Instance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private int AddTask(NetTaskHandlerBase handler, int cmd, String[] params)
	{
		if (handler == null)
		{
			UjLog.LogWarn(getClass().getSimpleName() + " has no handler for cmd " + cmd);
			return -1;
		}
		final NetTask task = new NetTask();
		task.handler = handler;
		// GetHandler has just set the flag for this command.
		task.autoCloseProgress = _autoCloseProgress;
		handler.handleID = _nextHandleID.incrementAndGet();
		handler.cmd = cmd;
		handler.args = params;
		_tasks.put(handler.handleID, task);
		_executor.execute(() -> RunTask(task));
		return handler.handleID;
	}

	// Worker thread: posts the request and fills the handler's result fields.
	private void RunTask(final NetTask task)
	{
		final NetTaskHandlerBase handler = task.handler;
		task.state = NetworkDefineBase.NetState.TRANSMITTING;
		String url = _url;
		boolean failed = true;
		HttpURLConnection conn = null;
		try
		{
			String data = handler.GetTransmitData();
			url = _url + handler.subUrl;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			OutputStream out;
			if (handler.fileName != null)
			{
				// A handler that names a file uploads its raw bytes.
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				out = conn.getOutputStream();
				InputStream in = new FileInputStream(new File(handler.filePath, handler.fileName));
				Copy(in, out);
				in.close();
			}
			else
			{
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				out = conn.getOutputStream();
				out.write(data.getBytes("UTF-8"));
			}
			out.close();

			handler.responseCode = conn.getResponseCode();
			if (handler.responseCode == HttpURLConnection.HTTP_OK)
			{
				if (OverridesDownloadProcess(handler))
				{
					handler.DoDownloadProcess(conn);
				}
				else
				{
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					Copy(in, buf);
					in.close();
					handler.resData = buf.toString("UTF-8");
				}
			}
			failed = false;
		}
		catch (SocketTimeoutException e)
		{
			handler.timeOut = true;
			handler.exception = e.toString();
		}
		catch (MalformedURLException e)
		{
			handler.malFormedURL = true;
			handler.exception = e.toString();
		}
		catch (InterruptedIOException e)
		{
			handler.interrupted = true;
			handler.exception = e.toString();
		}
		catch (IOException e)
		{
			handler.ioException = true;
			handler.exception = e.toString();
		}
		catch (Exception e)
		{
			handler.exception = e.toString();
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}

		task.state = failed ? NetworkDefineBase.NetState.FAILED : NetworkDefineBase.NetState.REPLIED;
		final String finalUrl = url;
		final boolean finalFailed = failed;
		_uiHandler.post(() -> FinishTask(task, finalUrl, finalFailed));
	}

	// UI thread: hands the result to the handler, then removes the task.
	private void FinishTask(NetTask task, String url, boolean failed)
	{
		NetTaskHandlerBase handler = task.handler;
		try
		{
			if (failed)
			{
				handler.DoNetError("POST");
			}
			else if (handler.responseCode != HttpURLConnection.HTTP_OK)
			{
				handler.DoResponseCodeError(url, handler.responseCode);
			}
			else if (handler.resData != null)
			{
				handler.DoNetReply();
			}
		}
		finally
		{
			if (task.autoCloseProgress)
				WaitProgress.Instance().DismissProgress();
			_tasks.remove(handler.handleID);
			if (doAfterSafeDeleteProcesser != null)
				doAfterSafeDeleteProcesser.DoProcess(handler.handleID);
		}
	}

	private static boolean OverridesDownloadProcess(NetTaskHandlerBase handler)
	{
		try {
			return handler.getClass().getMethod("OnDownloadProcess", HttpURLConnection.class).getDeclaringClass() != NetTaskHandlerBase.class;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	private static void Copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0)
			out.write(buf, 0, len);
	}
}
