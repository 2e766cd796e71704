/*
 * Defines integer ids for operating systems, fan page platforms, login platforms and user menu
 * items, plus static registries of which menu items, platforms and management items are enabled
 * and which fan page entries have links. The getters hand out the live collections, so whoever
 * fills them changes what the IsEnabeld checks report. Each collection starts empty, so every
 * check returns false until then.
 */
package com.pribevan.mars;

import java.util.ArrayList;
import java.util.HashMap;

public class MarsDefines 
{
	public static class OS
	{
		public static final int OS_ANDROID	= 1;    
	    public static final int OS_IOS		= 2;
	}
	
	public static class FANS_PAGE_PLATFORM
	{
		public static final int NAVERCAFE	= 0;	//NAVER Café
		public static final int TWITTER		= 1;	//Twitter
		public static final int FACEBOOK	= 2;	//FaceBook
	    /**
	     * Equals the number of fan page ids, 0 through 2, so it works as an array length or loop
	     * bound over them.
	     */
	    public static final int MAX_FANPAGE_NUM	= 3;
	}
	
	/** 平台列表 **/
	public static class Platform
	{
		public static final int TESTER              = 0;	//UC測試帳號
		public static final int FACEBOOK         	= 1;	//Facebook
		public static final int YAHOO            	= 2;	//Yahoo
		public static final int GOOGLE           	= 3;	//Google
		public static final int GAMEBASE         	= 4;	//遊戲基地
		public static final int BAHAMUT          	= 5;	//動畫瘋
		public static final int TWITTER          	= 6;	//Twitter
		public static final int PLURK            	= 7;	//Plurk
		public static final int MSN              	= 8;	//MSN
		public static final int ONECLICK         	= 9;	//OneClick
		public static final int PRIBEVAN          	= 10;	//UJ
		public static final int UJACCOUNT          	= 11;	//UJ帳號
		public static final int XIAOMI           	= 12;	//小米
		public static final int MARS             	= 13;	//Mars平台
		public static final int LINE             	= 14;	//Line
		public static final int BELUGA           	= 15;	//Beluga
		public static final int USERJOYBYFACEBOOK   = 16;	//(UJdk)Facebook
		public static final int USERJOYBYGOOGLE     = 17;	//(UJdk)Google
		public static final int TELEPHONEVERIFY     = 18;	//手機認證
		public static final int MOBLIEMAIL          = 19;	//Mobile mail
		public static final int UBITUSNS            = 20;	//UBIT
		public static final int GAMECENTER          = 21;	//GameCenter
		public static final int DMM                 = 22;	//DMM
		public static final int APPLE               = 23;	//Apple
		public static final int ONE_STORE           = 24;	//ONE STORE(Android)
		/**
		 * These negative ids fall outside the 0 to 24 range counted by MAX_PLATFORM_NUM, so a loop
		 * from 0 to MAX_PLATFORM_NUM - 1 never visits them.
		 */
		public static final int SPECIALCASE			= -1;	//特殊Case
		public static final int TEST_ONE			= -126; //測試用	
		
	    /**
	     * One more than the highest regular id, ONE_STORE at 24.
	     */
	    public static final int MAX_PLATFORM_NUM	= 25;	//最大平台數
	}

	/** 功能列表 **/
	public static class UserMenu
	{
		public static final int ACCOUNT_BINDING				= 0;	//帳號綁定
		public static final int ACCOUNT_MANAGEMENT			= 1;	//帳號管理
		public static final int UJ_PLATFORM_NEWS			= 2;	//UJ平台最新消息
		public static final int FAN_PAGE					= 3;	//粉絲團
		public static final int CUSTOM_SERVICE				= 4;	//客服服務
		public static final int FAQ_SERVICE					= 5;	//常見問題
		public static final int CHANGE_PASSWORD				= 6;	//變更密碼
		public static final int MOBILE_PHONE_VERTIFY		= 7;	//手機認證 
		public static final int CHANGE_ACCOUNT				= 8;	//切換帳號
		
	    /**
	     * One more than CHANGE_ACCOUNT at 8, counting menu ids 0 through 8.
	     */
	    public static final int MAX_USER_MENU_NUM	= 9;
	}
	
	/** 接Mars提供 可以使用的功能名單 **/
	private static ArrayList<Integer> _enabledUserMenu = new ArrayList<Integer>();
	/** 接Mars提供 可以使用的平台名單 **/
	private static ArrayList<Integer> _enabledPlatform = new ArrayList<Integer>();
	/** 接Mars提供 開啟會員中心的功能名單 **/
	private static ArrayList<Integer> _enabledManagementMenu = new ArrayList<Integer>();
	/** 接Mars提供 粉絲專頁的項目與對應的連結 **/
	private static HashMap<Integer, String>  _fanPageMenu = new HashMap<Integer, String>();
	
	/**
	 * Mutable, and starts at 2, the same value as FANS_PAGE_PLATFORM.FACEBOOK.
	 */
	public static int FanPage_Platform = 2;
	
	/** 取得 可以使用的功能名單 **/ 
	public static ArrayList<Integer> GetEnabledUserMenu()
	{
		// Returns the stored list itself, not a copy, so additions by the caller show up in
		// IsEnabeldUserMenu.
		return _enabledUserMenu;
	}
	
	/** 判斷是否開啟該功能 **/ 
	public static boolean IsEnabeldUserMenu(int menuId)
	{
		// The int is boxed to an Integer and matched by equals, so this looks for the value, not
		// an index: menuId 3 is true only if 3 was added.
		return _enabledUserMenu.contains(menuId);
	}
	
	/** 取得 可以使用的平台名單 **/ 
	public static ArrayList<Integer> GetEnabledPlatformList()
	{
		return _enabledPlatform;
	}
	
	/** 判斷是否有開啟該平台功能 **/ 
	public static boolean IsEnabeldPlatformList(int platformId)
	{
		return _enabledPlatform.contains(platformId);
	}

	/** 取得 可以使用的會員中心功能名單 **/ 
	public static ArrayList<Integer> GetEnabledManagementMenuList()
	{
		return _enabledManagementMenu;
	}
	
	/** 判斷是否有開啟會員中心功能 **/ 
	public static boolean IsEnabeldManagementMenu(int menuId)
	{
		return _enabledManagementMenu.contains(menuId);
	}
	
	/** 取得 粉絲專頁的項目與對應的連結 **/ 
	public static HashMap<Integer, String> GetFanPageMenuList()
	{
		return _fanPageMenu;
	}
	
	/** 判斷是否有開啟粉絲專頁功能 **/ 
	public static boolean IsEnabeldInFanPageMenu(Integer menuId)
	{
		try {
			// An entry counts only if its key is present and its link is non-null and non-empty;
			// for example, key 2 mapped to "" gives false.
			return _fanPageMenu.containsKey(menuId) && _fanPageMenu.get(menuId) != null && !_fanPageMenu.get(menuId).isEmpty();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

}
