/*
 * Asks the player to confirm wiping the stored login info. Confirming clears the info in LoginMgr,
 * tells the platform side to clear its user info, and switches to the main login frame; cancelling
 * hands control back to the platform's login account panel instead.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class Login_ClearInfoAlertFrameView extends Login_FrameViewBase {
    
    private ImageButton _confirm = null;
    private ImageButton _cancel = null;
    
    public Login_ClearInfoAlertFrameView(Object[] arg)
    {
    	super(ViewDefine.VIEW_LOGIN_CLEARINFO_ALERT);
    	
    	_confirm = (ImageButton) GetComponent("btn_confirm");
    	_confirm.setOnClickListener(_listenBtnAgree);
    	_cancel = (ImageButton) GetComponent("btn_cancel");
    	_cancel.setOnClickListener(_listenBtnCancel);
    }

    @Override
    public void DoDestroy() {
    	_confirm = null;
    	_cancel = null;
    }

    @Override
    public void DoAfterVisible() {
    }

	@Override
	public void DoHide() {
		
	}
	
    //////////////// 各種Listener //////////////////////////
    
	View.OnClickListener             _listenBtnAgree = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			LoginMgr.Instance().ClearMarsInfoForLogin();
			// Passes null as the argument array, unlike the close messages elsewhere, which send
			// an empty String array.
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_CLEAR_USERINFO, null);
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_MAIN,true);
        }
    };
    
	View.OnClickListener             _listenBtnCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Cancel does not close this frame itself; it only asks the platform to open its
        	// account panel.
        	MarsPlatform.OpenLoginAccountPanel();
        }
    };

	@Override
	public boolean IsProtected() {
		return false;
	}
}
