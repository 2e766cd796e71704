/*
 * Entry frame of the login UI, offering one-click, Facebook, password and UJ account login plus a
 * link to the readme. Every login button first requires the provision checkbox to be ticked,
 * showing a toast otherwise. One-click and Facebook set the wait-progress message and call
 * LoginMgr directly, while password login switches to the input frame with this frame as its back
 * target. The readme link is not gated by the checkbox.
 */
package com.pribevan.mars.view.frame;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class Login_MainFrameView extends Login_FrameViewBase {
    
    private ImageButton _loginOC = null;
    private ImageButton _loginFB = null;
    private ImageButton _loginPWD = null;
    private ImageButton _loginUJ = null;
    private CheckBox _checkBox = null;
    private Button _readme = null;
    
    public Login_MainFrameView(Object[] arg)
    {
    	super(ViewDefine.VIEW_LOGIN_MAIN);
    	
    	_loginOC = (ImageButton) GetComponent("btn_login_oc");
    	_loginFB = (ImageButton) GetComponent("btn_login_fb");
    	_loginPWD = (ImageButton) GetComponent("btn_login_pwd");
    	_loginUJ = (ImageButton) GetComponent("btn_login_uj");
    	_checkBox = (CheckBox) GetComponent("checkbox");
    	_readme = (Button) GetComponent("readme");
    	// Adds the underline flag to the existing paint flags with a bitwise OR, so other flags
    	// already set are kept.
    	_readme.setPaintFlags(_readme.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    	
    	_loginOC.setOnClickListener(_listenBtnOneClick);
    	_loginFB.setOnClickListener(_listenBtnLoginFB);
    	_loginPWD.setOnClickListener(_listenBtnLoginPWD);
    	_loginUJ.setOnClickListener(_listenBtnLoginUJ);
    	_readme.setOnClickListener(_listenBtnReadme);
    	
    }

    @Override
    public void DoDestroy() {
    	_loginOC = null;
    	_loginFB = null;
    	_loginPWD = null;
    	_checkBox = null;
    	_readme = null;
    }

    @Override
    public void DoAfterVisible() {
    	_loginUJ.setVisibility((MarsDefine.ENABLE_UJ_ACCOUNT == 1)? View.VISIBLE : View.INVISIBLE);
    }

	@Override
	public void DoHide() {
		
	}
	
    //////////////// 各種Listener //////////////////////////

	View.OnClickListener             _listenBtnOneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
		
			// The checkbox is read on each click, so ticking it later lets the same button proceed
			// without rebuilding the frame.
			if(!_checkBox.isChecked()){
				
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
			// The message is set before the login call so any progress display shown during the
			// request uses this text.
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
			LoginMgr.Instance().LoginByOneClickV2();
        }
    };

    View.OnClickListener             _listenBtnLoginFB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	if(!_checkBox.isChecked()){
				
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
        	
        	WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
			LoginMgr.Instance().LoginByPribevanFacebook();
        }
    };

    View.OnClickListener             _listenBtnLoginPWD = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	if(!_checkBox.isChecked()){
				
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
        	
            // Passing LOGIN_MAIN as the only argument means the input frame's back button returns
            // here with no further target.
            ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_INPUT,false,true,new Object[]{ViewDefine.FRAME_ID_LOGIN_MAIN});
        }
    }; 

    View.OnClickListener             _listenBtnLoginUJ = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			UjLog.LogErr("BtnLoginUJ Clicked");
        	// Shows the same toast when unticked, but in both cases this handler starts no login.
        	if(!_checkBox.isChecked()){
				
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
			}
        }
    };

	View.OnClickListener             _listenBtnReadme = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The readme frame also gets this frame's ID, which lets it return to the main login
        	// frame.
        	ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_README,false,true,new Object[]{ViewDefine.FRAME_ID_LOGIN_MAIN});
        }
    };

	@Override
	public boolean IsProtected() {
		return false;
	}
}
