/*
 * Builds the quick-login frame: the constructor looks up its widgets by id, shows the current
 * player ID from LoginMgr and wires click listeners that hand control to LoginMgr or ViewMgr.
 * Start game, Facebook bind and (without stored login tokens) change password all end in
 * LoginMgr's one-click login. For the last two, a static LoginMgr flag is set first so that flow
 * can tell which button started it. Change account, and change password when tokens exist, switch
 * frames instead and pass this frame's id so the next frame can come back here.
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

public class Login_QuickFrameView extends Login_FrameViewBase  {
	private ImageButton _startGame = null;
	private ImageButton _bindFB = null;
	private ImageButton _changeAccount = null;
	private ImageButton _changePassword = null;
	private TextView _uid = null;
	private ImageButton _exit = null;
	
	private TextView _bindFBText = null;
	private TextView _changeAccountText = null;
	private TextView _changePasswordText = null;
	
	public Login_QuickFrameView(Object[] params) {
		super(ViewDefine.VIEW_LOGIN_QUICK);

		// The casts and the later setText and setOnClickListener calls assume each id exists in
		// the VIEW_LOGIN_QUICK layout with the widget type it is cast to.
		_startGame = (ImageButton) GetComponent("btn_startgame");
		_bindFB = (ImageButton) GetComponent("btn_fb");
		_changeAccount = (ImageButton) GetComponent("btn_change_acc");
		_changePassword = (ImageButton) GetComponent("btn_modifypwd_quick");
		_uid = (TextView) GetComponent("acc_value_text");
		_exit = (ImageButton) GetComponent("btn_exit");
		
		_bindFBText = (TextView) GetComponent("fb_btn_text");
		_changeAccountText = (TextView) GetComponent("change_acc_text");
		_changePasswordText = (TextView) GetComponent("btn_modifypwd_quick_text");
		
		// Set Player ID
		_uid.setText(LoginMgr.Instance().GetPlayerID());
		
		// Add listener
		_startGame.setOnClickListener(_listenBtnStartGame);
		// The listener fields below are instance initializers, which Java runs right after the
		// super constructor returns, so they are already set when these calls read them.
		_bindFB.setOnClickListener(_listenBtnBindFB);
		_changeAccount.setOnClickListener(_listenBtnChangeAccount);
		_changePassword.setOnClickListener(_listenBtnChangePassword);
		_exit.setOnClickListener(_listenBtnExit);
		
		// The texts beside the buttons react like the buttons
		_bindFBText.setOnClickListener(_listenBtnBindFB);
		_changeAccountText.setOnClickListener(_listenBtnChangeAccount);
		_changePasswordText.setOnClickListener(_listenBtnChangePassword);
	}

	@Override
	public void DoDestroy() {
		_startGame = null;
		_bindFB = null;
		_uid = null;
		_bindFB = null;
		_exit = null;
	}

	@Override
	public void DoHide() {
		
	}
	
	@Override
	public void DoAfterVisible() {
		
	}

	@Override
	public boolean IsProtected() {
		return false;
	}
	
	// Start game: one-click login
	View.OnClickListener _listenBtnStartGame = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			LoginMgr.Instance().LoginByOneClickV2();
		}
	};
	
	View.OnClickListener _listenBtnBindFB = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The flag is static state on LoginMgr and is set before the login call, so the
			// one-click flow can treat this login as a Facebook bind; the login call itself is the
			// same as Start game.
			LoginMgr.SetFlagFBBindLogin(true);
			LoginMgr.Instance().LoginByOneClickV2();
		}
	};
	
	View.OnClickListener _listenBtnChangeAccount = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens the change-account frame with this frame's id as its only param, so that frame
			// can switch back here.
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_CHANGE_ACCOUNT,false,true,new Object[]{ViewDefine.FRAME_ID_LOGIN_QUICK});
		}
	};
	
	View.OnClickListener _listenBtnExit = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Closes every frame first, then notifies the platform layer with
			// MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE and an empty argument array.
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
		}
	};
	
	View.OnClickListener _listenBtnChangePassword = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Without stored login tokens, all frames are closed, the change-password flag is set
			// and a one-click login runs, leaving that flow to act on the flag. With tokens, the
			// modify-password frame opens directly, and ModifyQuickAccountFrameView keeps the
			// passed id in _lastFrame as its Back target.
			if (!LoginMgr.Instance().HasLoginTokens()) {
				ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
				LoginMgr.SetFlagChangePassword(true);
				LoginMgr.Instance().LoginByOneClickV2();
			} else {
				ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD,false,true,new Object[]{ViewDefine.FRAME_ID_LOGIN_QUICK});
			}
		}
	};

}
