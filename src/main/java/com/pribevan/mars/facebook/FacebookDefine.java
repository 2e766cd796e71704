package com.pribevan.mars.facebook;

import com.pribevan.mars.core.common.utils.UjTools;

/**
 * Facebook settings shared by the plugin and its activities: the two app ids (read from string
 * resources, so MarsMain must be initialised before this class loads) and the state of the
 * current permission request.
 */
public class FacebookDefine {

	/**
	 * 0 pending, 1 success, 2 error, 3 cancel. Written on the UI thread while a worker thread
	 * waits for it to leave 0, hence volatile.
	 */
	public static volatile int PermissionRequestState = 0;

	// Facebook app of the Mars (UJ) platform login: platform 0 in FacebookPlugin
	public static String FACEBOOK_MARS_APP_ID = UjTools.GetStringResource("facebook_app_id_ujplatform");

	// Facebook app of the game itself: platform 1 in FacebookPlugin
	public static String FACEBOOK_GAME_APP_ID = UjTools.GetStringResource("facebook_app_id_gameapp");
}
