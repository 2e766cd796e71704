/*
 * Short-lived Android activity that creates and connects the shared Games client and relays its
 * connection events to the static handlers in GooglePlayAPI. On creation it records itself in the
 * static Instance field, which the failure handler uses as the activity for starting resolutions.
 * On connection it finishes itself. Resolution results with request code 9000 return to
 * onActivityResult, which connects again or disconnects depending on the outcome.
 */
package com.pribevan.mars.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

public class GooglePlayActivity extends Activity implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    /**
     * Points at the newest page; GooglePlayAPI's failure listener starts resolutions from it.
     */
    public static Activity Instance = null;
    private final static int REQUEST_ACHIEVEMENTS = 1000;
    private final static int REQUEST_CODE_RESOLVE_ERR = 9000;
    private static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept before Instance is replaced, so the page before can hand over its client
        // registrations below.
        Activity previous = Instance;
        Instance = GooglePlayActivity.this;
        try {
            if (GooglePlayAPI.mClient == null) {
                // The client shows Games popups over the main layout's root view, at the top
                // centre, and reports to this page.
                GooglePlayAPI.mClient = new GoogleApiClient.Builder(GooglePlayActivity.this).addApi(Games.API)
                        .addScope(Games.SCOPE_GAMES).setViewForPopups(MarsMain.Instance().MainLayout().getRootView()).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL).addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).build();
                GooglePlayAPI.mClient.connect();
            } else {
                // A page started again, or made anew, while the client exists takes its events over
                // from the page before, which closes. A page registered while the client is
                // connected is told so at once.
                if (previous instanceof GooglePlayActivity) {
                    GooglePlayAPI.mClient.unregisterConnectionCallbacks((GooglePlayActivity) previous);
                    GooglePlayAPI.mClient.unregisterConnectionFailedListener((GooglePlayActivity) previous);
                    previous.finish();
                }
                GooglePlayAPI.mClient.registerConnectionCallbacks(this);
                GooglePlayAPI.mClient.registerConnectionFailedListener(this);
                if (!GooglePlayAPI.mClient.isConnected()) {
                    GooglePlayAPI.mClient.connect();
                }
            }
        } catch (Exception e) {
            // Any failure while building or registering is only printed, and the page stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConnected(Bundle bundle) {
        UjLog.LogInfo("[GooglePlayActivity]onConnected");
        GooglePlayAPI.callback.onConnected(bundle);
        // Closes this page once connected; the client and its registrations remain in
        // GooglePlayAPI.mClient.
        finish();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        UjLog.LogInfo("[GooglePlayActivity]onConnectionSuspended: " + cause);
        GooglePlayAPI.callback.onConnectionSuspended(cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        UjLog.LogInfo("[GooglePlayActivity]onConnectionFailed : result=" + result.toString());
        // Forwarding lets GooglePlayAPI decide between starting a resolution and showing an error
        // dialog.
        GooglePlayAPI.listener.onConnectionFailed(result);
    }

    public void reconnectClient() {
        // A client that is not connected is connected rather than reconnected.
        if (!GooglePlayAPI.mClient.isConnected()) {
            UjLog.LogWarn("reconnectClient() called when client is not connected.");
            // connect it so we don't get an exception.
            GooglePlayAPI.mClient.connect();
        } else {
            UjLog.LogInfo("Reconnecting client.");
            GooglePlayAPI.mClient.reconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        UjLog.LogInfo("[GooglePlayActivity] resultcode:" + requestCode + " responseCode:" + responseCode);
        switch (requestCode) {
            // Only the resolution code started by GooglePlayAPI's listener is handled here.
            case (REQUEST_CODE_RESOLVE_ERR):
                // A successful resolution connects the same shared client again, which brings a
                // later onConnected and closes this page.
                if (responseCode == RESULT_OK) {
                    UjLog.LogInfo("[GooglePlayActivity] result: Resolution was RESULT_OK, so connecting current client again.");
                    GooglePlayAPI.mClient.connect();
                } else if (responseCode == 10001) {
                    // Games "reconnect required" result code
                    UjLog.LogInfo("[GooglePlayActivity] result: Resolution was RECONNECT_REQUIRED, so reconnecting.");
                    GooglePlayAPI.mClient.connect();
                } else if (responseCode == RESULT_CANCELED) {
                    UjLog.LogInfo("[GooglePlayActivity] result: Got a cancellation result, so disconnecting.");
                    // On cancel the client is disconnected and the page is not finished here.
                    GooglePlayAPI.mClient.disconnect();
                } else {
                    UjLog.LogInfo("[GooglePlayActivity] result: responseCode=" + responseCode);
                }
                break;
            default:
                // Other request codes, such as the achievements screen code, are only logged.
                UjLog.LogInfo("[GooglePlayActivity] result: request code not meant for us. Ignoring.");
        }
    }

}
