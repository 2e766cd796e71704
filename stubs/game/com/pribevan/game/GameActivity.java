package com.pribevan.game;

import android.app.Activity;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.MarsPlatform;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity game that embeds the Mars SDK: it does the game's part and no more. It starts
 * the SDK with itself, sets the static Callback of each platform to a printer that prints every call as
 * one line "callback Platform.method data" (kept in CALLBACK_LINES), hands permission results on as
 * tag-"0" messages, and opens the login panel.
 */
public class GameActivity extends Activity
{
	public static final List<String> CALLBACK_LINES = Collections.synchronizedList(new ArrayList<String>());

	private static final String[] PLATFORMS = {
		"MarsPlatform", "GooglePlatform", "PribevanPlatform", "TelephoneVerifyPlatform", "FacebookPlatform", "InstagramPlatform"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MarsMain.Instance().Initialize(this);
		System.out.println("GameActivity started the Mars SDK");
		for (String platform : PLATFORMS)
		{
			SetPrinter(platform);
		}
		MarsPlatform.OpenLoginAccountPanel();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		String[] data = new String[permissions.length * 2];
		for (int i = 0; i < permissions.length; i++)
		{
			data[i * 2] = permissions[i];
			data[i * 2 + 1] = String.valueOf(grantResults[i]);
		}
		MarsMain.Instance().SendMessage("0", String.valueOf(requestCode), data);
	}

	private static void SetPrinter(final String platform)
	{
		try
		{
			Field callback = Class.forName("com.pribevan.mars.platform." + platform).getField("Callback");
			Class<?> type = callback.getType();
			callback.set(null, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
				if (method.getDeclaringClass() == Object.class)
				{
					return method.invoke(platform, args);
				}
				String line = "callback " + platform + "." + method.getName() + " " + (args == null ? "" : Arrays.deepToString(args));
				CALLBACK_LINES.add(line);
				System.out.println(line);
				return null;
			}));
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
