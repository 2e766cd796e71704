package com.pribevan.mars.facebook;

import android.net.Uri;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * Opens Facebook's share dialog for the link in the "appLinkUrl" extra, so the user can edit the
 * post, reports the outcome as a tag "4" message with SHAREPHOTO_API (the API name the link share
 * of FacebookPlugin uses too) and closes.
 */
public class FacebookSharerActivity extends FacebookDialogActivity<Sharer.Result> {
    public FacebookSharerActivity() {
        super(FacebookPlatform.SHAREPHOTO_API);
    }

    @Override
    protected void ShowDialog() {
        String appLinkUrl = getIntent().getExtras().getString("appLinkUrl");

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, Callback());
        shareDialog.show(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(appLinkUrl))
                .build());
    }

    @Override
    protected String ResultId(Sharer.Result result) {
        return result.getPostId();
    }
}
