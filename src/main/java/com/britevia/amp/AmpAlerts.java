package com.britevia.amp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The dialogs of the flow. Each button closes its dialog and then runs its completion; a null
 * completion gives no button.
 */
final class AmpAlerts {

    static void showGasAlertWithDismiss(Context context, String title, String message, AMP.AmpCompletion completion) {
        showGasAlert(context, title, message, false, "Dismiss", completion, null);
    }

    static void showGasAlertWithRetry(Context context, String title, String message, AMP.AmpCompletion completion) {
        showGasAlert(context, title, message, false, "Retry", completion, null);
    }

    /**
     * Dismiss is the negative button and retry the positive one.
     */
    static void showGasAlertWithDismissAndRetry(Context context, String title, String message,
                                                AMP.AmpCompletion dismissCompletion, AMP.AmpCompletion retryCompletion) {
        showGasAlert(context, title, message, false, "Retry", retryCompletion, dismissCompletion);
    }

    static void showOfflineAlert(Context context, AMP.AmpCompletion retryCompletion) {
        showGasAlertWithRetry(context, "No Connection",
                "An internet connection is required to verify this application. Please connect and try again.",
                retryCompletion);
    }

    /**
     * cancelable: whether back or a touch outside may close the dialog without running a
     * completion. The second completion, when given, gets a "Dismiss" button.
     */
    static void showGasAlert(Context context, String title, String message, boolean cancelable, String buttonText,
                             final AMP.AmpCompletion completion, final AMP.AmpCompletion secondCompletion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (completion != null) {
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    completion.onComplete();
                }
            });
        }
        if (secondCompletion != null) {
            builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    secondCompletion.onComplete();
                }
            });
        }
        builder.show();
    }
}
