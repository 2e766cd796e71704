/*
 * Builds and routes the app's views. CreateFrame, CreateSurface and CreateDrawingBord map
 * ViewDefine ids to new view objects and return null for ids they do not list.
 * SendMessageToViewMgr posts a message through the handler from GetHandler. The constructor
 * registers one message processor, in slot MESSAGE_DELETE_ALL_FRAME of the inherited
 * _msgProcessers array, which calls MarkAllFramesDestry. A lazily built shared instance is reached
 * through Instance().
 */
package com.pribevan.mars.view;

import com.pribevan.mars.core.view.DrawingBordBase;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.core.view.SurfaceViewBase;
import com.pribevan.mars.core.view.ViewMgrBase;
import com.pribevan.mars.view.bord.Test1DrawingBoard;
import com.pribevan.mars.view.bord.Test2DrawingBoard;
import com.pribevan.mars.view.frame.ChangeUJAccountFrameView;
import com.pribevan.mars.view.frame.CreateUJAccountFrameView;
import com.pribevan.mars.view.frame.Demo;
import com.pribevan.mars.view.frame.DemoVoiceRecord;
import com.pribevan.mars.view.frame.DevLoginFrameView;
import com.pribevan.mars.view.frame.FirstLoginFrameView;
import com.pribevan.mars.view.frame.ForgotUJAccountFrameView;
import com.pribevan.mars.view.frame.ForgotWebView;
import com.pribevan.mars.view.frame.LoginUJAccountFrameView;
import com.pribevan.mars.view.frame.Login_BindFrameView;
import com.pribevan.mars.view.frame.Login_ChangeAccountFrameView;
import com.pribevan.mars.view.frame.Login_ClearInfoAlertFrameView;
import com.pribevan.mars.view.frame.Login_InputFrameView;
import com.pribevan.mars.view.frame.Login_MainFrameView;
import com.pribevan.mars.view.frame.Login_QuickFrameView;
import com.pribevan.mars.view.frame.Login_SuccessFrameView;
import com.pribevan.mars.view.frame.MainFrameView;
import com.pribevan.mars.view.frame.MainVideoFrameView;
import com.pribevan.mars.view.frame.ModifyQuickAccountFrameView;
import com.pribevan.mars.view.frame.ReadmeFrameView;
import com.pribevan.mars.view.frame.UJWebBillingFrameView;
import com.pribevan.mars.view.surface.TopSurfaceView;

public class ViewMgr extends ViewMgrBase
{
	/**
	 * Set on the first Instance() call and reused afterwards.
	 */
	private static ViewMgr _instance = null;
	/**
	 * Serves both as the index into _msgProcessers and as the message id, so sender and
	 * registration must use this same value, 0.
	 */
	public static final int MESSAGE_DELETE_ALL_FRAME = 0;
	
	static public ViewMgr Instance()
	{
		// Only the first call constructs. Since the constructor is public, an instance built
		// elsewhere is not the one Instance() returns.
		if(_instance == null)
			_instance = new ViewMgr();
		return _instance;
	}
	
	public ViewMgr()
	{
		// Field initializers run before the constructor body, so _msgProcesser_DeleteAllFrame,
		// declared further down, is already built when stored here.
		_msgProcessers[MESSAGE_DELETE_ALL_FRAME] = _msgProcesser_DeleteAllFrame; 
	}
	
	@Override
	public FrameViewBase CreateFrame(int frameId)
	{
		// Passes null parms, so frames whose constructors take parms, such as Login_MainFrameView,
		// receive null through this overload.
		return CreateFrame(frameId, null);
	}
	
