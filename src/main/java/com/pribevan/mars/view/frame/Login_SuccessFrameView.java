/*
 * Shows the player ID and one-click password read from LoginMgr at construction, plus a Start game
 * button. Clicking it sends MARS_PLATFORM_MSG_SUCCESS to the platform with the access token, login
 * session and pass key, shows a toast, then closes all frames.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class Login_SuccessFrameView extends Login_FrameViewBase  {
	private TextView _acc = null;
	private TextView _pwd = null;
	private ImageButton _startGame = null;
	
	public Login_SuccessFrameView(Object[] params) {
		super(ViewDefine.VIEW_LOGIN_SUCCESS);

		_acc = (TextView) GetComponent("acc_value_text");
		_pwd = (TextView) GetComponent("pwd_value_text");
		_startGame = (ImageButton) GetComponent("btn_startgame");
		
		_acc.setText(LoginMgr.Instance().GetPlayerID());
		_pwd.setText(LoginMgr.Instance().GetOneClickPassword());
		
		_startGame.setOnClickListener(_listenBtnStartGame);
	}

	@Override
	public void DoDestroy() {
		_acc = null;
		_pwd = null;
		_startGame = null;
	}

	@Override
	public void DoHide() {
		
	}
	
	@Override
	public void DoAfterVisible() {
		// UjTools.Screenshot is called only after the frame is visible, when the account and
		// password texts set in the constructor are already on screen.
		UjTools.Screenshot("", false);
	}

	@Override
	public boolean IsProtected() {
		return false;
	}
	
	View.OnClickListener _listenBtnStartGame = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The three strings are read at click time and sent in the order access token, login
			// session, pass key, and the receiver gets them in that order. Frames are deleted
			// last, after the message and the toast.
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{LoginMgr.Instance().GetAccessToken(), LoginMgr.Instance().GetLoginSession(), LoginMgr.Instance().GetPassKey()});
			UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
		}
	};
}
