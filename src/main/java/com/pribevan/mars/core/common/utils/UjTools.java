package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.MarsMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers of the SDK: resources by name (through MarsMain's context), toasts from any
 * thread, input checks, app and device info, digests and the screenshot of the login result.
 */
public class UjTools
{
	/**
	 * @return the app's string resource with this name, or "" when there is none
	 */
	public static String GetStringResource(String name)
	{
		int id = GetResourceId("string", name);
		if (id == 0) {
			UjLog.LogErr("String resource not found: " + name);
			return "";
		}
		return MarsMain.Instance().GetContext().getString(id);
	}

	/**
	 * @param type resource type, such as "id", "drawable" or "layout"
	 * @return the resource id, or 0 when there is none
	 */
	public static int GetResourceId(String type, String name)
	{
		Context context = MarsMain.Instance().GetContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int GetIntResource(String name)
	{
		return MarsMain.Instance().GetContext().getResources().getInteger(GetResourceId("integer", name));
	}

	/**
	 * Shows a short toast; callable from any thread.
	 */
	public static void SafeToast(final String text)
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MarsMain.Instance().GetContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A password is 6 to 16 letters or digits.
	 */
	public static boolean CheckPasswordFormat(String password)
	{
		return password.matches("[A-Za-z0-9]{6,16}");
	}

	public static boolean IsEmailAddress(String text)
	{
		return Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	/**
	 * @return the app's label
	 */
	public static String GetApplicationName(Context context)
	{
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * @return the theme of UjAlertDialog (style UjAlertDialogStyle)
	 */
	public static int GetAlertDialogStyle()
	{
		return GetResourceId("style", "UjAlertDialogStyle");
	}

	/**
	 * @return the application meta-data value with this name as text, or "" when there is none
	 */
	public static String GetMetaData(String name)
	{
		Context context = MarsMain.Instance().GetContext();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = (info.metaData == null) ? null : info.metaData.get(name);
			return (value == null) ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			UjLog.LogErr("GetMetaData " + name, e);
			return "";
		}
	}

	/**
	 * @return the current time in epoch seconds
	 */
	public static String GetTimeStamp()
	{
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * @return the first IPv4 address of the device that is not a loopback, or ""
	 */
	public static String GetIPv4Address()
	{
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (SocketException e) {
			UjLog.LogErr("GetIPv4Address", e);
		}
		return "";
	}

	/**
	 * @return the MD5 of the UTF-8 text as lower-case hex
	 */
	public static String MD5_Encrypt(String text)
	{
		return Digest("MD5", text);
	}

	/**
	 * @return the SHA-256 of the UTF-8 text as lower-case hex
	 */
	public static String getSHA256(String text)
	{
		return Digest("SHA-256", text);
	}

	/**
	 * @param algorithm a javax.crypto.Mac name, such as "HmacSHA256"
	 * @return the MAC of data under key as lower-case hex text, or "" when the algorithm fails
	 */
	public static String Hash_Hmac(String algorithm, String data, String key)
	{
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
			return ToHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			UjLog.LogErr("Hash_Hmac " + algorithm, e);
			return "";
		}
	}

	/**
	 * @param platformId a MarsDefines.Platform id
	 * @return the bind-platform text stored for an account bound to that platform
	 */
	public static String GetSnsPrefix(int platformId)
	{
		switch (platformId)
		{
			case MarsDefines.Platform.FACEBOOK:
			case MarsDefines.Platform.USERJOYBYFACEBOOK:
				return "_UJ_FB_";
			case MarsDefines.Platform.GOOGLE:
			case MarsDefines.Platform.USERJOYBYGOOGLE:
				return "_UJ_GG_";
			case MarsDefines.Platform.TWITTER:
				return "_UJ_TW_";
			default:
				return "_UJ_" + platformId + "_";
		}
	}

	/**
	 * Saves the activity's window as a PNG under getExternalFilesDir(null), on the UI thread.
	 *
	 * @param fileName file name without ".png"; "" names it by the time
	 * @param toGallery not read: the one caller passes false, and the picture stays in the app's files
	 */
	public static void Screenshot(final String fileName, final boolean toGallery)
	{
		final Activity activity = MarsMain.Instance().GetActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = activity.getWindow().getDecorView();
				if (view.getWidth() == 0 || view.getHeight() == 0) {
					UjLog.LogWarn("Screenshot skipped: the window has no size yet");
					return;
				}
				File dir = activity.getExternalFilesDir(null);
				if (dir == null) {
					UjLog.LogWarn("Screenshot skipped: no external files dir");
					return;
				}
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));

				String name = fileName.equals("") ? "Screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) : fileName;
				File file = new File(dir, name + ".png");
				try (FileOutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (IOException e) {
					UjLog.LogErr("Screenshot " + file, e);
					return;
				}
				UjLog.LogInfo("Screenshot saved: " + file.getAbsolutePath());
			}
		});
	}

	private static String Digest(String algorithm, String text)
	{
		try {
			return ToHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			UjLog.LogErr("Digest " + algorithm, e);
			return "";
		}
	}

	private static String ToHex(byte[] bytes)
	{
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
