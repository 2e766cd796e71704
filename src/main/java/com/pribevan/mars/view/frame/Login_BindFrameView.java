/*
 * Shows the current player ID for an already bound account and offers to start the game, switch
 * account, change the password or close the login UI. The constructor fills the ID text from
 * LoginMgr and shares one listener between each button and its text label, so tapping either does
 * the same thing. Starting the game and the no-token password path both go through one-click
 * login. Frames opened from here receive this frame's ID as their argument so their back button
 * can return here.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class Login_BindFrameView extends Login_FrameViewBase {
    
    private ImageButton _startgame = null;
    private ImageButton _changeaccount = null;
    private ImageButton _changePassword = null;
    private ImageButton _exit = null;
    private TextView _ujuid = null;
    private TextView _changeAccountText = null;
    private TextView _changePasswordText = null;
    
    public Login_BindFrameView(Object[] arg)
    {
    	super(ViewDefine.VIEW_LOGIN_BIND);
    	
    	_startgame = (ImageButton) GetComponent("btn_startgame");
    	_changeaccount = (ImageButton) GetComponent("btn_change_acc");
    	_changePassword = (ImageButton) GetComponent("btn_modifypwd_quick");
    	_exit = (ImageButton) GetComponent("btn_exit");
    	_ujuid = (TextView) GetComponent("acc_value_text");
    	// The ID is read once at construction, so a change in LoginMgr afterwards is not shown
    	// until the frame is built again.
    	_ujuid.setText(LoginMgr.Instance().GetPlayerID());
    	_changeAccountText = (TextView) GetComponent("change_acc_text");
    	_changePasswordText = (TextView) GetComponent("btn_modifypwd_quick_text");
    	
    	_startgame.setOnClickListener(_listenBtnStartGame);
    	_changeaccount.setOnClickListener(_listenBtnChangeAccount);
    	_changePassword.setOnClickListener(_listenBtnChangePassword);
    	_exit.setOnClickListener(_listenBtnExit);
    	// Both the image button and its caption get the same listener, making the text itself
    	// tappable.
    	_changeAccountText.setOnClickListener(_listenBtnChangeAccount);
    	_changePasswordText.setOnClickListener(_listenBtnChangePassword);
    }

    @Override
    public void DoDestroy() {
    	_startgame = null;
    	_changeaccount = null;
    	_exit = null;
    }
    
    @Override
    public void DoAfterVisible() {
    }

	@Override
	public void DoHide() {
		
	}
	
    //////////////// 各種Listener //////////////////////////

	View.OnClickListener             _listenBtnStartGame = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			LoginMgr.Instance().LoginByOneClickV2();
        }
    };
    View.OnClickListener             _listenBtnChangeAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// The single argument is the frame to return to; the change-account frame reads it as
			// arg[0].
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_CHANGE_ACCOUNT,false,true, new Object[]{ViewDefine.FRAME_ID_LOGIN_BIND});
        }
    }; 
    View.OnClickListener             _listenBtnExit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME,null);
			// Closing is done in two steps: ViewMgr drops all frames, then the platform is told
			// the login view closed so the game side can react.
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
        }
    }; 

	View.OnClickListener             _listenBtnChangePassword = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without login tokens the password form cannot be used yet, so the frames are closed,
			// a change-password flag is set in LoginMgr, and one-click login is started; the flag
			// is set before the login call so it is in place when that call reads it.
			if(!LoginMgr.Instance().HasLoginTokens()){
				ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME,null);
				LoginMgr.SetFlagChangePassword(true);
				LoginMgr.Instance().LoginByOneClickV2();
			}
			else
				ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD, false, true, new Object[]{ViewDefine.FRAME_ID_LOGIN_BIND});
		}
	};

	@Override
	public boolean IsProtected() {
		return false;
	}
}