	@Override
	public FrameViewBase CreateFrame(int frameId, Object[] parms)
	{
		FrameViewBase frame = null;
		// Any id not listed leaves frame null, and that null is returned, so callers must check
		// the result. Only the login, readme, billing, change-account and modify-password frames
		// are given parms; the others ignore them.
		switch(frameId)
		{
		case ViewDefine.FRAME_ID_MAIN:														frame = new MainFrameView(); break;
		case ViewDefine.FRAME_ID_DEMO:														frame = new Demo(); break;
		case ViewDefine.FRAME_ID_DEMO_VOICE_RECORD:											frame = new DemoVoiceRecord(); break;

		// Listed but builds nothing, so this id yields null just like an unknown one.
		case ViewDefine.FRAME_ID_WEBVIEW_TEST:												break;
		case ViewDefine.FRAME_ID_UJCREATE:													frame = new CreateUJAccountFrameView(); break;
		case ViewDefine.FRAME_ID_UJLOGIN:													frame = new LoginUJAccountFrameView(); break;
		case ViewDefine.FRAME_ID_UJFORGOT:													frame = new ForgotUJAccountFrameView(); break;
		case ViewDefine.FRAME_ID_UJFORGOT_WEBVIEW:											frame = new ForgotWebView(); break;
		case ViewDefine.FRAME_ID_UJCHANGE_PASSWORD:											frame = new ChangeUJAccountFrameView(); break;
		case ViewDefine.FRAME_ID_UJFIRSTLOGIN:												frame = new FirstLoginFrameView(); break;
		case ViewDefine.FRAME_ID_MAINVIDEO:													frame = new MainVideoFrameView(); break;
		case ViewDefine.FRAME_ID_DEVLOGIN:													frame = new DevLoginFrameView(); break;
		case ViewDefine.FRAME_ID_LOGIN_MAIN:												frame = new Login_MainFrameView(parms); break;
		case ViewDefine.FRAME_ID_LOGIN_SUCCESS:												frame = new Login_SuccessFrameView(parms); break;
		case ViewDefine.FRAME_ID_LOGIN_QUICK:												frame = new Login_QuickFrameView(parms); break;
		case ViewDefine.FRAME_ID_LOGIN_BIND:												frame = new Login_BindFrameView(parms); break;
		case ViewDefine.FRAME_ID_LOGIN_CLEARINFO_ALERT:										frame = new Login_ClearInfoAlertFrameView(parms); break;
		case ViewDefine.FRAME_ID_LOGIN_INPUT:												frame = new Login_InputFrameView(parms); break;
		case ViewDefine.FRAME_ID_README:													frame = new ReadmeFrameView(parms); break;
		case ViewDefine.FRAME_ID_UJ_WEB_BILLING:											frame = new UJWebBillingFrameView(parms); break;
		case ViewDefine.FRAME_ID_LOGIN_CHANGE_ACCOUNT:										frame = new Login_ChangeAccountFrameView(parms); break;
		case ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD:								frame = new ModifyQuickAccountFrameView(parms); break;
		}
		return frame;
	}

	@Override
	public SurfaceViewBase CreateSurface(int surfaceId)
	{
		SurfaceViewBase surface = null;
		// Only SURFACE_ID_TOP is known, so any other id gives null.
		switch(surfaceId)
		{
		case ViewDefine.SURFACE_ID_TOP: surface = new TopSurfaceView();	break;
		}
		return surface;
	}

	@Override
	public DrawingBordBase CreateDrawingBord(int bordId)
	{
		DrawingBordBase bord = null;
		// BORD_ID_TEST_1 and BORD_ID_TEST_2 each get a new board on every call; other ids give
		// null.
		switch(bordId)
		{
		case ViewDefine.BORD_ID_TEST_1:	bord = new Test1DrawingBoard();	break;	
		case ViewDefine.BORD_ID_TEST_2:	bord = new Test2DrawingBoard();	break;
		}
		return bord;
	}
	
	/**
	 * Ignores msgBody and only calls MarkAllFramesDestry, so any vars sent with this message are
	 * unused.
	 */
	MessageProcesser _msgProcesser_DeleteAllFrame = new MessageProcesser()
	{
		@Override
		public void DoProcess(MsgBody msgBody)
		{
			MarkAllFramesDestry();
		}
	};
	
	public void SendMessageToViewMgr(int msgId, String[] vars)
	{
		// msgId becomes the Message's what field and a MsgBody wrapping vars becomes its obj.
		// sendToTarget queues the message on the handler, so processing happens later, not inside
		// this call. For example, SendMessageToViewMgr(MESSAGE_DELETE_ALL_FRAME, null) queues a
		// message with what 0.
		GetHandler().obtainMessage(msgId, new MsgBody(vars)).sendToTarget();
	}
}
