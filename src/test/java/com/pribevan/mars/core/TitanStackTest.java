/*
 * Exercises the static TitanStack library after StartGame. The signature test resets the private
 * exiting flag by reflection and swaps in a certificate. It then checks that resume shows the
 * error toast and starts one sleeping kill thread, and that a second resume only toasts again. The
 * device test adds accounts and switches the shadow network between connected, disconnected and
 * none. The last test checks that enterImmersiveFullScreenMode keeps the existing flags and adds
 * six more.
 */
package com.pribevan.mars.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.titanstack.android.lib.TitanStack;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TitanStack's signature and malware check with its scheduled exit, its device
 * queries and immersive full-screen. The exit's kill runs 8 s later on its own thread; under
 * Robolectric android.os.Process.killProcess only records the pid, so it cannot end the test JVM.
 */
public class TitanStackTest extends MarsTestBase
{
	@Test
	public void UnmatchedSignatureShowsItsErrorAndSchedulesOneExit() throws Exception
	{
		StartGame();
		Field exiting = TitanStack.class.getDeclaredField("exiting");
		exiting.setAccessible(true);
		// The static flag may have been set by another test, so it is forced to false; this makes
		// the resume below the one that schedules the exit.
		exiting.set(null, false);
		// The count is taken before init, so threads left sleeping by earlier runs stay in the
		// baseline and only this test's thread is measured.
		long killThreads = KillThreads();
		// An installed APK is always signed; here with a certificate the stored hash does not match.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{ new Signature("308201a0a003020102") };
		TitanStack.initLibrary(activity.getApplicationContext());

		// Init alone reports no malware; the exit comes from the resume that follows.
		assertFalse(TitanStack.isMalwareDetected());
		TitanStack.resumeLibrary();
		// exiting is already true when resume returns, while the toast and the kill thread appear
		// later, hence the waits.
		assertTrue((Boolean) exiting.get(null));
		String error = UjTools.GetStringResource("ugcC4TLZ8vMP3zPkaoJF");
		WaitFor("the signature error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		WaitFor("the kill thread", () -> KillThreads() == killThreads + 1);

		// A second resume with exiting already true shows a second toast but adds no kill thread,
		// so the count stays one above the baseline.
		TitanStack.resumeLibrary();
		WaitFor("the second toast", () -> ShadowToast.shownToastCount() == 2);
		assertEquals(killThreads + 1, KillThreads());
	}

	@Test
	public void DeviceQueriesReportAccountsAndNetwork()
	{
		StartGame();
		TitanStack.initLibrary(activity);
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@gmail.com", "com.google"));
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.example"));
		// Only accounts of type com.google are listed; the com.example account is left out.
		assertArrayEquals(new String[]{ "player@gmail.com" }, TitanStack.getGoogleAccountArray());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ConnectivityManager.TYPE_WIFI, TitanStack.getActiveNetworkType());
		assertTrue(TitanStack.isNetworkAvailable());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// A disconnected network still reports its type, WIFI, but is not available; with no
		// network info at all the type is -1.
		assertEquals(ConnectivityManager.TYPE_WIFI, TitanStack.getActiveNetworkType());
		assertFalse(TitanStack.isNetworkAvailable());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, TitanStack.getActiveNetworkType());
		assertFalse(TitanStack.isNetworkAvailable());
	}

	@Test
	public void ImmersiveFullScreenAddsItsFlags()
	{
		StartGame();
		View decor = activity.getWindow().getDecorView();
		// LOW_PROFILE is set first to show that the call adds its flags to the existing ones
		// instead of replacing them.
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		assertTrue(TitanStack.enterImmersiveFullScreenMode(activity));
		// Idle runs anything the call posted to the main looper before the flags are read.
		Idle();
		int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(flags, decor.getSystemUiVisibility());
	}

	/** Threads waiting in TitanStack's delayed kill. */
	private static long KillThreads()
	{
		// A thread counts only if its stack has both a frame in a nested TitanStack class (a class
		// name starting with TitanStack$) and a sleep frame, so other sleeping threads are
		// ignored.
		return Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(TitanStack.class.getName() + "$"))
						&& Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("sleep")))
				.count();
	}
}
