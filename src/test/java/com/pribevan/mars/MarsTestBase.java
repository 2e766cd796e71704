package com.pribevan.mars;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.FacebookSdk;
import com.pribevan.game.GameActivity;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.marsserver.MarsServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test as the program joins it: the Mars server stand-in on localhost:18080, the game
 * stand-in GameActivity starting the SDK, and the SDK's singletons made anew for every test
 * (Robolectric keeps static state between the tests of one sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MarsTestBase
{
	// Facebook's tasks: its SDK hands them to an executor that keeps them and runs none (no network here)
	protected static final List<Runnable> FB_TASKS = Collections.synchronizedList(new ArrayList<Runnable>());
	protected static MarsServer server;
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;

	@BeforeClass
	public static void StartServer()
	{
		server = MarsServer.start(18080);
	}

	@AfterClass
	public static void StopServer()
	{
		server.stop();
	}

	@Before
	public void ResetSdk() throws Exception
	{
		ResetSingletons();
		GameActivity.CALLBACK_LINES.clear();
	}

	/**
	 * The device's part: shared storage is mounted (Robolectric's has none by default), and the
	 * providers the manifest declares are started as the device starts them at app start
	 * (Robolectric starts none): Facebook's SDK, its tasks in FB_TASKS, and ProcessLifecycleOwner,
	 * whose activity counts go back to a new process's (the one owner outlives each test's app).
	 */
	@Before
	public void DeviceAsInGame() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FB_TASKS.clear();
		FacebookSdk.setExecutor(FB_TASKS::add);
		LifecycleOwner owner = ProcessLifecycleOwner.get();
		ReflectionHelpers.setField(owner, "mStartedCounter", 0);
		ReflectionHelpers.setField(owner, "mResumedCounter", 0);
		ReflectionHelpers.setField(owner, "mPauseSent", true);
		ReflectionHelpers.setField(owner, "mStopSent", true);
		Application app = RuntimeEnvironment.getApplication();
		for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
		{
			Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
		}
	}

	@After
	public void CloseGame()
	{
		if (controller != null)
		{
			// Replies still on their way are let in first, so none reaches the next test's game.
			NetMgr net = ReflectionHelpers.getStaticField(NetMgr.class, "_instance");
			WaitFor("network tasks", () -> net == null || Arrays.stream(NetworkDefine.AgentID.values()).map(net::GetAgent)
					.allMatch(agent -> agent == null || ReflectionHelpers.<Map<?, ?>>getField(agent, "_tasks").isEmpty()));
			controller.pause().stop().destroy();
		}
	}

	/** Grants the storage permissions, as a player who allowed them before, then starts the game. */
	protected GameActivity StartGame()
	{
		GrantStorage();
		return StartGameAsIs();
	}

	protected GameActivity StartGameAsIs()
	{
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		Idle();
		return activity;
	}

	protected static void GrantStorage()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	protected static void Idle()
	{
		ShadowLooper.idleMainLooper();
	}

	/** The frame on screen, null when none is shown. */
	protected static FrameViewBase Frame()
	{
		return ViewMgr.Instance().GetCurrentFrame();
	}

	protected static String Layout()
	{
		return Frame() == null ? null : Frame().GetLayoutName();
	}

	protected static void WaitForFrame(String layout)
	{
		WaitFor("frame " + layout, () -> layout.equals(Layout()));
	}

	protected static void Click(String id)
	{
		assertTrue(id + " takes clicks", Frame().GetComponent(id).performClick());
		Idle();
	}

	protected static void Type(String id, String text)
	{
		((TextView) Frame().GetComponent(id)).setText(text);
	}

	/** Ticks frame 109's terms checkbox. */
	protected static void Tick()
	{
		((CheckBox) Frame().GetComponent("checkbox")).setChecked(true);
	}

	/** One-click login as a player does it on frame 109: a new one-click account, logged in once frame 110 shows. */
	protected static void LoginOneClick()
	{
		Tick();
		Click("btn_login_oc");
		WaitForFrame("login_success");
	}

	/** The latest toast is the string resource of that name. */
	protected static void AssertToast(String name)
	{
		Idle();
		assertEquals(UjTools.GetStringResource(name), ShadowToast.getTextOfLatestToast());
	}

	/** Lets the main looper run until the condition holds (network replies come from a worker thread). */
	protected static void WaitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
			{
				return;
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** No line that the SDK wrote to the device log holds the secret. */
	protected static void AssertNotLogged(String secret)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			assertFalse(item.msg, item.msg.contains(secret));
		}
	}

	/** Gives any request in flight time to come back. */
	protected static void Settle()
	{
		long end = System.currentTimeMillis() + 500;
		WaitFor("settle", () -> System.currentTimeMillis() > end);
	}

	/** Waits for a callback line that starts with the given text and returns it. */
	protected static String WaitForCallback(String prefix)
	{
		WaitFor("callback " + prefix, () -> FindCallback(prefix) != null);
		return FindCallback(prefix);
	}

	protected static String FindCallback(String prefix)
	{
		List<String> lines = Callbacks(prefix);
		return lines.isEmpty() ? null : lines.get(0);
	}

	/** The lines the game printed for a callback, e.g. "MarsPlatform.doMsgProcessDelegateAdditionalProtocol". */
	protected static List<String> Callbacks(String prefix)
	{
		synchronized (GameActivity.CALLBACK_LINES)
		{
			return GameActivity.CALLBACK_LINES.stream().filter(l -> l.startsWith("callback " + prefix)).collect(Collectors.toList());
		}
	}

	/** Sets every static field of an SDK class that holds its own singleton back to null. */
	private static void ResetSingletons() throws Exception
	{
		Path root = Paths.get(System.getProperty("user.dir"), "target", "classes");
		List<String> names;
		try (Stream<Path> files = Files.walk(root.resolve("com/pribevan")))
		{
			names = files.map(p -> root.relativize(p).toString())
					.filter(n -> n.endsWith(".class"))
					.map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
					.collect(Collectors.toList());
		}
		ClassLoader loader = MarsTestBase.class.getClassLoader();
		for (String name : names)
		{
			Class<?> type;
			try
			{
				type = Class.forName(name, false, loader);
			}
			catch (Throwable e)
			{
				continue;
			}
			for (Field field : type.getDeclaredFields())
			{
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type)
				{
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}
}
