/*
 * Singleton entry point for Google Play Games sign-in and achievements, built around one static
 * GoogleApiClient shared with GooglePlayActivity. InitGoogleApiClient does nothing without
 * network; when no client exists, it opens GooglePlayActivity on the UI thread, and that activity
 * builds and connects the client; an existing but disconnected client is simply connected again.
 * The static callback and listener are the handlers that GooglePlayActivity forwards its
 * connection events to. Each achievement call acts only while the client is connected and is
 * dropped silently otherwise.
 */
package com.pribevan.mars.GooglePlay;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;

public class GooglePlayAPI {
    private final static int REQUEST_ACHIEVEMENTS = 1000;
    private final static int REQUEST_CODE_RESOLVE_ERR = 9000;
    private static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
    /**
     * Created and assigned by GooglePlayActivity, not here; it stays null until that activity has
     * run.
     */
    public static GoogleApiClient mClient;

    private static GooglePlayAPI _instance = null;
    public static GooglePlayAPI Instance() {
        if (_instance == null) {
            _instance = new GooglePlayAPI();
        }
        return _instance;
    }

    public void InitGoogleApiClient(){
        if(!NetMgr.Instance().NetworkDetect()){
            return;
        }
        UjLog.LogInfo("[GooglePlayAPI] InitGoogleApiClient->MarsView:" + MarsMain.Instance().MainLayout().getRootView());
        if (mClient == null) {
            // Activities must be started on the UI thread, so the launch is posted there.
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable(){
                public void run() {

                    Intent intent=new Intent(MarsMain.Instance().GetActivity(), GooglePlayActivity.class);
                    MarsMain.Instance().GetActivity().startActivity(intent);
                }
            });
        } else if (mClient != null && !mClient.isConnected()) {
            mClient.connect();
        }
    }

    /**
     * Receives events forwarded by GooglePlayActivity; an exception while reading the app id is
     * only printed, so a successful connection is never undone by logging.
     */
    public static GoogleApiClient.ConnectionCallbacks callback = new GoogleApiClient.ConnectionCallbacks()
    {
        @Override
        public void onConnected(Bundle connectionHint) {
            UjLog.LogInfo("[GooglePlayService]onConnected");
            try {
                UjLog.LogInfo("[GooglePlayService]"+ "google_appid="+Games.getAppId(mClient));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            UjLog.LogInfo("[GooglePlayService]onConnectionSuspended: " + cause);
        }
    };

    /**
     * Also reached only through GooglePlayActivity, which owns the real registration on the
     * client.
     */
    public static GoogleApiClient.OnConnectionFailedListener listener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            UjLog.LogInfo("[GooglePlayService]onConnectionFailed : result=" + result.toString());
            if (result.hasResolution()) {
                try {
                    // Starts the resolution from GooglePlayActivity with request code 9000, so its
                    // onActivityResult gets the outcome and connects again on success.
                    result.startResolutionForResult(GooglePlayActivity.Instance, REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    // There was a problem, try to connect again.
                    UjLog.LogInfo("[GooglePlayService]onConnectionFailed  Do reconnect");
                    mClient.connect();
                }
            } else {
                // Show dialog using GoogleApiAvailability.getErrorDialog()
                GoogleApiAvailability.getInstance().getErrorDialog(MarsMain.Instance().GetActivity(),
                        result.getErrorCode(), /* requestCode = */ 0).show();
            }

        }
    };

    public void UnlockAchievement(String achievementId) {
        // Delegates with checkNetwork set to true.
        GooglePlayAPI.this.UnlockAchievement(achievementId, true);
    }

    /**
     * The checkNetwork flag is not read; only the sign-in state decides.
     */
    public void UnlockAchievement(String achievementId, boolean checkNetwork) {
        if (IsSignedIn()) {
            UjLog.LogInfo("[UnlockAchievement] IsSignedIn:" + IsSignedIn());
            Games.Achievements.unlock(mClient, achievementId);
        }
    }

    public void RevealAchievement(String achievementId) {
        if (IsSignedIn()) {
            UjLog.LogInfo("[RevealAchievement] IsSignedIn:" + IsSignedIn());
            Games.Achievements.reveal(mClient, achievementId);
        }
    }

    public void IncrementAchievements(String achievementId, int count) {
        if (IsSignedIn()) {
            UjLog.LogInfo("[IncrementAchievements] IsSignedIn:" + IsSignedIn());
            Games.Achievements.increment(mClient, achievementId, count);
        }
    }

    public void ShowArchievemet() {
        if (IsSignedIn()) {
            UjLog.LogInfo("[ShowArchievemet] IsSignedIn:" + IsSignedIn());
            // The achievements screen is opened from the main activity with request code 1000.
            MarsMain.Instance().GetActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(mClient), REQUEST_ACHIEVEMENTS);
        }
    }

    /**
     * Signed in means a client exists and is connected; a built client that is still connecting
     * counts as not signed in.
     */
    public boolean IsSignedIn() {
        return mClient != null && mClient.isConnected();
    }
}
