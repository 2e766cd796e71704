package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for com.google.android.gms.games.Games of Google Play Games services
 * (play-services-games, which no registry serves here). It has only what the SDK's GooglePlayAPI
 * and GooglePlayActivity use: API, SCOPE_GAMES, getAppId(GoogleApiClient) and Achievements
 * (unlock, reveal, increment, getAchievementsIntent), typed against the real play-services-base
 * 18.1.0 classes. Compiled with the main code and left out of the jar.
 *
 * What it does locally: API builds a client that, like the real one, needs Play services, so the
 * real GoogleApiClient checks their availability first (under Robolectric: SERVICE_INVALID, and
 * the connection fails with it); where they are present it connects at once. getAppId reads the
 * app's "com.google.android.gms.games.APP_ID" meta-data. Achievements keep their state in memory,
 * and getAchievementsIntent returns an Intent for the achievements screen that carries it.
 */
public final class Games {

	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Games.API",
			new Api.AbstractClientBuilder<GamesClient, Api.ApiOptions.NoOptions>() {
				@Override
				public GamesClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
						GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
					return new GamesClient(looper, callbacks);
				}
			}, new Api.ClientKey<GamesClient>());

	private Games() {
	}

	/**
	 * The Play Games app id from the manifest meta-data, or null when there is none.
	 */
	public static String getAppId(GoogleApiClient client) {
		try {
			Context context = client.getContext();
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null || metaData.get("com.google.android.gms.games.APP_ID") == null
					? null : String.valueOf(metaData.get("com.google.android.gms.games.APP_ID"));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The player's achievements, kept in memory for the life of the process.
	 */
	public static final class Achievements {
		private static final Set<String> _revealed = Collections.synchronizedSet(new LinkedHashSet<String>());
		private static final Set<String> _unlocked = Collections.synchronizedSet(new LinkedHashSet<String>());
		private static final Map<String, Integer> _steps = Collections.synchronizedMap(new HashMap<String, Integer>());

		private Achievements() {
		}

		public static void unlock(GoogleApiClient client, String id) {
			_revealed.add(id);
			_unlocked.add(id);
		}

		public static void reveal(GoogleApiClient client, String id) {
			_revealed.add(id);
		}

		public static void increment(GoogleApiClient client, String id, int numSteps) {
			_revealed.add(id);
			_steps.merge(id, numSteps, Integer::sum);
		}

		/**
		 * The achievements screen's Intent, with the revealed and unlocked ids and the steps
		 * counted so far as extras.
		 */
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			Bundle steps = new Bundle();
			synchronized (_steps) {
				for (Map.Entry<String, Integer> entry : _steps.entrySet()) {
					steps.putInt(entry.getKey(), entry.getValue());
				}
			}
			Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
			synchronized (_revealed) {
				intent.putStringArrayListExtra("revealed", new ArrayList<String>(_revealed));
			}
			synchronized (_unlocked) {
				intent.putStringArrayListExtra("unlocked", new ArrayList<String>(_unlocked));
			}
			intent.putExtra("steps", steps);
			return intent;
		}
	}

	/**
	 * The client GoogleApiClient builds for API. It needs Play services, so GoogleApiClient only
	 * calls connect() once they are available; it then binds at once and reports itself connected,
	 * both reports posted to the client's handler thread (the looper buildClient is given), where
	 * GoogleApiClient wants them.
	 */
	static final class GamesClient implements Api.Client {
		private final Handler _handler;
		private final GoogleApiClient.ConnectionCallbacks _callbacks;
		private volatile boolean _connected = false;

		GamesClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
			_handler = new Handler(looper);
			_callbacks = callbacks;
		}

		@Override
		public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
			_handler.post(() -> callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS)));
		}

		@Override
		public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
			_handler.post(() -> {
				_connected = true;
				_callbacks.onConnected(null);
			});
		}

		@Override
		public void disconnect() {
			_connected = false;
		}

		@Override
		public void disconnect(String reason) {
			_connected = false;
		}

		@Override
		public boolean isConnected() {
			return _connected;
		}

		@Override
		public boolean isConnecting() {
			return false;
		}

		@Override
		public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
			callbacks.onSignOutComplete();
		}

		@Override
		public boolean requiresGooglePlayServices() {
			return true;
		}

		@Override
		public int getMinApkVersion() {
			return GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
		}

		@Override
		public boolean requiresSignIn() {
			return false;
		}

		@Override
		public boolean requiresAccount() {
			return false;
		}

		@Override
		public boolean providesSignIn() {
			return false;
		}

		@Override
		public Intent getSignInIntent() {
			return null;
		}

		@Override
		public IBinder getServiceBrokerBinder() {
			return null;
		}

		@Override
		public String getEndpointPackageName() {
			return "com.google.android.gms";
		}

		@Override
		public String getLastDisconnectMessage() {
			return null;
		}

		@Override
		public Set<Scope> getScopesForConnectionlessNonSignIn() {
			return Collections.emptySet();
		}

		@Override
		public Feature[] getAvailableFeatures() {
			return new Feature[0];
		}

		@Override
		public Feature[] getRequiredFeatures() {
			return new Feature[0];
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
		}
	}
}
