/*
 * Account-recovery screen bound to the "forgotaccount" layout. On OK, the entered account must
 * pass the e-mail check. The device id from LoginMgr and the account are then sent through NetMgr
 * to the API agent with PROTOCOL_API_FORGOT_UJACCOUNT. After that a "Password Sended" toast is
 * shown and the screen switches to FRAME_ID_UJLOGIN. Back switches to that same frame.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.apiagent.ApiNetworkAgent;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class ForgotUJAccountFrameView extends FrameViewBase
{
	private int _step = 0;
	EditText _editTextAcc = null;
	ImageButton _imgBtnOk = null;
	ImageButton _imgBtnBack = null;
	
	 
	public ForgotUJAccountFrameView()
	{
		super("forgotaccount");
		_editTextAcc = (EditText)GetComponent("ujaccedit");
		_imgBtnOk = (ImageButton)GetComponent("oktosendbtn");
		_imgBtnBack = (ImageButton)GetComponent("backloginbtn");
		
		_imgBtnOk.setOnClickListener(_listenBtnOk);
		_imgBtnBack.setOnClickListener(_listenBtnBack);
	}
	@Override
	public void DoDestroy()
	{
		
	}
	
	@Override
	public void DoVisible()
	{
		
	}
	@Override
	public void DoHide()
	{
		
	}
	@Override
	public boolean IsProtected()
	{
		return false;
	}
	 
	View.OnClickListener _listenBtnOk = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The account is sent as typed, without the lower-casing the create and change screens
			// apply.
			if(!UjTools.IsEmailAddress(_editTextAcc.getText().toString()))
			{
				UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
				UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
				return;
			}
			
			
			// The array holds the device id first and the account second, in the command's
			// argument order; the toast and frame switch follow straight after this call, and
			// nothing here inspects a reply first.
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ApiAgent, ApiNetworkAgent.PROTOCOL_API_FORGOT_UJACCOUNT, new String[]
				{
					LoginMgr.Instance().GetDeviceID(),
					_editTextAcc.getText().toString(),
				});
			UjLog.LogInfo("Password Sended");
			UjTools.SafeToast("Password Sended");
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJLOGIN);
			

		}
	};
	View.OnClickListener _listenBtnBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			UjLog.LogInfo("Back to Login");
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJLOGIN);
		}
	};
	View.OnClickListener _listenBtnExit = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
		}
	};
}
