/*
 * Password-change screen bound to the "changepassword" layout. The constructor looks up three text
 * fields and three image buttons by name and attaches one listener to each button. The OK listener
 * checks in a fixed order: the account is an e-mail address, the current password has a valid
 * format, the new password has a valid format, and the new password differs from the current one.
 * It stops with a toast at the first failure. Only when every check passes does it lower-case the
 * account and hand all three values to LoginMgr. Back switches to the FRAME_ID_UJLOGIN frame, and
 * exit asks ViewMgr to delete all frames.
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

public class ChangeUJAccountFrameView extends FrameViewBase
{
	private int _step = 0;
	EditText _editTextAcc = null;
	EditText _editTextPw = null;
	EditText _editTextNewPW = null;
	ImageButton _imgBtnOk = null;
	ImageButton _imgBtnBack = null;
	ImageButton _imgExit = null;
	 
	public ChangeUJAccountFrameView()
	{
		super("changepassword");
	
		_editTextAcc = (EditText)GetComponent("ujaccedit_ch_pw");
		_editTextPw = (EditText)GetComponent("ujpwedit_ch_pw");
		_editTextNewPW = (EditText)GetComponent("ujnewpwedit_ch_pw");
		
		_imgBtnOk = (ImageButton)GetComponent("oktochangebtn");
		_imgBtnBack = (ImageButton)GetComponent("backloginbtn");
		_imgExit = (ImageButton)GetComponent("exitchangebtn");
		
		// The listener fields are assigned by field initializers, which run before this
		// constructor body, so they are non-null here.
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
	{@Override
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
		if(!UjTools.CheckPasswordFormat(_editTextNewPW.getText().toString()))
		{
			UjTools.SafeToast(UjTools.GetStringResource("NewPasswordFormatError"));
			return;
		}
		// The texts are compared exactly, so passwords that differ only in letter case count as
		// different and pass this check.
		if(_editTextNewPW.getText().toString().equals(_editTextPw.getText().toString()))
		{
			UjLog.LogErr(UjTools.GetStringResource("SamePasswordError"));
			UjTools.SafeToast(UjTools.GetStringResource("SamePasswordError"));
			return;
		}
		// The lower-cased account is written back into the field and read again for the request,
		// so the screen shows the same value that is sent.
		_editTextAcc.setText(_editTextAcc.getText().toString().toLowerCase());
		LoginMgr.Instance().ModifyUJPassword(_editTextAcc.getText().toString(), _editTextPw.getText().toString(), _editTextNewPW.getText().toString());
	
	
	}};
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
