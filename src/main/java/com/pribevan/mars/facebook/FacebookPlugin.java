/*
 * Wraps the Facebook SDK for login, permission checks, link and photo sharing, friend and
 * game-request queries, invites and app-event logging, all reached through the Instance()
 * singleton. Most public operations build a FacebookActions and run it through
 * FacebookActionsTask. Its background step asks for permission, then polls the static
 * FacebookDefine.PermissionRequestState until it leaves 0, and PostAction then usually acts only
 * when that state is 1. TokenSwitch moves the SDK between two stored tokens, one for the login app
 * and one for the game app, read from FacebookPrefs. Photo bytes for the share screen travel
 * through the static SharePhotoData.
 */
package com.pribevan.mars.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PackageManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.GraphApi.FacebookRequestList;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

import java.util.Arrays;

/**
 * Per-object state is only the double-login flag and the event logger; permission progress is kept
 * in static FacebookDefine.PermissionRequestState, which every task here reads and resets.
 */
public class FacebookPlugin {

	// region Field
	
	private static FacebookPlugin _instance;
	/**
	 * Created lazily on the first call; later calls return the same object.
	 */
	public static FacebookPlugin Instance(){
		if (_instance == null){
			_instance = new FacebookPlugin();
		}
		return _instance;
	}

	// 補授權時，是否要執行兩次登入
	private boolean _doubleLogin = true;
	
	/**
	 * Stays null until InitAppEventLogger runs, so every LogEvent overload does nothing before
	 * then.
	 */
	private AppEventsLogger _eventLogger = null;
	
	private static Uri TargetUrl;
	/**
	 * Holds the last image bytes passed to either photo-share method; the intent started by
	 * DoSharePhotoWithActivity carries no image, so the bytes are left here.
	 */
	public static byte[] SharePhotoData;

	// endregion
	
	// 設定是否要執行兩次登入
	public void SetDoubleLogin(boolean doublelogin){
		_doubleLogin = doublelogin;
	}
	
	// 取得是否要執行兩次登入
	public boolean GetDoubleLogin(){
		return _doubleLogin;
	}

