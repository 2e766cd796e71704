/*
 * Login screen bound to the "mainlogin" layout, whose "provisionbtn" button sends successive step
 * numbers to the BORD_ID_TEST_1 drawing board.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.Button;

import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.bord.Test1DrawingBoard;

public class LoginFrameView extends FrameViewBase
{
	private int _step = 0;
	Button _btnLogin = null;
	
	public LoginFrameView()
	{
		super("mainlogin");
		
		_btnLogin = (Button)GetComponent("provisionbtn");
		_btnLogin.setOnClickListener(_listenBtnLogin);
	}
	@Override
	public void DoDestroy()
	{
		
	}

	@Override
	public void DoVisible()
	{
		
	}

	@Override
	public void DoHide()
	{
		
	}

	@Override
	public boolean IsProtected()
	{
		return false;
	}
	
	View.OnClickListener _listenBtnLogin = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The current _step is sent as a string before the increment, so clicks send "0", "1",
			// "2" and so on; from "8" on the board matches no step and ignores the message.
			ViewMgr.Instance().SendMessageToBoard(ViewDefine.BORD_ID_TEST_1, Test1DrawingBoard.MESSAGE_DRAW_IMG, new String[]{ Integer.toString(_step)});
			_step++;
		}
	};
}
