/*
 * Runs a single Facebook login inside its own activity. onCreate reads the requested read
 * permissions and a platform id from the launching intent's extras, starts the login and registers
 * a callback with the CallbackManager. onActivityResult forwards the result to that manager, which
 * invokes the callback, and then closes the activity. On success the callback stores the token,
 * sends it with the platform to LoginMgr and posts a success message through MarsMain; cancel and
 * error dismiss the wait progress and post their own messages. If the activity is destroyed before
 * any result arrives, onDestroy reports a cancelled result to the manager and forces a logout.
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

import java.util.Arrays;

public class FacebookLoginActivity extends Activity {
    private static FacebookLoginActivity _activty;  // only one

    /**
     * Returns the activity most recently set by onCreate, building a bare instance only when none
     * has been set yet.
     */
    public static FacebookLoginActivity Instance() {
        if (_activty == null) {
            _activty = new FacebookLoginActivity();
        }
        return _activty;
    }

    /**
     * Replaced in onCreate by the "platform" extra, or by 0 when that extra is absent. It is
     * static so the anonymous callback can read it through the class.
     */
    private static int _platform = MarsDefines.Platform.USERJOYBYFACEBOOK;

    // Creating a call back for receiving Access Token and other FB Profile data.
    AccessTokenTracker accessTokenTracker;
    ProfileTracker profileTracker;
    CallbackManager callbackManager;
    AccessToken accessToken;

    // 是否已完成本頁面
    private Boolean _finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the Instance() call below so that Instance() returns this running
        // activity.
        _activty = this;

        UjLog.LogInfo("Facebook activity onCreate");

        // Facebook 初始化 SDK 程序
        Instance().Init_FacebookSDK();

        // 取參數
        final Bundle bundle = this.getIntent().getExtras();
        // 取這次呼叫需要那些權限 ( 格式為字串陣列 )
        String[] permissions = bundle.getStringArray("permission");

        // 存這次登入的平台類型( 需要回傳使用 )
        _platform = bundle.getInt("platform");

        // 初始化 callbackManager
        callbackManager = CallbackManager.Factory.create();

        // callbackManager already exists at this point, so onDestroy can still use it; with no
        // permissions, no login starts and the activity stays open.
        if (permissions == null) {
            UjLog.LogErr("Facebook Login Need Permissions");
            return;
        }

        UjLog.LogInfo("permissions : " + Arrays.toString(permissions));

        // 顯示開啟登入窗
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList(permissions));

        // 取登入成功資訊
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Registering after the login starts still works because the callback only fires when
            // onActivityResult forwards the result, after onCreate has returned.
            @Override
            public void onSuccess(LoginResult loginResult) {

                UjLog.LogInfo("Facebook UserId: " + loginResult.getAccessToken().getUserId());
                UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());

                // 將 token 保存備後續確認用
                FacebookPrefs.Instance().SetToken("FB_Login_token", AccessToken.getCurrentAccessToken());

                // Request Mars Server
                LoginMgr.Instance().RequestDispatcherSns(FacebookLoginActivity._platform, loginResult.getAccessToken().getToken());

                // Outcome codes shared through FacebookDefine: 1 here for success, 2 in onError, 3
                // in onCancel.
                FacebookDefine.PermissionRequestState  = 1;

                // 通知 sdk 執行 callback
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.LOGIN_API, loginResult.getAccessToken().getUserId()});
            }

            @Override
            public void onCancel() {

                UjLog.LogInfo("FacebookLoginActivity onCancel");
                WaitProgress.Instance().DismissProgress();
                FacebookDefine.PermissionRequestState = 3;
                UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
                // The cancel message carries only the API name, while success also carries the
                // user id and error also carries the exception message.
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{FacebookPlatform.LOGIN_API});
            }

            @Override
            public void onError(FacebookException exception) {

                UjLog.LogErr(exception.getMessage());
                FacebookDefine.PermissionRequestState = 2;
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.LOGIN_API, exception.getMessage()});
                WaitProgress.Instance().DismissProgress();

                // Only authorization failures also force a logout; other errors leave the state as
                // it is.
                if (exception instanceof FacebookAuthorizationException) {

                    FacebookPlugin.Instance().ForceLogOut();
                }
            }
        });
    }

    /**
     * Sets _finished before finishing so that the later onDestroy skips its cancel-and-logout
     * path.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UjLog.LogInfo("FacebookLoginActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        _finished = true;
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // True only when no login result has reached onActivityResult, for example when
        // permissions were missing or the activity was closed early.
        if (!_finished) {

            // Report the unfinished login to the SDK as cancelled
            callbackManager.onActivityResult(64206, Activity.RESULT_CANCELED, null);
            FacebookPlugin.Instance().ForceLogOut();
        }
    }

    /**
     * A failure to set the application id is only printed, and the login goes ahead anyway.
     */
    public void Init_FacebookSDK() {
        try {
            FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_MARS_APP_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UjLog.LogInfo("Inited_FacebookSDK");
    }
}
