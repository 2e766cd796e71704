package com.pribevan.mars.core.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Checks whether another app is installed and sends the player to its store page when it is not.
 */
public class PackageManager
{
	/**
	 * @return true when the app with this package name is installed
	 */
	public static boolean VerificateApp(String packageName)
	{
		try {
			MarsMain.Instance().GetContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			UjLog.LogInfo(packageName + " is not installed");
			return false;
		}
	}

	/**
	 * Opens the store page of the app so the player can install it.
	 */
	public static void InstallAPP(String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		try {
			MarsMain.Instance().GetActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			UjLog.LogErr("No store app to install " + packageName, e);
		}
	}
}
