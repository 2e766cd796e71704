/*
 * Provides a username and password form that logs in through LoginMgr, a button that switches to
 * the webview test frame and an exit button that deletes all frames. The constructor also
 * registers two handlers in the inherited _msgProcessers array at MESSAGE_OPEN_OTHERVIEW and
 * MESSAGE_OPEN_CLOSE, so messages delivered to this frame with those ids run them.
 */
package com.pribevan.mars.view.frame;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class MainFrameView extends FrameViewBase {

	/**
	 * These are indices into the inherited _msgProcessers table. Each must lie within that array's
	 * size and be unique, or a later registration overwrites an earlier one.
	 */
	public static final int MESSAGE_OPEN_OTHERVIEW = 0;
	public static final int MESSAGE_OPEN_CLOSE = 1;

	EditText _txtUsername = null;
	EditText _txtPassword = null;
	Button _btnLogin = null;
	Button _btnWebview = null;
	ImageButton _imgExit = null;

	public MainFrameView() {
		super("main");

		 _txtUsername = (EditText) GetComponent("username");
		 _txtPassword = (EditText) GetComponent("password");
		 _imgExit = (ImageButton) GetComponent("exitmainbtn");
		 _imgExit.setOnClickListener(_listenBtnExit);
		 _btnLogin = (Button) GetComponent("loginbtn");
		 _btnLogin.setOnClickListener(_listenBtnLogin);
		 _btnWebview = (Button) GetComponent("webviewbtn");
		 _btnWebview.setOnClickListener(_listenBtnWebview);
		 // _view is the inherited root view; the transparent background lets whatever lies behind
		 // the frame show through.
		 _view.setBackgroundColor(Color.TRANSPARENT);
		
		 _msgProcessers[MESSAGE_OPEN_OTHERVIEW] = _msgProcesser_OpenOtherFrame;
		 _msgProcessers[MESSAGE_OPEN_CLOSE] = _msgProcesser_CloseOtherFrame;
	}

	@Override
	public void DoVisible() {
	}

	@Override
	public void DoHide() {
	}

	@Override
	public void DoDestroy() {
	}
	
	@Override
	public boolean IsProtected() {
		return false;
	}
	
	FrameViewBase.MessageProcesser _msgProcesser_OpenOtherFrame = new MessageProcesser() {

		@Override
		public void DoProcess(MsgBody msgBody) {
			// Fills the username field with data item 0 and the password field with items 1 and 2
			// joined by a comma and a space. For example, data "a", "b", "c" gives username "a"
			// and password text "b, c".
			_txtUsername.setText(msgBody.GetData(0));
			_txtPassword.setText(msgBody.GetData(1) + ", " + msgBody.GetData(2));
		}
	};
	FrameViewBase.MessageProcesser _msgProcesser_CloseOtherFrame = new MessageProcesser() {

		@Override
		public void DoProcess(MsgBody msgBody) {
		}
	};
	
	View.OnClickListener _listenBtnLogin = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Any exception from the login call is caught and only its stack trace is printed, so
			// a failed call leaves the frame as it is.
			try {
				LoginMgr.Instance().LoginByPlayerIDWithPassword(_txtUsername.getText().toString(), _txtPassword.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	View.OnClickListener _listenBtnWebview = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_WEBVIEW_TEST);
		}
	};
	
	View.OnClickListener _listenBtnExit = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
		}
	};

}
