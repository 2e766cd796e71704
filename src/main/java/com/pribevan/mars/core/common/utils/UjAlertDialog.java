/*
 * Shows one shared confirm dialog on the main activity and reports the user's choice through an
 * Event callback. Create records the message, callback and Type, then builds and shows the dialog
 * on the UI thread. From Lollipop on it uses the androidx AlertDialog, and below that the platform
 * one, each held in its own field. IsShowing, DoDismiss and DoRecreate repeat the same version
 * check to pick the field. Each button and the cancel listener clear the recorded state before
 * calling back, and DoRecreate rebuilds the dialog from that state while it is showing.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.core.MarsMain;

public class UjAlertDialog {
	/**
	 * Chooses the buttons: confirm alone, or confirm plus cancel.
	 */
	public enum Type {
		ConfirmOnly,
		ConfirmWithCancel
	}

	/**
	 * OnConfirm follows the confirm button; OnCancel follows the cancel button or a cancel such as
	 * the back key.
	 */
	public interface Event {
		void OnConfirm();
		void OnCancel();
	}
	private static UjAlertDialog _instance;
	/**
	 * Creates the shared instance on the first call.
	 */
	public  static UjAlertDialog Instance() {
		if(_instance == null)
			_instance = new UjAlertDialog();
		return _instance;
	}

	/**
	 * Kept so DoRecreate can build the same dialog again; cleared once the user answers.
	 */
	private String _currentMsg;
	private Event _currentEvent;
	private Type _currentType;

	private AlertDialog alertDialogX		= null;
	private android.app.AlertDialog alertDialog	= null;

	/**
	 * Defaults to both confirm and cancel buttons.
	 */
	public void Create(final String msg, final Event event)
	{
		Create(msg, event, Type.ConfirmWithCancel);
	}

	public void Create(final String msg, final Event event, final Type type)
	{
		_currentMsg = msg;
		_currentEvent = event;
		_currentType = type;
		// The style is read on the calling thread, before the work is posted.
		final int dialogStyle = UjTools.GetAlertDialogStyle();
		Activity activity = MarsMain.Instance().GetActivity();
		// Building and showing run on the UI thread, so this method can return before the dialog
		// appears.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MarsMain.Instance().GetActivity(), dialogStyle);
					// A null type matches neither branch, so no message or buttons are set.
					if (type==Type.ConfirmOnly) {
						builder
								.setMessage(msg)
								.setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										_currentMsg = "";
										_currentEvent = null;
										_currentType = null;

										// The callback comes from the captured parameter, so
										// clearing the stored event just above does not stop it
										// from running.
										event.OnConfirm();
									}
								});
					} else if (type==Type.ConfirmWithCancel) {
						builder
								.setMessage(msg)
								.setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										_currentMsg = "";
										_currentEvent = null;
										_currentType = null;

										event.OnConfirm();
									}
								})
								.setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										_currentMsg = "";
										_currentEvent = null;
										_currentType = null;

										event.OnCancel();
									}
								});
					}

					// A cancel goes through the listener below and reports OnCancel, the same as
					// the cancel button.
					builder.setCancelable(true);
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							_currentMsg = "";
							_currentEvent = null;
							_currentType = null;

							event.OnCancel();
						}
					});

					// getApplicationIcon throws NameNotFoundException for an unknown package; the
					// title is already set by then and the dialog is still shown, only without an
					// icon.
					try {
						builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));
						builder.setIcon(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
						UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					alertDialogX = builder.create();

					alertDialogX.show();
				} else {
					// Same steps as the branch above, using the platform dialog classes.
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MarsMain.Instance().GetActivity(), dialogStyle);
					if (type==Type.ConfirmOnly) {
						builder
								.setMessage(msg)
								.setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										_currentMsg = "";
										_currentEvent = null;
										_currentType = null;

										event.OnConfirm();
									}
								});
					} else if (type==Type.ConfirmWithCancel) {
						builder
								.setMessage(msg)
								.setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										_currentMsg = "";
										_currentEvent = null;
										_currentType = null;

										event.OnConfirm();
									}
								})
								.setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										_currentMsg = "";
										_currentEvent = null;
										_currentType = null;

										event.OnCancel();
									}
								});
					}

					builder.setCancelable(true);
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							_currentMsg = "";
							_currentEvent = null;
							_currentType = null;

							event.OnCancel();
						}
					});

					try {
						builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));
						builder.setIcon(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
						UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					alertDialog = builder.create();

					alertDialog.show();
				}
			}
		});
	}

	/**
	 * False when no dialog of the kind used on this version has been created.
	 */
	public boolean IsShowing(){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			if(alertDialogX!=null)
				return alertDialogX.isShowing();
			return false;
		} else {
			if (alertDialog!=null)
				return alertDialog.isShowing();
			return false;
		}
	}

	public void DoDismiss(){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			if(alertDialogX!=null){
				alertDialogX.dismiss();
			}
		}else{
			if(alertDialog!=null){
				alertDialog.dismiss();
			}
		}
	}

	/**
	 * dismiss() does not fire the cancel listener, so the stored message, callback and type are
	 * still set when Create rebuilds the dialog; nothing happens if no dialog is showing.
	 */
	public void DoRecreate(){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			if(alertDialogX!=null && alertDialogX.isShowing()){
				alertDialogX.dismiss();

				Create(_currentMsg, _currentEvent, _currentType);
			}
		}else{
			if(alertDialog!=null && alertDialog.isShowing()){
				alertDialog.dismiss();

				Create(_currentMsg, _currentEvent, _currentType);
			}
		}
	}
}
