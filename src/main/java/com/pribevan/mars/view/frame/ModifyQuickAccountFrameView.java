/*
 * Lets the player set a new password for the quick account. Two masked fields must pass
 * UjTools.CheckPasswordFormat and match each other before LoginMgr.ModifyMarsPassword is called.
 * The opening frame passes its id as params[0], which is kept in the static _lastFrame. When that
 * id is set, the frame shows a Back button that switches to it; otherwise it shows an exit button
 * that closes all frames and notifies the platform.
 */
package com.pribevan.mars.view.frame;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class ModifyQuickAccountFrameView extends Login_FrameViewBase {

	TextView _ujuid = null;
	EditText _editTextNewPW = null;
	EditText _editTextConfirm = null;
	ImageButton _imgBtnOk = null;
	Button _back = null;
	ImageButton _imgExit = null;

	/**
	 * The field is static, so its value outlives each instance: a later construction without
	 * params keeps the previous caller's id instead of resetting it. A value of -1 means no caller
	 * is known.
	 */
	private static int _lastFrame = -1;
	private static String _passTemp;

	public ModifyQuickAccountFrameView(Object[] params) {
		super(ViewDefine.VIEW_QUICKACCOUNT_MODIFYPASSWORD);

		if (params != null && params.length >= 1) {
			// Unboxes params[0]; a non-Integer there throws ClassCastException and a null throws
			// NullPointerException.
			_lastFrame = (Integer) params[0];
		}

		_ujuid = (TextView) GetComponent("acc_logined_text");
		_editTextNewPW = (EditText) GetComponent("new_pass_input");
		_editTextConfirm = (EditText) GetComponent("confirm_input");
		_imgBtnOk = (ImageButton) GetComponent("uj_btn_send_confirm");
		_back = (Button) GetComponent("btn_back");
		// Adds the underline flag to the button's existing paint flags, so the other flags are
		// kept.
		_back.setPaintFlags(_back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		_imgExit = (ImageButton) GetComponent("btn_exit");

		_editTextNewPW.setTypeface(Typeface.MONOSPACE);
		// Both fields mask their input with the password variation and share the static key
		// listener below.
		_editTextNewPW.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_editTextNewPW.setOnKeyListener(DefaultEditorTextkeyListener);
		_editTextConfirm.setTypeface(Typeface.MONOSPACE);
		_editTextConfirm.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_editTextConfirm.setOnKeyListener(DefaultEditorTextkeyListener);

		// The ID is shown only when GetPlayerID returns non-empty text; otherwise the text view
		// keeps the text from its layout.
		if (!(LoginMgr.Instance().GetPlayerID()).equals("")) {
			_ujuid.setText(LoginMgr.Instance().GetPlayerID());
		}

		_imgExit.setOnClickListener(_listenBtnExit);
		_imgBtnOk.setOnClickListener(_listenBtnOk);
		_back.setOnClickListener(_listenBtnBack);
	}

	@Override
	public void DoHide() {

	}

	@Override
	protected void DoAfterVisible() {
		// This runs on every show, so the buttons follow the current _lastFrame: with a caller id,
		// Back is visible and exit is hidden; without one it is the reverse.
		_back.setVisibility((_lastFrame != -1) ? View.VISIBLE
				: View.INVISIBLE);
		_imgExit.setVisibility((_lastFrame != -1) ? View.INVISIBLE
				: View.VISIBLE);

		// Shrink the text size for long player IDs
		if (_ujuid.length() < 22) {
			_ujuid.setTextSize(18);
		} else {
			_ujuid.setTextSize(19 - (_ujuid.getText().length() / 4));
		}
	}

	@Override
	public void DoDestroy() {

	}

	@Override
	public boolean IsProtected() {
		return false;
	}

	public static View.OnKeyListener DefaultEditorTextkeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			UjLog.LogErr("Key down:" + keyCode);
			// Every event other than ACTION_DOWN is consumed by returning true. On key down, Back
			// moves focus to the root view, and returning false lets the event continue to normal
			// handling.
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}

			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				v.getRootView().requestFocus();
				break;
			}
			return false;
		}
	};

	View.OnClickListener _listenBtnOk = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Checks run in order: format first, then equality with the confirmation. Only when
			// both pass is the new password sent, with the confirmation as the second argument.
			// Each failure shows a toast and leaves the fields as typed.
			if (UjTools.CheckPasswordFormat(_editTextNewPW.getText().toString()) == false) {
				// password format error
				UjTools.SafeToast(UjTools
						.GetStringResource("NewPasswordFormatError"));
			} else if (_editTextNewPW.getText().toString()
					.equals(_editTextConfirm.getText().toString()) == false) {
				// password confirm error
				UjLog.LogErr(UjTools.GetStringResource("PasswordConfirmError"));
				UjTools.SafeToast(UjTools
						.GetStringResource("PasswordConfirmError"));
			} else {
				LoginMgr.Instance().ModifyMarsPassword(
						_editTextNewPW.getText().toString(),
						_editTextConfirm.getText().toString());
			}
		}
	};

	View.OnClickListener _listenBtnBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switches back to the stored caller and passes this frame's id as that frame's param.
			// With no caller (-1) the click does nothing, and Back is hidden in that case anyway.
			if (_lastFrame != -1) {
				ViewMgr.Instance().SwitchFrame(_lastFrame, false, true,
						new Object[] { ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD });
			}
		}
	};
	
	View.OnClickListener _listenBtnExit = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Closes all frames, then sends MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE with no arguments,
			// as the quick-login frame's exit does.
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
		}
	};
}
