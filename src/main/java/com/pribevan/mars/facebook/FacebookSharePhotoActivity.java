package com.pribevan.mars.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * Opens Facebook's share dialog for the image in FacebookPlugin.SharePhotoData (the plugin sets it
 * before starting this page), so the user can edit the post, reports the outcome as a tag "4"
 * message with SHAREPHOTO_API and closes.
 */
public class FacebookSharePhotoActivity extends FacebookDialogActivity<Sharer.Result> {
    public FacebookSharePhotoActivity() {
        super(FacebookPlatform.SHAREPHOTO_API);
    }

    @Override
    protected void ShowDialog() {
        Bitmap image = BitmapFactory.decodeByteArray(FacebookPlugin.SharePhotoData, 0, FacebookPlugin.SharePhotoData.length);

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, Callback());

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();

        shareDialog.show(new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build());
    }

    @Override
    protected String ResultId(Sharer.Result result) {
        return result.getPostId();
    }
}
