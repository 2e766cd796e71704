package com.pribevan.mars.account;

import android.os.Environment;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.SystemData;
import com.pribevan.mars.core.common.SystemDataManager;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** One login and settings shared by the maker's apps on the device's external storage. */
public class SystemDataTest extends AccountTestBase
{
	/**
	 * SystemSetting keeps the data it read from the shared storage in a static that the SDK reset
	 * leaves alone; a new process starts without it.
	 */
	@Before
	public void ForgetSystemData() throws Exception
	{
		Field data = SystemSetting.class.getDeclaredField("_data");
		data.setAccessible(true);
		data.set(null, null);
	}

	@After
	public void StopSharing()
	{
		MarsPlatform.UseSystemData(false);
	}

	@Test
	public void AnotherAppResumesTheSharedLogin()
	{
		StartGameLoggedIn();
		String pid = LoginMgr.Instance().GetPlayerID();
		// Another app of the maker on this device: nothing in its own settings.
		Prefs.Instance().ClearPrefs();
		assertFalse(LoginMgr.Instance().HasInfoForLogin());

		MarsPlatform.UseSystemData(true);
		assertTrue(LoginMgr.Instance().HasInfoForLogin());
		assertEquals(pid, LoginMgr.Instance().GetPlayerID());
		LoginMgr.Instance().LoginByHashAccountId();
		WaitForCallback("MarsPlatform.doMsgProcessDelegateSuccess");
		assertEquals(pid, LoginMgr.Instance().GetPlayerID());
	}

	@Test
	public void SettingsLiveOnExternalStorageOnlyWithThePermission() throws Exception
	{
		StartGameAsIs();
		MarsPlatform.SetValue_SystemSetting("Volume", "7");
		assertEquals("", MarsPlatform.GetValue_SystemSetting("Volume"));

		GrantStorage();
		MarsPlatform.SetValue_SystemSetting("Volume", "7");
		assertEquals("7", MarsPlatform.GetValue_SystemSetting("Volume"));
		// What another app reads: one file under <storage>/<major version>/, the key prefixed with that version.
		File[] files = new File(Environment.getExternalStorageDirectory(), "1").listFiles();
		assertNotNull(files);
		assertEquals(1, files.length);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[0])))
		{
			assertEquals("7", ((SystemData) in.readObject()).getValue("1_Volume"));
		}

		// A file of another app's under that name is not read back as the settings: a new process starts afresh.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(files[0])))
		{
			out.writeObject(new Date(0));
		}
		ForgetSystemData();
		ReflectionHelpers.setStaticField(SystemDataManager.class, "_instance", null);
		assertEquals("", MarsPlatform.GetValue_SystemSetting("Volume"));
	}
}
