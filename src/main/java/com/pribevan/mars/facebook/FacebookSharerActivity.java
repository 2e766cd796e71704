package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * Opens Facebook's share dialog for the link in the "appLinkUrl" extra, so the user can edit the
 * post, reports the outcome as a tag "4" message with SHAREPHOTO_API (the API name the link share
 * of FacebookPlugin uses too) and closes.
 */
public class FacebookSharerActivity extends Activity {
    CallbackManager callbackManager;

    // Set once the dialog's result arrived, so onDestroy does not report a cancel
    private Boolean _finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UjLog.LogInfo("FacebookSharerActivity onCreate");

        // The post goes out with the game app, whose token the permission step made current.
        FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);

        String appLinkUrl = getIntent().getExtras().getString("appLinkUrl");

        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                UjLog.LogInfo("FacebookSharerActivity onSuccess result: " + result.getPostId());
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, result.getPostId()});
            }

            @Override
            public void onCancel() {
                UjLog.LogInfo("FacebookSharerActivity onCancel");
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API});
            }

            @Override
            public void onError(FacebookException e) {
                UjLog.LogErr(e.getMessage());
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, e.getMessage()});

                if (e instanceof FacebookAuthorizationException) {
                    FacebookPlugin.Instance().ForceLogOut();
                }
            }
        });

        shareDialog.show(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(appLinkUrl))
                .build());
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
     * A page closed before any result came back counts as a cancelled share.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!_finished) {
            MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API});
        }
    }
}
