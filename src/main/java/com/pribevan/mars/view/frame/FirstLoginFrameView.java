/*
 * First-run login screen bound to the "firstlogin" layout. The constructor finds five image
 * buttons and the "provision" check box and attaches a listener to each button. The three login
 * listeners share a gate: with the check box unticked they toast NotCheckProvision and stop.
 * Otherwise they call LoginMgr for an SNS login, a one-click login or a third login path. The exit
 * listener asks ViewMgr to delete all frames, and the get-back listener does nothing on click.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewMgr;

public class FirstLoginFrameView extends FrameViewBase
{
	private int _step = 0;
	ImageButton _imgUJAcc = null;
	ImageButton _imgOneClick = null;
	ImageButton _imgFBAcc = null;
	ImageButton _imgGetBack = null;
	ImageButton _imgExit = null;
	CheckBox _checkBox = null;
	/**
	 * Being public and static, this flag is one value shared by all instances and reachable from
	 * other classes; no code in this class writes it.
	 */
	public static boolean doForgot = false;

	public FirstLoginFrameView()
	{
		super("firstlogin");
		
		_imgUJAcc = (ImageButton)GetComponent("firstlogin_ujacc");
		_imgOneClick = (ImageButton)GetComponent("firstlogin_onclick");
		_imgFBAcc = (ImageButton)GetComponent("firstlogin_facebook");
		_imgGetBack = (ImageButton)GetComponent("getbackacc");
		_imgExit = (ImageButton)GetComponent("exitfirstloginbtn");
		_checkBox = (CheckBox)GetComponent("provision");
		
		_imgExit.setOnClickListener(_listenBtnExit);
		_imgUJAcc.setOnClickListener(_listenBtnUJacc);
		_imgOneClick.setOnClickListener(_listenBtnOneClick);
		_imgFBAcc.setOnClickListener(_listenBtnFBAcc);
		_imgGetBack.setOnClickListener(_listenBtnGetBack);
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
	View.OnClickListener _listenBtnUJacc = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The check box is read at click time, so its state when the screen opened does not
			// matter.
			if(!_checkBox.isChecked())
			{
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
			
			// Unlike the other login listeners, this one toasts LoginByUJAcc before starting the
			// login.
			UjTools.SafeToast(UjTools.GetStringResource("LoginByUJAcc"));
			LoginMgr.Instance().LoginBySNS(MarsDefines.Platform.PRIBEVAN, false);
		}
	};
	View.OnClickListener _listenBtnOneClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(!_checkBox.isChecked())
			{
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
			LoginMgr.Instance().LoginByOneClickV2();
		}
	};
	View.OnClickListener _listenBtnFBAcc = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View v)
		{
			if(!_checkBox.isChecked())
			{
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
			LoginMgr.Instance().LoginByPribevanFacebook();
		}
	};
	View.OnClickListener _listenBtnGetBack = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View v)
		{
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
