/*
 * Lets a player pick a different login method and return to the frame that opened it. The
 * constructor takes the return frame ID from arg[0] and wires each button; the exit button is
 * hidden. Both Facebook login and a new one-click login first ask for confirmation through
 * UjAlertDialog and, on confirm, clear the stored login info before logging in. Password login
 * hands off to the input frame together with the return ID so the chain can be walked back. The UJ
 * button is shown only when the build flag enables it.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class Login_ChangeAccountFrameView extends Login_FrameViewBase {
    
    private ImageButton _loginFB = null;
    private ImageButton _loginPwd = null;
    private ImageButton _loginNewOC = null;
    private ImageButton _loginUJ = null;
    private Button _back = null;
    private ImageButton _exit = null;
    /**
     * Frame ID for the back button; -1 means back does nothing.
     */
    private int FrameViewToBack = -1;
    
    public Login_ChangeAccountFrameView(Object[] arg)
    {
    	super(ViewDefine.VIEW_LOGIN_CHANGE_ACCOUNT);
    	// arg must hold at least one Integer; the cast unboxes it, so a missing or non-Integer
    	// entry throws here.
    	FrameViewToBack = (Integer) arg[0];
    	
    	_loginFB = (ImageButton) GetComponent("btn_login_fb");
    	_loginPwd = (ImageButton) GetComponent("btn_login_pwd");
    	_loginUJ = (ImageButton) GetComponent("btn_login_uj");
    	_loginNewOC = (ImageButton) GetComponent("btn_new_quick_login");
    	_back = (Button) GetComponent("btn_back");
    	_exit = (ImageButton) GetComponent("btn_exit");
    	FrameViewToBack = (Integer) arg[0];
    	
    	_loginFB.setOnClickListener(_listenBtnLoginFB);
    	_loginPwd.setOnClickListener(_listenBtnLoginPwd);
    	_loginNewOC.setOnClickListener(_listenBtnNewOneClick);
    	_loginUJ.setOnClickListener(_listenBtnLoginUJ);
    	_back.setOnClickListener(_listenBtnBack);
    	_exit.setOnClickListener(_listenBtnExit);
    	// Listener is still attached, but the button is removed from layout, so it cannot be
    	// tapped.
    	_exit.setVisibility(View.GONE);
    }

    @Override
    public void DoDestroy() {
    	_loginFB = null;
    	_loginPwd = null;
    	_loginUJ = null;
    	_back = null;
    	_exit = null;
    }
    
    @Override
    public void DoAfterVisible() {
    	// Evaluated on every show rather than once, and uses INVISIBLE so the button keeps its
    	// space in the layout.
    	_loginUJ.setVisibility((MarsDefine.ENABLE_UJ_ACCOUNT == 1)? View.VISIBLE : View.INVISIBLE);
    }

	@Override
	public void DoHide() {
		
	}
	
    //////////////// 各種Listener //////////////////////////

    View.OnClickListener             _listenBtnLoginFB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	UjAlertDialog.Event onEvent=new UjAlertDialog.Event() {
        		public void OnConfirm()
        		{
        			// Clearing comes before the login call so the new login does not start from
        			// the old account's stored info.
        			LoginMgr.Instance().ClearMarsInfoForLogin();
        			LoginMgr.Instance().LoginByPribevanFacebook();
        		}
        		// Cancelling leaves stored info untouched and the frame as it was.
        		public void OnCancel() {/*Do nothing*/}
        	};
        	UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"),onEvent);
            
        }
    };


    View.OnClickListener             _listenBtnLoginPwd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Passes this frame's ID plus its own return target; the input frame's back button
        	// uses both to rebuild this frame with the same back target, e.g. {CHANGE_ACCOUNT,
        	// LOGIN_BIND}.
        	ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_INPUT,false,true,new Object[]{ViewDefine.FRAME_ID_LOGIN_CHANGE_ACCOUNT,FrameViewToBack});
        }
    }; 

    View.OnClickListener             _listenBtnNewOneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UjAlertDialog.Event onEvent=new UjAlertDialog.Event() {
                public void OnConfirm()
                {
                    LoginMgr.Instance().ClearMarsInfoForLogin();
                    LoginMgr.Instance().LoginByOneClickV2();
                }
                public void OnCancel() {/*Do nothing*/}
            };
            UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"),onEvent);
        }
    };

    View.OnClickListener             _listenBtnLoginUJ = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			UjLog.LogErr("BtnLoginUJ Clicked");
        }
    };

    View.OnClickListener             _listenBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// A -1 target, which this constructor only keeps if arg[0] is -1, makes back a no-op.
        	if(FrameViewToBack != -1)
        	ViewMgr.Instance().SwitchFrame(FrameViewToBack);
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
