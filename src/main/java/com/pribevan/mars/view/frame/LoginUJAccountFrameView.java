/*
 * Shows the account-and-password login screen, optionally pre-filled once from LoginMgr, and
 * starts a login when the OK button is pressed. The constructor looks up the widgets by name,
 * wires the four buttons to the listener fields, and copies any stored credentials into the text
 * fields. The OK listener checks the e-mail and password format and lowercases the account before
 * handing both to LoginMgr. The other buttons either switch to another frame or ask ViewMgr to
 * remove every frame. It extends FrameViewBase directly, so its DoVisible does no language
 * switching.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class LoginUJAccountFrameView extends FrameViewBase {

    private int _step=0;
    private EditText _editTextAcc=null;
    private EditText _editTextPw=null;

    ImageButton _imgBtnOk=null;
    ImageButton _imgBtnCreate=null;
    ImageButton _imgBtnForgot=null;
    ImageButton _imgExit=null;

    public LoginUJAccountFrameView() {
        super("ujacclogin");
        _editTextAcc=(EditText) GetComponent("ujaccedit");
        _editTextPw=(EditText) GetComponent("ujpwedit");

        _imgBtnOk=(ImageButton) GetComponent("imageloginbtn");
        _imgBtnCreate=(ImageButton) GetComponent("imagecreateacc");
        _imgBtnForgot=(ImageButton) GetComponent("imageforgotacc");
        _imgExit=(ImageButton) GetComponent("exitloginbtn");

        // The listener fields are instance initializers, which Java runs before this constructor
        // body, so they are already non-null here.
        _imgExit.setOnClickListener(_listenBtnExit);
        _imgBtnOk.setOnClickListener(_listenBtnOk);
        _imgBtnCreate.setOnClickListener(_listenBtnCreate);

        // The auto-set flag is cleared right after use, so only the first frame built after it is
        // raised gets the stored credentials; later instances open with empty fields.
        if(LoginMgr.Instance().accountAutoSet){
        	_editTextAcc.setText(LoginMgr.Instance().GetUJAccount());
        	_editTextPw.setText(LoginMgr.Instance().GetUJPassword());        	
        	LoginMgr.Instance().accountAutoSet = false;
        }
        
        _imgBtnForgot.setOnClickListener(_listenBtnForgot);
    }

    @Override
    public void DoHide() {

    }

    @Override
    public void DoVisible() {

    }

    @Override
    public void DoDestroy() {

    }

    //////////////// 各種Listener //////////////////////////

    View.OnClickListener             _listenBtnOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation is ordered: a bad account stops before the password is checked, so the
            // user sees one error at a time.
            if(!UjTools.IsEmailAddress(_editTextAcc.getText().toString()))
            {
                UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
                UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
                return;
            }

            if(!UjTools.CheckPasswordFormat(_editTextPw.getText().toString()))
            {
            	UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            	return;
            }

            _editTextAcc.setText(_editTextAcc.getText().toString().toLowerCase());
            LoginMgr.Instance().LoginByUJAccount(_editTextAcc.getText().toString(),_editTextPw.getText().toString());
        }
    };

    View.OnClickListener             _listenBtnCreate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UjLog.LogInfo("Switch to Create Account");
            ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJCREATE);
        }
    };

    View.OnClickListener _listenBtnForgot = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UjLog.LogInfo("Switch to Get Forgot Account");
            ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_UJFORGOT_WEBVIEW);
        }
    };

    View.OnClickListener             _listenBtnExit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes every frame rather than going back to a previous one, which closes the whole
            // login UI.
            ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME,null);
        }
    };

    ///////////////////////// Public functions /////////////////////////
    @Override
    public boolean IsProtected() {
        return false;
    }

}
