package com.pribevan.mars.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.pribevan.mars.core.common.PackageManager;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.File;

/**
 * Hands a request of the game to another app. Extras: "appPackage" (the app), "imgPath" and
 * "protocol" (InstagramPlatform.INSTAGRAM_SHAREPHOTO: send the image to the app). The app's result
 * reaches InstagramPlatform's Callback as a success (RESULT_OK) or a cancel {SharePhoto_API}, and
 * the page closes then. When the app is not installed, the Callback gets an error
 * {SharePhoto_API, appPackage} and the page closes at once.
 */
public class PlatformProxyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		String appPackage = bundle.getString("appPackage");
		String imgPath = bundle.getString("imgPath");
		int protocol = bundle.getInt("protocol");

		if (protocol == InstagramPlatform.INSTAGRAM_SHAREPHOTO) {
			if (PackageManager.VerificateApp(appPackage)) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				// A file:// uri may not leave the app (Android 7+): the app gets a content uri, which
				// the start grants it to read.
				share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imgPath)));
				share.setPackage(appPackage);
				startActivityForResult(share, protocol);
				return;
			} else {
				UjLog.LogErr("PlatformProxyActivity : " + appPackage + " is not installed");
				InstagramPlatform.Instance().DoMessageProcess(InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{InstagramPlatform.SharePhoto_API, appPackage});
			}
		}

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		InstagramPlatform.Instance().DoMessageProcess(resultCode == RESULT_OK ? InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG
				: InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{InstagramPlatform.SharePhoto_API});
		finish();
	}
}
