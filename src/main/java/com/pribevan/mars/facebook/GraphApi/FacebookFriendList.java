package com.pribevan.mars.facebook.GraphApi;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * Reads the player's Facebook friends who play the game (Graph /me/friends with id, name and
 * picture) with the current token, which FacebookPlugin.GetFriendLists has checked for
 * user_friends. The JSON reply goes to the game as a tag "4" success with FRIENDLIST_API, a
 * failure as a tag "4" error.
 */
public class FacebookFriendList {

	public static void RequestFriendList() {
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture");

		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", parameters, HttpMethod.GET,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						if (response.getError() != null) {
							UjLog.LogErr("FacebookFriendList error: " + response.getError().getErrorMessage());
							MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.FRIENDLIST_API, response.getError().getErrorMessage()});
							return;
						}

						MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.FRIENDLIST_API, response.getRawResponse()});
					}
				}).executeAsync();
	}
}
