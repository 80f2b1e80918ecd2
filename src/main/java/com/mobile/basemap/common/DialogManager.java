/*
 * Keeps one ProgressDialog per instance, shared by a busy spinner and a horizontal download bar,
 * and lazily creates one AlertDialogManager. Busy calls are reference-counted so nested callers
 * share one spinner, and it closes only when the last caller hides it. hideBusyProgress dismisses
 * whatever dialog the field holds once the count reaches zero, including a download bar.
 */
package com.mobile.basemap.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

public class DialogManager {
	private Context mContext;

	private ProgressDialog progressDialog = null;
	private AlertDialogManager alertDialogManager;
	// Number of callers currently waiting on the busy dialog
	private int activeBusyTasks = 0;

	public DialogManager(Context context) {
		mContext = context;
	}

	public void showBusyProgress() {
		showBusyProgress(null);
	}

	/**
	 * The count rises before the try, even if showing fails, so each call needs exactly one
	 * matching hideBusyProgress. Two shows then one hide leaves the count at 1 and the dialog up;
	 * the second hide brings it to 0 and dismisses it.
	 */
	public void showBusyProgress(String strMessage) {
		activeBusyTasks++;
		try {
			// Only the first caller creates and shows the dialog; later callers just replace its
			// message.
			if (this.progressDialog == null) {
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			if (strMessage == null) {
				progressDialog.setMessage("Please wait....");
			} else {
				progressDialog.setMessage(strMessage);
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	public ProgressDialog getCurrentPorgressDialog(){
		return progressDialog;
	}
	
	/**
	 * If any dialog already exists, including a busy spinner, nothing is changed and no bar is
	 * made.
	 */
	public void showDownloadProgress(){
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(mContext);
				// -2 is DialogInterface.BUTTON_NEGATIVE; tapping it only dismisses the dialog.
				progressDialog.setButton(-2, "Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int paramInt) {
						dialog.dismiss();
					}
				});
				progressDialog.setMessage("You will have to restart caching if this action is cancelled.");
				progressDialog.setTitle("Please wait TrailMap caching is in progress...");
				progressDialog.setMax(100);
				// Null hides the "n/max" text, leaving the percentage.
				progressDialog.setProgressNumberFormat(null);
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgress(0);
				progressDialog.show();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any existing dialog, even a busy spinner, without touching activeBusyTasks; length
	 * becomes the maximum, so progress must be set in the same units.
	 */
	public void showDownloadProgress(String title,String message,int length, final DialogInterface.OnCancelListener onCancelListener) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setButton(-2, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int paramInt) {
					dialog.dismiss();
					// Called directly because dismiss does not fire an OnCancelListener and
					// setCancelable(false) blocks back-button cancel; onCancelListener must be
					// non-null.
					onCancelListener.onCancel(dialog);
				}
			});
			progressDialog.setMessage(message);
			progressDialog.setTitle(title);
			progressDialog.setMax(length);
			progressDialog.setCancelable(false);
			progressDialog.setProgressNumberFormat(null);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setOnCancelListener(onCancelListener);
			progressDialog.setProgress(0);
			progressDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideBusyProgress() {
		activeBusyTasks--;
		try {
			// Extra hides clamp the count at zero, so a later show still starts from one.
			if(activeBusyTasks < 0){
				activeBusyTasks = 0;
			}
			if(activeBusyTasks == 0){
				if (this.progressDialog != null) {
					progressDialog.dismiss();
					// Clearing the field lets the next show build a fresh dialog.
					progressDialog = null;

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Built on first request and reused afterwards.
	 */
	public AlertDialogManager getAlertDialogManager(){
		if(alertDialogManager != null){
			return alertDialogManager;
		}
		alertDialogManager = new AlertDialogManager(mContext);
		return alertDialogManager;
	}


}
