package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * Opens Facebook's share dialog for the image in FacebookPlugin.SharePhotoData (the plugin sets it
 * before starting this page), so the user can edit the post, reports the outcome as a tag "4"
 * message with SHAREPHOTO_API and closes.
 */
public class FacebookSharePhotoActivity extends Activity {
    CallbackManager callbackManager;

    // Set once the dialog's result arrived, so onDestroy does not report a cancel
    private Boolean _finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UjLog.LogInfo("FacebookSharePhotoActivity onCreate");

        FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);

        Bitmap image = BitmapFactory.decodeByteArray(FacebookPlugin.SharePhotoData, 0, FacebookPlugin.SharePhotoData.length);

        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                UjLog.LogInfo("FacebookSharePhotoActivity onSuccess result: " + result.getPostId());
                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, result.getPostId()});
            }

            @Override
            public void onCancel() {
                UjLog.LogInfo("FacebookSharePhotoActivity onCancel");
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

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();

        shareDialog.show(new SharePhotoContent.Builder()
                .addPhoto(photo)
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
