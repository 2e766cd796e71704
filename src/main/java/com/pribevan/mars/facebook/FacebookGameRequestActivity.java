package com.pribevan.mars.facebook;

import android.os.Bundle;

import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * Opens Facebook's game request dialog to invite friends, with the "title" and "message" extras.
 * Without "repeatInvite" only friends who do not play the game yet are offered. Reports the
 * outcome as a tag "4" message with GAMEREQUEST_API (the request id on success) and closes.
 */
public class FacebookGameRequestActivity extends FacebookDialogActivity<GameRequestDialog.Result> {
    public FacebookGameRequestActivity() {
        super(FacebookPlatform.GAMEREQUEST_API);
    }

    @Override
    protected void ShowDialog() {
        Bundle bundle = getIntent().getExtras();
        GameRequestContent.Builder builder = new GameRequestContent.Builder()
                .setTitle(bundle.getString("title"))
                .setMessage(bundle.getString("message"));
        if (!bundle.getBoolean("repeatInvite")) {
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }

        GameRequestDialog requestDialog = new GameRequestDialog(this);
        requestDialog.registerCallback(callbackManager, Callback());
        requestDialog.show(builder.build());
    }

    @Override
    protected String ResultId(GameRequestDialog.Result result) {
        return result.getRequestId();
    }
}
