/*
 * Developer login screen bound to the "devlogin" layout. Three image buttons get listeners, and
 * each listener first requires the "provision" check box to be ticked. If it is not ticked, the
 * listener shows a NotCheckProvision toast and returns. When it is ticked, the listeners ask
 * LoginMgr for a one-click login, an SNS login through LoginBySNS, or a third login path
 * respectively.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;

public class DevLoginFrameView extends FrameViewBase
{
	private int _step = 0;
	ImageButton _onclick = null;
	ImageButton _ujacc = null;
	ImageButton _fbacc = null;
	ImageButton _googleacc = null;
	CheckBox _checkBox = null;
	Button _btnLogin = null;

	public DevLoginFrameView()
	{
		super("devlogin");
		
		_onclick = (ImageButton)GetComponent("onclicklogin");
		_ujacc = (ImageButton)GetComponent("login_ujacc");
		_fbacc = (ImageButton)GetComponent("AccFB");
		_googleacc = (ImageButton)GetComponent("AccGoogle");
		// The one check box is shared by all three listeners as their common gate.
		_checkBox = (CheckBox)GetComponent("provision");
		
		_onclick.setOnClickListener(_listenBtnOneClick);
		_ujacc.setOnClickListener(_listenBtnUJacc);
		_fbacc.setOnClickListener(_listenBtnFBacc);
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
	View.OnClickListener _listenBtnOneClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The check box is read when the button is pressed, so ticking it any time after the
			// screen opens is enough.
			if(!_checkBox.isChecked())
			{
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
			LoginMgr.Instance().LoginByOneClickV2();
	
		}
	};
	View.OnClickListener _listenBtnUJacc = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			if(!_checkBox.isChecked())
			{
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
			// The false argument goes unchanged to LoginBySNS, which decides what it means.
			LoginMgr.Instance().LoginBySNS(MarsDefines.Platform.PRIBEVAN, false);
		}
	};
	View.OnClickListener _listenBtnFBacc = new View.OnClickListener() {
		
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
}
