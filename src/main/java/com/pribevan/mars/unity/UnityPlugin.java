package com.pribevan.mars.unity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

/**
 * Takes the requests the Unity side sends through MarsPlatform.UnityFC_* and carries them out on
 * the UI thread: open the main frame or the web frame.
 */
public class UnityPlugin
{
	private static UnityPlugin _instance = null;
	public static final int MESSAGE_OPEN_WEB_FRAME = 0;
	public static final int MESSAGE_OPEN_MAIN_FRAME = 1;

	static public UnityPlugin Instance()
	{
		if(_instance == null)
			_instance = new UnityPlugin();
		return _instance;
	}

	public void SendMessageToPlugin(final int msgId, final String[] data)
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				switch(msgId)
				{
				case MESSAGE_OPEN_WEB_FRAME:
					// No url is given here, so the web frame opens on a blank page.
					ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJ_WEB_BILLING);
					break;
				case MESSAGE_OPEN_MAIN_FRAME:
					ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MAIN);
					break;
				default:
					UjLog.LogErr("UnityPlugin : unknown message " + msgId);
					break;
				}
			}
		});
	}
}
