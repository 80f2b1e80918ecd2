package com.britevia.amp;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;

/**
 * Device authentication (touch). Started by AMP before the checks (no "requestCode" extra) it
 * finds out whether the device can authenticate its user and stores that as AmpStorage's
 * has-touch flag, which shows or hides the touch login. Started by AmpOptionsFragment with
 * "requestCode" 3895 it asks the user to authenticate: RESULT_OK on success, 1 when the user
 * cancels, RESULT_CANCELED on an error or when the device can't authenticate.
 */
public final class GasActivity extends Activity {

    static final int REQUEST_TOUCH_LOGIN = 3895;
    static final int RESULT_USER_CANCELLED = 1;

    private CancellationSignal cancellationSignal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean canAuthenticate = canAuthenticate();
        if (getIntent().getIntExtra("requestCode", 0) != REQUEST_TOUCH_LOGIN) {
            AmpStorage.setAmpHasTouch(canAuthenticate);
            setResult(RESULT_OK);
            finish();
        }
        else if (!canAuthenticate) {
            setResult(RESULT_CANCELED);
            finish();
        }
        else {
            authenticate();
        }
    }

    private boolean canAuthenticate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        BiometricManager biometricManager = getSystemService(BiometricManager.class);
        return biometricManager != null && biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    private void authenticate() {
        cancellationSignal = new CancellationSignal();
        BiometricPrompt prompt = new BiometricPrompt.Builder(this)
                .setTitle("Login")
                .setDescription("Confirm your identity to log in.")
                .setNegativeButton("Cancel", getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        done(RESULT_USER_CANCELLED);
                    }
                })
                .build();
        prompt.authenticate(cancellationSignal, getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                done(RESULT_OK);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                done(errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED ? RESULT_USER_CANCELLED : RESULT_CANCELED);
            }
        });
    }

    private void done(int resultCode) {
        if (!isFinishing()) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        super.onDestroy();
    }
}
