package com.mobile.basemap.common;

import android.content.Context;

import android.app.AlertDialog;

import com.mobile.basemap.R;

/**
 * Builds the plain message alerts of the base screens: a message with one OK button.
 */
public class AlertDialogManager {

    /**
     * Told when the alert's only button is pressed.
     */
    public interface onSingleButtonClickListner {
        void onPositiveClick();
    }

    private final Context mContext;

    public AlertDialogManager(Context context) {
        mContext = context;
    }

    /**
     * The alert is built but not shown; the caller shows it. Null without a context.
     */
    public AlertDialog Dialog(String message, final onSingleButtonClickListner listener) {
        if (mContext == null) {
            return null;
        }
        return new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                })
                .create();
    }

    /**
     * The same alert under a title.
     */
    public AlertDialog Dialog(String title, String message, final onSingleButtonClickListner listener) {
        AlertDialog dialog = Dialog(message, listener);
        if (dialog != null) {
            dialog.setTitle(title);
        }
        return dialog;
    }
}
