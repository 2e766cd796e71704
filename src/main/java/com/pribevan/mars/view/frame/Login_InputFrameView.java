/*
 * Logs in with a player ID and password typed by the user and lets the back button return along
 * the chain of frames that led here. The constructor reads up to two frame IDs from arg: where to
 * go back to, and what that frame should in turn go back to. Login checks only the password
 * format; if LoginMgr already holds login info, the user must confirm clearing it first. The exit
 * button is hidden.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class Login_InputFrameView extends Login_FrameViewBase {
    
    private EditText _acc = null;
    private EditText _pwd = null;
    private ImageButton _login = null;
    private ImageButton _exit = null;
    private Button _back = null;
    private int FrameViewToBack = -1;
    private int FrameViewToBackForBack = -1;
    
    public Login_InputFrameView(Object[] arg)
    {
    	super(ViewDefine.VIEW_LOGIN_INPUT);
    	
    	_acc = (EditText) GetComponent("acc_input");
    	_pwd = (EditText) GetComponent("pwd_input");
    	_login = (ImageButton) GetComponent("btn_login");
    	_exit = (ImageButton) GetComponent("btn_exit");
    	_back = (Button) GetComponent("btn_back");
    	// Missing entries default to -1; for example arg {LOGIN_MAIN} gives back target LOGIN_MAIN
    	// and no second target.
    	FrameViewToBack = (arg.length > 0)? (Integer)arg[0] : -1;
    	FrameViewToBackForBack = (arg.length > 1)? (Integer)arg[1] : -1;
    	
    	_login.setOnClickListener(_listenBtnQuickLogin);
    	_back.setOnClickListener(_listenBtnBack);
    	_exit.setOnClickListener(_listenBtnExit);
    	_exit.setVisibility(View.GONE);
    }

    @Override
    public void DoDestroy() {
    	_acc = null;
    	_pwd = null;
    	_login = null;
    }
    
    @Override
    public void DoAfterVisible() {
    }

	@Override
	public void DoHide() {
		
	}
	
    //////////////// 各種Listener //////////////////////////

	View.OnClickListener             _listenBtnQuickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	// Read into finals at click time so the dialog callback can use them later even if the
        	// fields change.
        	final String acc = _acc.getText().toString();
        	final String pwd = _pwd.getText().toString();
        	
			// The account text is not checked here; only the password format can stop the login.
			if(!UjTools.CheckPasswordFormat(pwd))
	        {
	        	UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
	        	return;
	        }
			
        	// Existing login info must be cleared before a password login, so the user confirms
        	// through the dialog; with no info the login starts at once.
        	if(LoginMgr.Instance().HasInfoForLogin() == true){
        	
	            UjAlertDialog.Event onEvent=new UjAlertDialog.Event() {
	                public void OnConfirm()
	                {
	                    LoginMgr.Instance().ClearMarsInfoForLogin();
	                    LoginMgr.Instance().LoginByPlayerIDWithPassword(acc, pwd);
	                }
	                public void OnCancel() {/*Do nothing*/}
	            };
	            UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"),onEvent);
        	}
        	else{
				LoginMgr.Instance().LoginByPlayerIDWithPassword(acc, pwd);
        	}
        }
    };
    
	View.OnClickListener             _listenBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// Going back only makes sense when there is stored login info to return to; otherwise
			// the platform's account panel is opened. A back target of -1 does nothing.
			if(LoginMgr.Instance().HasInfoForLogin()){
				if(FrameViewToBack != -1){
					// With a second target, the previous frame is rebuilt with it as its arg[0];
					// e.g. from change account, {LOGIN_BIND} goes back to it so its own back still
					// leads to the bind frame.
					if(FrameViewToBackForBack == -1)
						ViewMgr.Instance().SwitchFrame(FrameViewToBack);
					else
						ViewMgr.Instance().SwitchFrame(FrameViewToBack,false,true,new Object[]{FrameViewToBackForBack});
				}
			}
			else
				MarsPlatform.OpenLoginAccountPanel();
        }
    }; 
    
	View.OnClickListener             _listenBtnExit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME,null);
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
        }
    }; 

	@Override
	public boolean IsProtected() {
		return false;
	}
}
