package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * Opens Facebook's game request dialog to invite friends, with the "title" and "message" extras.
 * Without "repeatInvite" only friends who do not play the game yet are offered. Reports the
 * outcome as a tag "4" message with GAMEREQUEST_API (the request id on success) and closes.
 */
public class FacebookGameRequestActivity extends Activity {
    CallbackManager callbackManager;

    // Set once the dialog's result arrived, so onDestroy does not report a cancel
    private Boolean _finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UjLog.LogInfo("FacebookGameRequestActivity onCreate");

        FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);

        Bundle bundle = getIntent().getExtras();
        GameRequestContent.Builder builder = new GameRequestContent.Builder()
                .setTitle(bundle.getString("title"))
                .setMessage(bundle.getString("message"));
        if (!bundle.getBoolean("repeatInvite")) {
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }

        callbackManager = CallbackManager.Factory.create();
        GameRequestDialog requestDialog = new GameRequestDialog(this);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                UjLog.LogInfo("FacebookGameRequestActivity onSuccess request: " + result.getRequestId());
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.GAMEREQUEST_API, result.getRequestId()});
            }

            @Override
            public void onCancel() {
                UjLog.LogInfo("FacebookGameRequestActivity onCancel");
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{FacebookPlatform.GAMEREQUEST_API});
            }

            @Override
            public void onError(FacebookException e) {
                UjLog.LogErr(e.getMessage());
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.GAMEREQUEST_API, e.getMessage()});

                if (e instanceof FacebookAuthorizationException) {
                    FacebookPlugin.Instance().ForceLogOut();
                }
            }
        });

        requestDialog.show(builder.build());
    }

    /**
     * Hands the dialog's result to the callback above and closes the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        _finished = true;
        finish();
    }

    /**
     * A page closed before any result came back counts as a cancelled request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!_finished) {
            MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{FacebookPlatform.GAMEREQUEST_API});
        }
    }
}
