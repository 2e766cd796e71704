/*
 * Holds the keys shared by the view layer: frame, drawing-board and surface ids that ViewMgr's
 * factory methods switch on, the view-type strings that SwitchUILanguage.LanguageSwitcher matches,
 * and the two location codes it compares against.
 */
package com.pribevan.mars.view;

import com.pribevan.mars.core.view.ViewDefineBase;

public class ViewDefine extends ViewDefineBase
{
	/**
	 * Each frame id is a case label in ViewMgr.CreateFrame, so the values must stay distinct
	 * constants; a duplicate would not compile there. They run 1 to 4, then 101 to 119.
	 */
	public static final int FRAME_ID_MAIN 											= 1;
	public static final int FRAME_ID_LOGIN 											= 2;
	public static final int FRAME_ID_WEBVIEW_TEST 									= 3;
	public static final int FRAME_ID_UJ_WEB_BILLING 								= 4;
	public static final int FRAME_ID_UJCREATE										= 101;
	public static final int FRAME_ID_UJLOGIN										= 102;
	public static final int FRAME_ID_UJFORGOT										= 103;
	public static final int FRAME_ID_UJFORGOT_WEBVIEW								= 104;
	public static final int FRAME_ID_UJCHANGE_PASSWORD								= 105;
	public static final int FRAME_ID_UJFIRSTLOGIN									= 106;
	public static final int FRAME_ID_MAINVIDEO										= 107;
	public static final int FRAME_ID_DEVLOGIN										= 108;
	public static final int FRAME_ID_LOGIN_MAIN										= 109;
	public static final int FRAME_ID_LOGIN_SUCCESS									= 110;
	public static final int FRAME_ID_LOGIN_QUICK									= 111;
	public static final int FRAME_ID_LOGIN_BIND										= 112;
	public static final int FRAME_ID_LOGIN_CLEARINFO_ALERT							= 113;
	public static final int FRAME_ID_LOGIN_INPUT									= 114;
	public static final int FRAME_ID_README											= 115;
	public static final int FRAME_ID_LOGIN_CHANGE_ACCOUNT							= 116;
	public static final int FRAME_ID_DEMO											= 117;
	public static final int FRAME_ID_DEMO_VOICE_RECORD								= 118;
	public static final int FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD					= 119;
	
	
	/**
	 * Board and surface ids reuse small values such as 1 and 2. They do not clash with frame ids
	 * because each kind goes to its own factory method.
	 */
	public static final int BORD_ID_TEST_1 											= 1;
	public static final int BORD_ID_TEST_2 											= 2;
	
	public static final int SURFACE_ID_TOP 											= 1;

	/**
	 * View keys are matched as exact strings by LanguageSwitcher's case labels. VIEW_WAIT_DIALOG
	 * and VIEW_QUICKACCOUNT_MODIFYPASSWORD have no case there.
	 */
	public static final String VIEW_WAIT_DIALOG 									= "uj_wait_dialog";
//	Login view string define
	public static final String VIEW_LOGIN_MAIN										= "login_main";
	public static final String VIEW_LOGIN_QUICK										= "login_quick";
	public static final String VIEW_LOGIN_BIND										= "login_bind";
	public static final String VIEW_LOGIN_INPUT										= "login_input";
	public static final String VIEW_QUICKACCOUNT_MODIFYPASSWORD						= "login_input_quick_modifypassword";
	public static final String VIEW_LOGIN_CHANGE_ACCOUNT							= "login_change_account";
	public static final String VIEW_LOGIN_CLEARINFO_ALERT							= "login_clearinfo_alert";
	public static final String VIEW_LOGIN_SUCCESS									= "login_success";

	/**
	 * Compared with String.equals, so case matters: only exactly "hk" triggers a swap.
	 */
	public static final String LANGUAGE_TW											= "tw";
	public static final String LANGUAGE_HK											= "hk";
}