	/**
	 * 呼叫 Facebook API 要求使用者輸入帳號密碼
	 */
	public void ForceLogin(final String[] permission,final int platform)
	{
		// Logs out first, then tries the stored login-app token: if it is valid it goes straight
		// to LoginMgr, otherwise the login screen opens with the requested permissions.
		FacebookActions action = new FacebookActions() {
			
			@Override
			public void PreAction() {
				// 先登出現有的Token
				ForceLogOut();
			}
			
			@Override
			public void DoBackgroundAction() {
				try {
					
					// True only when the stored login-app token loaded without error and is
					// present and unexpired.
					if (TokenSwitch(0)) {
						FacebookDefine.PermissionRequestState = 1;
						// Setting state 1 before the wait below lets the loop end at once, because
						// the token is reused and no screen is shown.
						LoginMgr.Instance().RequestDispatcherSns(platform, AccessToken.getCurrentAccessToken().getToken());
					}
					else {
						// Clears the token TokenSwitch just installed, which was missing, failed
						// to load or had expired, before the login screen opens.
						ForceLogOut();
						Instance().RequestLoginbyPermission(permission,platform);
					}
					

					// Polls every 10 ms on the worker thread with no time limit; the loop ends
					// only when something else sets the state to a value other than 0.
					while (FacebookDefine.PermissionRequestState == 0) {
						Thread.sleep(10);
					}
					
				} catch (Exception e) {
					// An interruption or any other exception ends the wait early, and
					// onPostExecute still runs PostAction.
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
			}
			
			@Override
			public void PostAction() {
			}
		};
		// AsyncTask.execute runs tasks one after another on its serial executor, so a task still
		// waiting in its loop delays any later task queued through this class.
		new FacebookActionsTask(action).execute();
	}

	/**
	 * Facebook 強制登出
	 */
	public void ForceLogOut()
	{
		// LoginManager.logOut clears the SDK's current access token and profile.
		LoginManager.getInstance().logOut();
	}

	/**
	 * Facebook ShareLink 此方法為透過LINK來發送貼文到牆上
	 */
	public void ShareLink(final String appLinkUrl, final boolean allowUserEdit)
	{
		// With no network it returns without starting a task, and no callback message is sent.
		if (!NetMgr.Instance().NetworkDetect()) return;

		FacebookActions action = new FacebookActions() {
			
			@Override
			public void PreAction() {
			}
			
			@Override
			public void DoBackgroundAction() {
				try {
					// Type 2 with an empty array runs no per-permission check, so the outcome
					// rests only on TokenSwitch(1) finding a valid game-app token.
					Instance().RequestExtendedPermission(2, new String[]{});
					
					while (FacebookDefine.PermissionRequestState == 0) {
						Thread.sleep(10);
					}
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
			}
			
			@Override
			public void PostAction() {
				// Anything other than 1 shares nothing; allowUserEdit picks the dialog screen over
				// a direct post through ShareApi.
				if (FacebookDefine.PermissionRequestState == 1) {
					if (allowUserEdit) DoSharerWithActivity(appLinkUrl);
					else DoSharerWithAPI(appLinkUrl);
				}
			}
		};
		new FacebookActionsTask(action).execute();
	}

	/**
	 * Facebook SharePhoto   此方法為透過ImageData來發送圖片到牆上
	 * @param imagedata
	 * @param allowUserEdit
     */
	public void SharePhoto(final byte[] imagedata, final boolean allowUserEdit)
	{
		if (!NetMgr.Instance().NetworkDetect()) return;

		// Only the editable path needs the checked package; if it is absent, installation is
		// started and the share is dropped, not queued.
		if (allowUserEdit){
			if(!PackageManager.VerificateApp("com.facebook.katana")){
				PackageManager.InstallAPP("com.facebook.katana");
				return;
			}
		}
		
		FacebookActions action = new FacebookActions() {
			
			@Override
			public void PreAction() {
			}
			
			@Override
			public void DoBackgroundAction() {
				try {
					Instance().RequestExtendedPermission(2, new String[]{});
					
					while (FacebookDefine.PermissionRequestState == 0) {
						Thread.sleep(10);
					}
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
			}
			
			@Override
			public void PostAction() {
				// Same gate as ShareLink: state 1 is required, and allowUserEdit chooses between
				// the share screen and a direct API post.
				if (FacebookDefine.PermissionRequestState == 1) {
					if (allowUserEdit) DoSharePhotoWithActivity(imagedata);
					else DoSharePhotoWithAPI(imagedata);
				}
			}
		};
		new FacebookActionsTask(action).execute();		
	}

	/**
	 * Starts the Facebook login activity with the given permissions.
	 * 以指定權限開啟Facebook登入畫面
	 *
	 * @param permission       Required permissions.
	 *                         所需的權限值
	 * @param platform         Corresponding third party platform type.
	 *                         相應第三方平台類型值.
	 */
	public void RequestLoginbyPermission(final String[] permission, final int platform){
		// The activity is started from a runnable posted to the UI thread; this catch only covers
		// posting it, not errors inside run().
		try{
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookLoginActivity.class);
					Bundle arguments = new Bundle();
					arguments.putStringArray("permission", permission);
					arguments.putInt("platform", platform);
					intent.putExtras(arguments);
					MarsMain.Instance().GetActivity().startActivity(intent);
				}
			});				
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Renews the permissions of the game token.
	 * 更新權限值
	 *
	 * @param type             Request type passed to the permission activity.
	 *                         傳給權限畫面的請求類型值.
	 * @param permission       Required new permission.
	 *                         所需的新權限值
	 */
	public void RequestExtendedPermission(final int type, final String[] permission) {

		// Starts from whether a valid game-app token loads, then requires every requested
		// permission on it. For example, a token granting only public_profile asked for
		// public_profile and user_friends fails on user_friends, so the permission screen opens.
		boolean permissionCheck = TokenSwitch(1);

		for (String value : permission) {
			if (!HasContainPermission(value, 1)) {
				permissionCheck = false;
			}
		}

		if (permissionCheck) {
			// Setting state 1 here releases any background loop waiting on this request without
			// showing a screen.
			FacebookDefine.PermissionRequestState = 1;


			// A bind in progress is reported once as a bind success with the player ID, then bind
			// mode is reset to -1 so later calls do not report it again.
			if (LoginMgr.Instance().GetBindMode() != -1) {
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(MarsDefines.Platform.USERJOYBYFACEBOOK)});
				LoginMgr.Instance().SetBindMode(-1);
			}

			return;
		}

		UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
		// State 0 keeps waiting loops blocked; the logout clears the current token before the
		// permission screen is shown.
		FacebookDefine.PermissionRequestState = 0;
		ForceLogOut();

		try {
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent(MarsMain.Instance().GetActivity(), RequestExtendedPermissionActivity.class);
					Bundle arguments = new Bundle();
					// Type and permissions are passed through unchanged as extras under "type" and
					// "permission".
					arguments.putInt("type", type);
					arguments.putStringArray("permission", permission);
					intent.putExtras(arguments);
					MarsMain.Instance().GetActivity().startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same token and permission check as the two-argument form, but on success it reports no bind
	 * result; when isLogin is set it finishes the login flow instead, and isLogin is also passed
	 * on to the permission screen.
	 */
	public void RequestExtendedPermission(final int type, final String[] permission, final boolean isLogin) {

		boolean permissionCheck = TokenSwitch(1);

		for (String value : permission) {
			if (!HasContainPermission(value, 1)) {
				permissionCheck = false;
			}
		}

		if (permissionCheck) {
			FacebookDefine.PermissionRequestState = 1;


			if (isLogin){
				// The change-password flag is consumed here, and the password frame opens instead
				// of the success message.
				if(LoginMgr.GetFlagChangePassword()){
					LoginMgr.SetFlagChangePassword(false);
					ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD, false, true, new Object[] { Integer.valueOf(ViewDefine.FRAME_ID_LOGIN_BIND) });
				}
				else{
					String accesstoken 	= LoginMgr.Instance().GetAccessToken();
					String loginsession = LoginMgr.Instance().GetLoginSession();
					String passkey 		= LoginMgr.Instance().GetPassKey();

					// Sends the access token, login session and pass key from LoginMgr as the
					// success payload, then shows a toast and closes all frames.
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{ accesstoken, loginsession, passkey });
					UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
					ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
				}
			}
			return;
		}

		UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
		FacebookDefine.PermissionRequestState = 0;
		ForceLogOut();

		try {
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent(MarsMain.Instance().GetActivity(), RequestExtendedPermissionActivity.class);
					Bundle arguments = new Bundle();
					arguments.putInt("type", type);
					arguments.putStringArray("permission", permission);
					arguments.putBoolean("isLogin", isLogin);
					intent.putExtras(arguments);
					MarsMain.Instance().GetActivity().startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Check the token applicationID and whether the permission is exists
	 * 檢查Token的AppID是否與撞到的Permission是否存在
	 */
	public boolean HasContainPermission(String permission, int platform) {
		AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		String facebook_id = "";

		// Platform 0 checks against the login app's ID and platform 1 against the game app's ID.
		switch (platform) {
			case 0:
				facebook_id = FacebookDefine.FACEBOOK_MARS_APP_ID;
				break;
			case 1:
				facebook_id = FacebookDefine.FACEBOOK_GAME_APP_ID;
				break;
		}

		// TokenSwitch changes the SDK's current token, but the local accesstoken was read before
		// it, so the checks below still test the old token.
		if (accesstoken!=null && !accesstoken.getApplicationId().equals(facebook_id)){
			TokenSwitch(platform);
		}

		// A missing grant is only logged here; the return value is decided below.
		if (accesstoken!=null && !accesstoken.getPermissions().contains(permission)) {
			UjLog.LogErr("[HasContainPermission Error] Permission:[" + permission + "] not found in :" + Arrays.toString(accesstoken.getPermissions().toArray()));
		}

		boolean ret = true;
		// True only when a token exists, grants the permission and belongs to the requested app.
		if (accesstoken == null || accesstoken.getPermissions().contains(permission) == false || !accesstoken.getApplicationId().equals(facebook_id)) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Releases the game's share dialog (using API).
	 * 展開遊戲內的分享貼文(USE API)
	 *
	 * @param appLinkUrl  	The URL that gets posted to the user's wall if they choose to share it.
	 * 						將發布到用戶的牆，如果他們選擇分享鏈結
	 */
	public void DoSharerWithAPI(String appLinkUrl){

		try{
			// Points the SDK at the game app before ShareApi posts the link.
			FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);

			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(appLinkUrl))
					.build();

			ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					UjLog.LogInfo("DoSharerWithAPI onSuccess result: " + result.getPostId());
					MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[] {FacebookPlatform.SHAREPHOTO_API ,result.getPostId()});
				}

