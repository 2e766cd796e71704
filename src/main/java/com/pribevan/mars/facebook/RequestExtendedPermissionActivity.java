/*
 * Runs a Facebook login that asks for extra read or publish permissions named in the launching
 * intent's extras, then reports the outcome to the rest of the program. onCreate starts the SDK
 * trackers, issues the login request and registers a callback. The callback's success, cancel and
 * error branches send messages through MarsMain and set FacebookDefine.PermissionRequestState.
 * When the "isLogin" extra is true, they also finish the game login flow. The result reaches that
 * callback through onActivityResult, which then closes the activity; if the activity is destroyed
 * without a result, onDestroy pushes a cancelled result through the callback manager and forces a
 * logout.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

import java.util.Arrays;

public class RequestExtendedPermissionActivity extends Activity 
{
	/**
	 * True only when the launching intent carries "isLogin" set to true; it makes the callback
	 * branches also drive the game login screens and messages.
	 */
	boolean isLogin = false;
	/**
	 * Static reference that onCreate sets to the live activity; Instance() returns it.
	 */
	private static RequestExtendedPermissionActivity _activty;
	CallbackManager callbackManager;
	AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;
	AccessToken accessToken;
	
	/**
	 * Set once onActivityResult has delivered a result; onDestroy uses it to tell a normal close
	 * from one that never got a result.
	 */
	private Boolean _finished = false;
	
	public static RequestExtendedPermissionActivity Instance()
	{
		if(_activty == null)
			_activty = new RequestExtendedPermissionActivity();
		return _activty;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Assigned before Instance() is called below, so Init_FacebookSDK runs on this activity
		// and its trackers land in the fields that onDestroy later stops.
		_activty = this;
		
		UjLog.LogInfo("Facebook ExtendedPermission Activity onCreate");
		Instance().Init_FacebookSDK();
		
		Bundle bundle = this.getIntent().getExtras();
		// getInt gives 0 when "type" is absent; then neither login branch below runs and only the
		// callback gets registered.
		int type = bundle.getInt("type");
		String[] permission = bundle.getStringArray("permission");

		if (bundle.containsKey("isLogin")) 
		{
			isLogin = bundle.getBoolean("isLogin");
		}
		
		// Created before the early return, so onActivityResult and onDestroy still have a callback
		// manager to call when the permission list is missing.
		callbackManager = CallbackManager.Factory.create();
		
		if (permission == null) 
		{
			UjLog.LogErr("Facebook Login Need Permissions");
			// Returning here leaves the activity open with no login request started and no
			// callback registered.
			return;
		}
		else
		{
			UjLog.LogInfo("permissions : " + Arrays.toString(permission));
		}
		
		// 1: read permissions, 2: publish permissions
		if(type == 1)
		{
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permission));
		}
		else if(type == 2)
		{
			LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(permission));
		}
		
		// The login result only reaches this callback when callbackManager.onActivityResult runs
		// later, so registering it after starting the login still catches the result.
		LoginManager.getInstance().registerCallback(callbackManager, 
				new FacebookCallback<LoginResult>() 
		{
			@Override
			public void onSuccess(LoginResult loginResult) 
			{
				UjLog.LogInfo("Facebook LoginResult: " + loginResult.toString());
				UjLog.LogInfo("Facebook UserId: " + loginResult.getAccessToken().getUserId());

				FacebookPrefs.Instance().SetToken("FB_Game_token", AccessToken.getCurrentAccessToken());

				UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());
				// PermissionRequestState is set to 1 on success, 3 on cancel and 2 on error.
				FacebookDefine.PermissionRequestState = 1;
				
				MarsMain.Instance().SendMessage(
						"4",
						FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
						new String [] { FacebookPlatform.REQUEST_PERMISSION_API, loginResult.getAccessToken().getUserId() });

				// A bind mode other than -1 means a binding is pending. Bind success is reported
				// with the player ID and platform code, then the mode is reset to -1 so later
				// successes do not report it again.
				if(LoginMgr.Instance().GetBindMode() != -1)
				{
					MarsMain.Instance().SendMessage(
							"1",
							MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS,
							new String[]{LoginMgr.Instance().GetPlayerID(), 
									Integer.toString(MarsDefines.Platform.USERJOYBYFACEBOOK)});
				
					LoginMgr.Instance().SetBindMode(-1);
				}

				// In login mode there are three outcomes: a new account opens the login-success
				// frame; a pending password-change flag is cleared and opens the password frame
				// with the login-bind frame ID as its argument; otherwise the stored access token,
				// session and pass key are sent as login success and all frames are closed.
				if(isLogin == true)
				{
					if(LoginMgr.Instance().IsNewAccount())
					{
						ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_SUCCESS);
					}
					else if(LoginMgr.GetFlagChangePassword())
					{
						LoginMgr.SetFlagChangePassword(false);
						ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD, false, true, new Object[]{Integer.valueOf(ViewDefine.FRAME_ID_LOGIN_BIND)});
					}
					else
					{
						String access = LoginMgr.Instance().GetAccessToken();
						String loginSession = LoginMgr.Instance().GetLoginSession();
						String passKey = LoginMgr.Instance().GetPassKey();
						MarsMain.Instance().SendMessage("1",
								MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[] { access, loginSession, passKey });
						
						UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
						
						ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
					}
				}
			}

			@Override
			public void onCancel() 
			{
				UjLog.LogInfo("ExtendedPermission onCancel");
				WaitProgress.Instance().DismissProgress();
				
				UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
				
				MarsMain.Instance().SendMessage(
						"4",
						FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
						new String [] { FacebookPlatform.REQUEST_PERMISSION_API });
				
				FacebookDefine.PermissionRequestState = 3;

				// In login mode a cancel is also reported to the login flow as error "31".
				if(isLogin == true)
				{
					MarsMain.Instance().SendMessage("1",
							MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[] { "31" });
				}
			}

			@Override
			public void onError(FacebookException exception) 
			{
				UjLog.LogErr(exception.getMessage());
				WaitProgress.Instance().DismissProgress();

				MarsMain.Instance().SendMessage(
						"4",
						FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
						new String [] { FacebookPlatform.REQUEST_PERMISSION_API, exception.getMessage()});
				
				FacebookDefine.PermissionRequestState = 2;

				// 授權失敗且仍有登入憑證時強制登出
				if(exception instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null)
				{
					UjLog.LogErr("自動登出");
					FacebookPlugin.Instance().ForceLogOut();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		UjLog.LogInfo("RequestExtendedPermissionActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the callback manager, which runs the branches registered in
		// onCreate. _finished is set only after that, and then the activity closes itself.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		
		_finished = true;
		finish();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Both trackers come from Init_FacebookSDK; stopping them ends the listening that onCreate
		// started.
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
		
		if(_finished == false)
		{
			// Without a result from onActivityResult, a cancelled result with request code 64206
			// and no data is pushed through the callback manager, and the plugin then forces a
			// logout.
			callbackManager.onActivityResult(64206, Activity.RESULT_CANCELED, null);
			FacebookPlugin.Instance().ForceLogOut();
		}
	}
	
	/**
	 * Sets the app ID and creates both trackers, starting each only if it is not already tracking;
	 * their change handlers only log. Any exception is printed, and the closing log line still
	 * runs.
	 */
	public void Init_FacebookSDK()
	{
		try 
		{
			FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
			
			profileTracker = new ProfileTracker() 
			{
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
				{
					UjLog.LogInfo("[FacebookLoginActivity] onCurrentProfileChanged");
				}
			};
			
			accessTokenTracker = new AccessTokenTracker() 
		    {
		    	@Override
		        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
		    	{
		         UjLog.LogInfo("[FacebookLoginActivity] onCurrentAccessTokenChanged");
		        }
		    };
		    
		    //監聽Facebook登入與使用者資訊
	        if(profileTracker.isTracking() == false)
	        	profileTracker.startTracking();
		    
	        if(accessTokenTracker.isTracking() == false)
	        	accessTokenTracker.startTracking();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		UjLog.LogInfo("Inited_FacebookSDK");
	}
}
