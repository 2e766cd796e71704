package com.pribevan.mars.core.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runtime permissions: checks them, asks for them (with an explanation dialog first) and calls
 * the waiting callbacks when the result comes back. The host activity hands each
 * onRequestPermissionsResult on as the tag-"0" message with the request code as code and
 * {permission, grantResult, permission, grantResult, ...} as data; AndroidOperation routes it to
 * DoMessageProcess.
 */
public class PermissionManager
{
	public interface PermissionRequestCallbacks
	{
		/** Every permission is granted. **/
		void OnConfirm(String[] permissions);

		/** The player declined the explanation, or the request was interrupted. **/
		void OnCancel(String[] permissions);

		/** The player denied at least one permission; it gets the denied ones. **/
		void OnDenied(String[] permissions);
	}

	private static class PendingRequest
	{
		final String[] permissions;
		final PermissionRequestCallbacks callbacks;

		PendingRequest(String[] permissions, PermissionRequestCallbacks callbacks)
		{
			this.permissions = permissions;
			this.callbacks = callbacks;
		}
	}

	private static PermissionManager _instance;

	public static PermissionManager Instance()
	{
		if (_instance == null)
			_instance = new PermissionManager();
		return _instance;
	}

	/** Request codes start above the host's own codes (VoiceRecorder asks with 101). **/
	private int _nextRequestCode = 200;

	private HashMap<Integer, PendingRequest> _pendingRequests = new HashMap<Integer, PendingRequest>();

	public boolean CheckPermission(String permission)
	{
		return ContextCompat.checkSelfPermission(MarsMain.Instance().GetContext(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * @return true when every permission is granted
	 */
	public boolean CheckPermissions(String[] permissions)
	{
		for (String permission : permissions) {
			if (!CheckPermission(permission))
				return false;
		}
		return true;
	}

	/**
	 * Asks Android for the permissions; the result reaches callbacks through DoMessageProcess.
	 *
	 * @param explained true when the player has just confirmed an explanation (every caller has)
	 */
	public void RequestPermissions(String[] permissions, PermissionRequestCallbacks callbacks, boolean explained)
	{
		int requestCode = _nextRequestCode++;
		_pendingRequests.put(requestCode, new PendingRequest(permissions, callbacks));
		UjLog.LogInfo("Request permissions, request code " + requestCode);
		ActivityCompat.requestPermissions(MarsMain.Instance().GetActivity(), permissions, requestCode);
	}

	/**
	 * Shows message with confirm and cancel; confirm asks for the permissions, cancel calls
	 * OnCancel. When every permission is already granted, OnConfirm is called at once.
	 */
	public void RequestPermissionsByDialog(final String[] permissions, String message, final PermissionRequestCallbacks callbacks)
	{
		if (CheckPermissions(permissions)) {
			callbacks.OnConfirm(permissions);
			return;
		}

		UjAlertDialog.Instance().Create(message, new UjAlertDialog.Event() {
			@Override
			public void OnConfirm() {
				RequestPermissions(permissions, callbacks, true);
			}

			@Override
			public void OnCancel() {
				callbacks.OnCancel(permissions);
			}
		});
	}

	/**
	 * Opens the system settings page of this app, where the player can grant the permissions.
	 */
	public void OpenPermissionSetting()
	{
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", MarsMain.Instance().GetContext().getPackageName(), null));
		MarsMain.Instance().GetActivity().startActivity(intent);
	}

	/**
	 * Tag-"0" message: a permission result. code is the request code, data the pairs
	 * {permission, grantResult, ...}; empty data means the request was interrupted.
	 */
	public void DoMessageProcess(String code, String[] data)
	{
		PendingRequest request = _pendingRequests.remove(Integer.valueOf(code));
		if (request == null) {
			UjLog.LogInfo("Permission result " + code + " was not requested here");
			return;
		}

		if (data == null || data.length == 0) {
			request.callbacks.OnCancel(request.permissions);
			return;
		}

		ArrayList<String> denied = new ArrayList<String>();
		for (int i = 0; i + 1 < data.length; i += 2) {
			if (Integer.parseInt(data[i + 1]) != PackageManager.PERMISSION_GRANTED)
				denied.add(data[i]);
		}

		if (denied.isEmpty())
			request.callbacks.OnConfirm(request.permissions);
		else
			request.callbacks.OnDenied(denied.toArray(new String[0]));
	}
}
