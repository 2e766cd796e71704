package com.pribevan.mars.facebook.GraphApi;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * Reads the game requests the player has received, such as friends' invitations (Graph
 * /me/apprequests), with the current token. The JSON reply goes to the game as a tag "4" success
 * with REQUESTLIST_API, a failure as a tag "4" error.
 */
public class FacebookRequestList {

	public static void GetRequestList() {
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/apprequests", null, HttpMethod.GET,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						if (response.getError() != null) {
							UjLog.LogErr("FacebookRequestList error: " + response.getError().getErrorMessage());
							MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.REQUESTLIST_API, response.getError().getErrorMessage()});
							return;
						}

						MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.REQUESTLIST_API, response.getRawResponse()});
					}
				}).executeAsync();
	}
}
