package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * A page that opens one of Facebook's dialogs with the game app, reports the outcome as a tag "4"
 * message under its API name (with the result's id on success) and closes. A page closed before
 * any result came back counts as cancelled.
 */
abstract class FacebookDialogActivity<R> extends Activity {
    private final String _api;
    CallbackManager callbackManager;

    // Set once the dialog's result arrived, so onDestroy does not report a cancel
    private Boolean _finished = false;

    FacebookDialogActivity(String api) {
        _api = api;
    }

    /** Opens the dialog, registered with callbackManager and Callback(). */
    protected abstract void ShowDialog();

    /** The id the success message carries (post id, request id). */
    protected abstract String ResultId(R result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UjLog.LogInfo(getClass().getSimpleName() + " onCreate");

        // The dialog goes out with the game app, whose token the permission step made current.
        FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);

        callbackManager = CallbackManager.Factory.create();
        ShowDialog();
    }

    protected FacebookCallback<R> Callback() {
        return new FacebookCallback<R>() {
            @Override
            public void onSuccess(R result) {
                UjLog.LogInfo(FacebookDialogActivity.this.getClass().getSimpleName() + " onSuccess: " + ResultId(result));
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{_api, ResultId(result)});
            }

            @Override
            public void onCancel() {
                UjLog.LogInfo(FacebookDialogActivity.this.getClass().getSimpleName() + " onCancel");
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{_api});
            }

            @Override
            public void onError(FacebookException e) {
                UjLog.LogErr(e.getMessage());
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{_api, e.getMessage()});

                if (e instanceof FacebookAuthorizationException) {
                    FacebookPlugin.Instance().ForceLogOut();
                }
            }
        };
    }

    /**
     * Hands the dialog's result to the callback and closes the page. A result the callback does
     * not handle ends as the cancel that onDestroy sends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _finished = callbackManager.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    /**
     * A page closed before any result came back counts as cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!_finished) {
            MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{_api});
        }
    }
}