				@Override
				public void onCancel() {
					UjLog.LogInfo("DoSharerWithAPI onCancel");
					MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[] {FacebookPlatform.SHAREPHOTO_API});

				}

				@Override
				public void onError(FacebookException e) {
					UjLog.LogErr(e.getMessage());
					MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[] {FacebookPlatform.SHAREPHOTO_API ,e.getMessage()});

					// On an authorization failure the current SDK token is cleared after the error
					// message is sent.
					if(e instanceof FacebookAuthorizationException){
						FacebookPlugin.Instance().ForceLogOut();
					}
				}
			});
		}catch(Exception e){
			// Failures while building or submitting the share are only printed, and no callback
			// message is sent.
			e.printStackTrace();
		}
	}

	/**
	 * Releases the game's share dialog (using Activity).
	 * 展開遊戲內的分享貼文(USE Activity)
	 *
	 * @param appLinkUrl  	The URL that gets posted to the user's wall if they choose to share it.
	 * 						將發布到用戶的牆，如果他們選擇分享鏈結
	 */
	public void DoSharerWithActivity(final String appLinkUrl){
		// The URL reaches FacebookSharerActivity through the "appLinkUrl" extra.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookSharerActivity.class);
				Bundle arguments = new Bundle();
				arguments.putString("appLinkUrl", appLinkUrl);
				intent.putExtras(arguments);
				MarsMain.Instance().GetActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Releases the game's sharephoto dialog (using API).
	 * 展開遊戲內的分享圖片貼文(USE API)
	 *
	 * @param bytes  	Read the Bitmap byte[] to share the post.
	 * 					讀取Bitmap的byte[]來分享貼文
	 */
	public void DoSharePhotoWithAPI(byte[] bytes){

		try{
			// Null bytes are logged and the method returns without sending any callback message.
			if(bytes == null)
			{
				UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
				return;
			}

			SharePhotoData = bytes;

			Bitmap image = null;
			// BitmapFactory.decodeByteArray returns null for bytes that are not a decodable image,
			// and that null goes into the photo builder.
			image = BitmapFactory.decodeByteArray(SharePhotoData, 0, SharePhotoData.length);

			SharePhoto photo = new SharePhoto.Builder()
					.setBitmap(image)
					.build();

			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo)
					.build();

			ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					UjLog.LogInfo("DoSharePhotoWithAPI onSuccess result: " + result.getPostId());
					MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, result.getPostId()});
				}

				@Override
				public void onCancel() {
					UjLog.LogInfo("DoSharePhotoWithAPI onCancel");
					MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[] {FacebookPlatform.SHAREPHOTO_API});

				}

				@Override
				public void onError(FacebookException e) {
					UjLog.LogErr(e.getMessage());
					MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[] {FacebookPlatform.SHAREPHOTO_API ,e.getMessage()});

					if(e instanceof FacebookAuthorizationException){
						FacebookPlugin.Instance().ForceLogOut();
					}

				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Releases the game's sharephoto dialog (using Activity).
	 * 展開遊戲內的分享圖片貼文(USE Activity)
	 *
	 * @param bytes  	Read the Bitmap byte[] to share the post.
	 * 					讀取Bitmap的byte[]來分享貼文
	 */
	public void DoSharePhotoWithActivity(byte[] bytes){

		// Null bytes are logged and nothing opens; otherwise the bytes are stored in
		// SharePhotoData before the screen starts.
		if(bytes == null)
		{
			UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
			return;
		}

		SharePhotoData = bytes;

		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookSharePhotoActivity.class);
				Bundle arguments = new Bundle();
				intent.putExtras(arguments);
				MarsMain.Instance().GetActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Captures friends image assets for use in game, UI, or scene Grabbing.
	 * 取得好友圖片資產在應用程式中, UI或場景
	 */
	public void GetFriendLists(){

		if (!NetMgr.Instance().NetworkDetect()) return;

		FacebookActions action = new FacebookActions() {

			@Override
			public void PreAction() {
			}

			@Override
			public void DoBackgroundAction() {
				try {
					// The game-app token must grant both public_profile and user_friends before
					// the list is fetched.
					Instance().RequestExtendedPermission(1, new String[]{"public_profile","user_friends"});

					while (FacebookDefine.PermissionRequestState == 0) {
						Thread.sleep(10);
					}
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
			}

			@Override
			public void PostAction() {
				if (FacebookDefine.PermissionRequestState == 1) {
					// Checks user_friends again on the current token; if it is missing, the
					// PermissionError toast replaces the request.
					if (!HasContainPermission("user_friends", 1)) {
						UjTools.SafeToast(UjTools.GetStringResource("PermissionError"));
						return;
					}
					FacebookFriendList.RequestFriendList();
				}
			}
		};
		new FacebookActionsTask(action).execute();
	}

	/**
	 * Releases facebook_default friend invites UI.
	 * 邀請好友參加
	 * @param title
	 * @param message
	 * @param repeatInvite
     */
	public void ShowFacebookInviteFriends(final String title, final String message, final boolean repeatInvite){

		if (!NetMgr.Instance().NetworkDetect()) return;

		FacebookActions action = new FacebookActions() {

			@Override
			public void PreAction() {
			}

			@Override
			public void DoBackgroundAction() {
				try {
					Instance().RequestExtendedPermission(1, new String[]{"public_profile"});

					while (FacebookDefine.PermissionRequestState == 0) {
						Thread.sleep(10);
					}
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
			}

			@Override
			public void PostAction() {
				// This PostAction does not test the state, so the invite screen opens whatever the
				// permission check returned. onPostExecute already runs on the UI thread, so
				// runOnUiThread runs the runnable at once.
				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookGameRequestActivity.class);
						intent.putExtra("title",title);
						intent.putExtra("message",message);
						intent.putExtra("repeatInvite",repeatInvite);
						MarsMain.Instance().GetActivity().startActivity(intent);
					}
				});
			}
		};
		new FacebookActionsTask(action).execute();
	}

	/**
	 * Capture the users request Content, such as friends invitation to play the game.
	 * 取得好友邀請遊戲的列表內容
	 */
	public void GetGameRequestList(){

		if (!NetMgr.Instance().NetworkDetect()) return;

		FacebookActions action = new FacebookActions() {

			@Override
			public void PreAction() {
			}

			@Override
			public void DoBackgroundAction() {
				try {
					Instance().RequestExtendedPermission(1, new String[]{"public_profile"});

					while (FacebookDefine.PermissionRequestState == 0) {
						Thread.sleep(10);
					}
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
			}

			@Override
			public void PostAction() {
				// The request list is fetched only after the permission step ends in state 1.
				if (FacebookDefine.PermissionRequestState == 1) {
					FacebookRequestList.GetRequestList();
				}
			}
		};
		new FacebookActionsTask(action).execute();
	}

	/**
	 * Switch the given Token for Facebook API set up.
	 * 切換Facebook token為Call API set
	 * @param type 0 for the login app token, 1 for the game app token
	 * @return whether a valid, unexpired token is now current
     */
	boolean TokenSwitch(int type){

		// Type 0 loads the login-app token and type 1 the game-app token, each after setting the
		// SDK application ID; any other type changes nothing and only the expiry check applies. A
		// key with no stored value gives Gson an empty string, fromJson returns null, and the
		// result is false. The application ID stays switched even when false is returned.
		boolean ret = true;

		switch (type) {
			case 0:
				FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_MARS_APP_ID);
				try {

					AccessToken.setCurrentAccessToken(FacebookPrefs.Instance().GetToken("FB_Login_token", ""));

				} catch (Exception e) {
					UjLog.LogErr("[Facebook Token Switch] Switch to "+  FacebookDefine.FACEBOOK_MARS_APP_ID + " got Exception:" + e.getMessage());
					ret = false;
				}
				break;
			case 1:
				FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
				try {

					AccessToken.setCurrentAccessToken(FacebookPrefs.Instance().GetToken("FB_Game_token", ""));

				} catch (Exception e) {
					UjLog.LogErr("[Facebook Token Switch] Switch to "+  FacebookDefine.FACEBOOK_GAME_APP_ID + " got Exception:" + e.getMessage());
					ret = false;
				}
				break;
		}

		// Check Token Expire
		if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()){

			ret = false;

		}
		return ret;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker.
	 * Resetting the state to 0 before PreAction keeps a 1 left by an earlier task from ending the
	 * wait early, and the reset after PostAction leaves 0 for the next task.
	 */
	private class FacebookActionsTask extends AsyncTask<Void, Void, Integer>{

		FacebookActions _action;

		private FacebookActionsTask(FacebookActions action){
			_action = action;
		}

		@Override
		protected void onPreExecute(){
			FacebookDefine.PermissionRequestState = 0;
			_action.PreAction();
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			_action.DoBackgroundAction();
			// The returned value is not read by onPostExecute.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result){
			_action.PostAction();
			FacebookDefine.PermissionRequestState = 0;
		}
	}

	/**
	 * PreAction runs on the UI thread before the work; DoBackgroundAction runs on a worker and
	 * should block until the permission state is settled; PostAction runs on the UI thread
	 * afterwards.
	 */
	interface FacebookActions{
		void PreAction();
		void DoBackgroundAction();
		void PostAction();
	}
	
	//Start Facebook analytics
	public void InitAppEventLogger(){

		// Falls back to the older sdkInitialize when the SDK was not already initialized.
		// activateApp runs on every call, but the logger is created only once.
		if (!FacebookSdk.isInitialized()){
			UjLog.LogWarn("Facebook SDK not auto initialized before calling InitAppEventLogger, use deprecated initialize api");
			FacebookSdk.sdkInitialize(MarsMain.Instance().GetActivity());
		}

		// Call the 'activateApp' method to log an app event for use in analytics and advertising
		// reporting.
		AppEventsLogger.activateApp(MarsMain.Instance().GetActivity().getApplication());

		// Create the logger to log custom app events.
		if ( _eventLogger == null){
			_eventLogger = AppEventsLogger.newLogger(MarsMain.Instance().GetContext());
		}
	}
	
	/**
	 * Events logged before InitAppEventLogger has created the logger are dropped without any
	 * error.
	 */
	public void LogEvent(String eventName) {
		if (_eventLogger != null){
			_eventLogger.logEvent(eventName);
		}
	}

	public void LogEvent(String eventName, double valueToSum) {
		if (_eventLogger != null){
			_eventLogger.logEvent(eventName, valueToSum);
		}
	}

	public void LogEvent(String eventName, Bundle parameters) {
		if (_eventLogger != null){
			_eventLogger.logEvent(eventName, parameters);
		}
	}

	public void LogEvent(String eventName, double valueToSum, Bundle parameters) {
		if (_eventLogger != null){
			_eventLogger.logEvent(eventName, valueToSum, parameters);
		}
	}
	//End Facebook analytics

}
