package com.pribevan.mars.voice;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.SystemDataManager;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoicePlayer;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record, upload, download and play voice messages (microphone and speaker are shadows). */
@Config(shadows = ShadowMicrophone.class)
public class VoiceMessageTest extends MarsTestBase
{
	private static final String UPLOADED = "MarsPlatform.doMsgProcessVoiceUploadSuccess";
	private final List<MediaPlayer> _players = new ArrayList<>();

	@Before
	public void Speaker()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> _players.add(player));
	}

	@Before
	public void Microphone()
	{
		ShadowMicrophone.Busy = false;
		ShadowMicrophone.NoAudio = false;
	}

	private void GrantMicrophone()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/** The key of the n-th upload (from 0) that reached the game as "1"/11. */
	private static String UploadedKey(int n)
	{
		WaitFor("upload " + n, () -> Callbacks(UPLOADED).size() > n);
		String line = Callbacks(UPLOADED).get(n);
		return line.substring(line.indexOf("[[") + 2, line.indexOf("]]"));
	}

	private static String[] Recordings()
	{
		return RuntimeEnvironment.getApplication().getExternalFilesDir(null).list((dir, name) -> name.endsWith(".m4a"));
	}

	@Test
	public void RecordUploadAndCallback()
	{
		StartGame();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

		// The game sets the volume at start, before a login: the recorder is made then.
		MarsPlatform.AdjustStreamVolum();
		assertEquals(max / 10 + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		LoginOneClick();
		GrantMicrophone();

		// A timed recording stops by itself and is uploaded under the player's session key.
		MarsPlatform.RecordStart_SyncLock(1);
		AssertToast("VoiceRecord");
		String[] key = UploadedKey(0).split("/");
		assertEquals(3, key.length);
		assertEquals(LoginMgr.Instance().GetPlayerID(), key[0]);
		assertEquals(Recordings()[0], key[2]);
		assertTrue(key[2].startsWith(LoginMgr.Instance().GetPlayerID() + "_"));

		// Another player on this device: that player's recording goes under that player's key.
		LoginMgr.Instance().ClearMarsInfoForLogin();
		LoginMgr.Instance().LoginByOneClickV2();
		WaitFor("another player", () -> LoginMgr.Instance().HasLoginTokens() && !key[0].equals(LoginMgr.Instance().GetPlayerID()));
		MarsPlatform.RecordStart_SyncLock(1);
		String[] next = UploadedKey(1).split("/");
		assertEquals(LoginMgr.Instance().GetPlayerID(), next[0]);
		assertTrue(next[2].startsWith(LoginMgr.Instance().GetPlayerID() + "_"));
	}

	@Test
	public void DownloadAndPlayThatKey() throws Exception
	{
		StartGame();
		// The stored list of downloaded keys is one short of its limit, its oldest key not of three parts.
		String keyMap = "DownloadKeyMap" + activity.getPackageName();
		List<String> stored = new ArrayList<>(Collections.singletonList("old"));
		while (stored.size() < DSSManager.MaxDownloadKeyMapSize - 1)
		{
			stored.add("p/s/" + stored.size() + ".m4a");
		}
		SystemDataManager.Instance().WriteData(keyMap, new JSONArray(stored).toString());
		LoginOneClick();
		GrantMicrophone();
		ViewMgr.Instance().SwitchFrame(118);
		Idle();
		FrameViewBase demo = Frame();

		demo.GetComponent("RecordStart").performClick();
		WaitFor("upload session key", () -> !DSSManager.Instance().GetSessionKey().isEmpty());
		AssertNotLogged(DSSManager.Instance().GetSessionKey());
		demo.GetComponent("RecordStop").performClick();
		String key = UploadedKey(0);
		File recorded = new File(activity.getExternalFilesDir(null), key.split("/")[2]);
		File cached = new File(activity.getExternalFilesDir("DSS"), key.split("/")[2]);
		assertFalse(cached.exists());

		// Not cached: downloaded into the DSS folder, then played.
		demo.GetComponent("DownloadAndPlay").performClick();
		WaitFor("player started", () -> _players.size() == 1 && shadowOf(_players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(_players.get(0)).getDataSource());
		assertArrayEquals(Files.readAllBytes(recorded.toPath()), Files.readAllBytes(cached.toPath()));

		// Cached: played at once, with no download; the list, at its limit now, drops its 10 oldest keys.
		MarsPlatform.DownloadAndPlayFile(key);
		assertEquals(2, _players.size());
		assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(_players.get(1)).getDataSource());
		JSONArray kept = new JSONArray((String) SystemDataManager.Instance().ReadData(keyMap));
		assertEquals(DSSManager.MaxDownloadKeyMapSize - DSSManager.RemoveOverdueFileCount, kept.length());
		assertEquals(key, kept.getString(kept.length() - 1));
	}

	/** A new clip on a player stops and releases the one still playing; a missing file plays nothing. */
	@Test
	public void PlayerTakesOneClipAtATime()
	{
		StartGame();
		File missing = new File(activity.getExternalFilesDir("DSS"), "missing.m4a");
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing.getPath()), new FileNotFoundException(missing.getPath()));
		VoicePlayer player = new VoicePlayer();
		player.VoicePlayProcess(new File(activity.getExternalFilesDir("DSS"), "first.m4a").getPath());
		player.VoicePlayProcess(new File(activity.getExternalFilesDir("DSS"), "second.m4a").getPath());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(_players.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(_players.get(1)).getState());

		player.VoicePlayProcess(missing.getPath());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(_players.get(2)).getState());
	}

	/** A start on a busy microphone, or a stop before any audio came in, leaves the recorder free. */
	@Test
	public void FailedStartOrStopFreesTheRecorder()
	{
		StartGame();
		LoginOneClick();
		GrantMicrophone();
		ShadowMicrophone.Busy = true;
		MarsPlatform.RecordStart_SyncLock();
		ShadowMicrophone.Busy = false;
		ShadowMicrophone.NoAudio = true;
		MarsPlatform.RecordStart_SyncLock();
		MarsPlatform.RecordStop_SyncLock();
		ShadowMicrophone.NoAudio = false;

		MarsPlatform.RecordStart_SyncLock();
		WaitFor("upload session key", () -> !DSSManager.Instance().GetSessionKey().isEmpty());
		MarsPlatform.RecordStop_SyncLock();
		assertEquals(1, Recordings().length);
		assertEquals(Recordings()[0], UploadedKey(0).split("/")[2]);
	}

	/** A second start while recording is ignored: the first recording is the one uploaded. */
	@Test
	public void ASecondStartWhileRecordingIsIgnored() throws Exception
	{
		StartGame();
		LoginOneClick();
		GrantMicrophone();
		MarsPlatform.RecordStart_SyncLock();
		String first = Recordings()[0];
		Thread.sleep(5);
		MarsPlatform.RecordStart_SyncLock();
		WaitFor("upload session key", () -> !DSSManager.Instance().GetSessionKey().isEmpty());
		MarsPlatform.RecordStop_SyncLock();
		assertEquals(first, UploadedKey(0).split("/")[2]);
		assertEquals(1, Recordings().length);
	}
}
