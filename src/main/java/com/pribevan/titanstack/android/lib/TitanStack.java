/*
 * Guards an Android app at runtime and offers a few device helpers. initLibrary stores a Context
 * in a static field. resumeLibrary then compares SHA-1 hashes of the app's signing certificates
 * against a value held in a string resource. It also checks whether any package named in a
 * compressed, XOR-masked, Base64 resource list is installed. On either failure it shows a toast
 * and kills the process about eight seconds later. initLibrary must run before any other public
 * method, or getContext schedules the exit and returns null.
 */
package com.pribevan.titanstack.android.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class TitanStack {
	
	// string keys of resources
	private static final String RES_MALWARE_SALTED = "z2mb9wdsMcqiZRnPSIbJ";
	private static final String RES_MALWARE_RAW = "Gy4L4nCkvtpNyL3P7aN3";
	private static final String RES_APK_SIGNATURE = "XogiGTCmnraXSE60kzDm";
	private static final String RES_MALWARE_ERRMSG = "viQuBmysHykbOlK9GMfZ";
	private static final String RES_APK_SIG_ERRMSG = "ugcC4TLZ8vMP3zPkaoJF";
	
	/**
	 * Set only by initLibrary; every resource, package and system-service lookup goes through this
	 * field.
	 */
	private static Context ctx = null;
	/**
	 * Once true, later exitApplication calls return at once, so only one kill thread starts even
	 * when both checks fail.
	 */
	private static boolean exiting = false;
	
	/**
	 * With no stored Context this schedules the delayed kill but still returns null, so the
	 * caller's next call on the result throws before the kill happens.
	 */
	private static Context getContext() {
		if (ctx == null) {
			exitApplication();
		}
		return ctx;
	}
	
	private static Resources getResources() {
		return getContext().getResources();
	}
	
	private static String getPackageName() {
		return getContext().getPackageName();
	}
	
	/**
	 * Returns null instead of throwing when the algorithm is unavailable, so callers must check
	 * the result.
	 */
	private static MessageDigest getMessageDigest(String algorithm) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			md = null;
		}
		return md;
	}
	
	/**
	 * Applying this twice restores the input, which lets encodeString and decodeString both use it
	 * in place.
	 */
	private static void cryptBytes(byte[] b) {
		for (int i = 0; i < b.length; ++i) {
		    // XOR every byte with a fixed key
			b[i] ^= 231;
		}
	}
	
	/**
	 * The certificate's SHA-1 digest is masked and Base64 encoded without padding or line breaks,
	 * then compared as a plain string in isApkSigned. If SHA1 is unavailable, this returns an
	 * empty string instead.
	 */
	private static String getSignatureHash(Signature sig) {
		MessageDigest md = getMessageDigest("SHA1");
		if (md == null) {
			return "";
		}
		
		md.update(sig.toByteArray());
		byte[] b = md.digest();
		cryptBytes(b);
		return Base64.encodeToString(b, Base64.DEFAULT | Base64.NO_PADDING | Base64.NO_WRAP);
	}
	
	private static String encodeString(String s) { 
		try {
			byte[] b;
			
			Deflater compressor = new Deflater();
			compressor.setInput(s.getBytes("UTF-8"));
			compressor.finish();
	
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// finished() only becomes true after finish() has been called and all output has been
			// drained into buf in 1024-byte chunks.
			while (!compressor.finished()) {
				int count = compressor.deflate(buf);
				bos.write(buf, 0, count);
			}
	
			bos.close();
			compressor.end();
	
			b = bos.toByteArray();
			cryptBytes(b);
			return Base64.encodeToString(b, Base64.DEFAULT | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private static String decodeString(String s) {
		try {
			byte[] b;
		
			// Reverses encodeString step by step in the opposite order: Base64 decode, then
			// unmask, then inflate.
			b = Base64.decode(s, Base64.DEFAULT | Base64.NO_PADDING | Base64.NO_WRAP);
			cryptBytes(b);
		
			Inflater decompressor = new Inflater();
			decompressor.setInput(b);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			while (!decompressor.finished()) {
				int count = decompressor.inflate(buf);
				bos.write(buf, 0, count);
			}	

			bos.close();
			decompressor.end();

			return bos.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * NameNotFoundException is mapped to null, so isPackageInstalled reduces to a null check.
	 */
	private static PackageInfo getPackageInfo(String packageName, int flags) {
		PackageManager pkg_mgr = getContext().getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pkg_mgr.getPackageInfo(packageName, flags);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		return packageInfo;
	}
	
	private static boolean isPackageInstalled(String packageName) {
		return getPackageInfo(packageName, 0) != null;
	}
	
	/**
	 * getIdentifier returns 0 for an unknown name, and getString or getStringArray then throws
	 * Resources.NotFoundException.
	 */
	private static int getResourceID(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}
	
	private static String getResourceString(String name) {
		return getResources().getString(getResourceID(name, "string"));
	}
	
	private static String[] getResourceStringArray(String name) {
		return getResources().getStringArray(getResourceID(name, "array"));
	}
	
	private static void runOnThread(final Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * The worker thread needs its own Looper for Toast. Looper.loop() then keeps that thread
	 * alive, since nothing here quits it.
	 */
	private static void showToastFromResourceName(final String name) {
		runOnThread(
			new Runnable() {
				public void run() {
					Looper.prepare();
					Toast.makeText(getContext(), getResourceID(name, "string"), Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}
		);
	}
	
	/**
	 * The kill runs on a separate thread after 8001 ms, so the toast stays visible and the caller
	 * returns immediately.
	 */
	private static void exitApplication() {
		if (exiting) {
			return;
		}
		exiting = true;
		// force a new thread to exit
		runOnThread(
			new Runnable() {
				public void run() {
					try {
						// sleep to keep the toast showing
						Thread.sleep(8001L);
						android.os.Process.killProcess(android.os.Process.myPid());
					} catch (Exception e) {
					}
				}
			}
		);
	}
	
	public static void initLibrary(Context ctx) {
		TitanStack.ctx = ctx;
	}
	
	/**
	 * Both checks run even when the first one fails, so up to two toasts can appear before the
	 * single exit.
	 */
	public static void resumeLibrary() {
		// check if apk signature is valid
		boolean err = false;
		if (!isApkSigned()) {
			showToastFromResourceName(RES_APK_SIG_ERRMSG);
			err = true;
		}
		// check if any malware is detected
		if (isMalwareDetected()) {
			showToastFromResourceName(RES_MALWARE_ERRMSG);
			err = true;
		}
		
		if (err) {
			exitApplication();
		}
	}
	
	/**
	 * Returns true as soon as any signing certificate hashes to the stored value. It returns false
	 * when package info cannot be read.
	 */
	public static boolean isApkSigned() {
		PackageInfo packageInfo = getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		if (packageInfo == null) {
			return false;
		}

		String signature = getResourceString(RES_APK_SIGNATURE);
		for (Signature sig : packageInfo.signatures) {
			if (signature.equals(getSignatureHash(sig))) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The decoded text is split on '|'. The backslashes are needed because split takes a regular
	 * expression. The loop stops at the first installed name.
	 */
	public static boolean isMalwareDetected() {
		// get plain text of the encoded package list
		String malware = decodeString(getResourceString(RES_MALWARE_SALTED));
		String[] pkg_names = malware.split("\\|");

		for (String name : pkg_names) {
			if (isPackageInstalled(name)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static String[] getGoogleAccountArray() {
		Context ctx = getContext();
		// "account" is the value of Context.ACCOUNT_SERVICE. The method returns an empty array
		// when no com.google accounts exist.
		AccountManager mgr = (AccountManager) ctx.getSystemService("account");
		Account[] accs = mgr.getAccountsByType("com.google");
		String[] s = new String[accs.length];
		for (int i = 0; i < accs.length; ++i) {
			s[i] = accs[i].name;
		}
		return s;
	}
	
	public static NetworkInfo getActiveNetworkInfo() {
		Context ctx = getContext();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
	
	/**
	 * -1 means there is no active network; otherwise this returns a ConnectivityManager type
	 * constant.
	 */
	public static int getActiveNetworkType() {
		NetworkInfo info = getActiveNetworkInfo();
		if (info != null) {
			return info.getType();
		}
		return -1;
	}
	
	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}
	
	/**
	 * Flags are ORed into the current visibility, and each one is added only on the API level that
	 * defines it. The change is posted to the UI thread, so returning true does not mean it has
	 * been applied yet.
	 */
	public static boolean enterImmersiveFullScreenMode(Activity activity) {
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= 16) {
			flags |= (View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		if (Build.VERSION.SDK_INT >= 14) {
			flags |= (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	    }
		if (Build.VERSION.SDK_INT >= 19) {
			flags |= (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		
		final View decor_view = activity.getWindow().getDecorView();
		final int new_ui_opts = flags;
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	decor_view.setSystemUiVisibility(new_ui_opts);
            }
		});
        return true;
	}
	
}
