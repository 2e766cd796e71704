/*
 * Account-creation screen bound to the "createujaccount" layout. The constructor fetches the
 * account, password and confirmation fields plus three buttons, then wires the buttons to
 * listeners held in fields. Pressing OK checks that the account is an e-mail address, that the
 * password has a valid format, and that the confirmation matches. The first failing check shows a
 * toast and stops. On success the account is lower-cased and LoginMgr.CreateUJAccount receives the
 * account and password. Back returns to the FRAME_ID_UJLOGIN frame and exit asks ViewMgr to delete
 * all frames.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class CreateUJAccountFrameView extends FrameViewBase
{
	private int _step = 0;
	EditText _editTextAcc = null;
	EditText _editTextPw = null;
	EditText _editTextComfirm = null;
	ImageButton _imgBtnOk = null;
	ImageButton _imgBtnBack = null;
	ImageButton _imgExit = null;
	 
	public CreateUJAccountFrameView()
	{
		super("createujaccount");
		
		_editTextAcc = (EditText)GetComponent("ujaccedit");
		_editTextPw = (EditText)GetComponent("ujpwedit");
		_editTextComfirm = (EditText)GetComponent("ujpwcomfirmedit");
		_imgBtnOk = (ImageButton)GetComponent("oktosendbtn");
		_imgBtnBack = (ImageButton)GetComponent("ujaccback");
		_imgExit = (ImageButton)GetComponent("exitcreatebtn");
		
		// The listeners come from field initializers that have already run, so each button gets a
		// non-null listener.
		_imgExit.setOnClickListener(_listenBtnExit);
		_imgBtnOk.setOnClickListener(_listenBtnOk);
		_imgBtnBack.setOnClickListener(_listenBtnBack);
	}
	@Override
	public void DoDestroy()
	{
		
	}
	@Override
	public void DoVisible()
	{}
	@Override
	public void DoHide()
	{}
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
			if(!UjTools.IsEmailAddress(_editTextAcc.getText().toString()))
			{
				UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
				UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
				return;
			}
			if(!UjTools.CheckPasswordFormat(_editTextPw.getText().toString()))
			{
				UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
				return;
			}
			// The confirmation is compared only after the password passes its format check, so a
			// badly formed password reports PasswordFormatError even when the two entries also
			// differ.
			if(!_editTextComfirm.getText().toString().equals(_editTextPw.getText().toString()))
			{
				UjLog.LogErr(UjTools.GetStringResource("PasswordConfirmError"));
				UjTools.SafeToast(UjTools.GetStringResource("PasswordConfirmError"));
				return;
			}
			_editTextAcc.setText(_editTextAcc.getText().toString().toLowerCase());
			LoginMgr.Instance().CreateUJAccount(_editTextAcc.getText().toString(), _editTextPw.getText().toString());

			
		}
	};
	
	View.OnClickListener _listenBtnBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			UjLog.LogInfo("Back to Main");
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
