/*
 * Shows the sign-in choices (username login, OAuth, license key and an optional touch button) and
 * hands each choice to a delegate the host sets. The touch path shows the spinner, launches
 * GasActivity for a result and handles the reply in onActivityResult, either reporting success to
 * the delegate or showing an alert that hides the touch button. The static loginType and
 * firstTimeTouch are shared by every instance, so a touch outcome recorded by one fragment decides
 * what the next fragment shows.
 */
package com.britevia.amp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public final class AmpOptionsFragment extends Fragment {

    /**
     * Callbacks for the taps and for a successful touch result. The delegate must be set before
     * any button is tapped or a touch result arrives, because each forwarding call goes straight
     * to it.
     */
    interface AmpOptionsDelegate {
        void callLogin();
        void callOauth();
        void callLicenseKey();
        void loginAuthSuccessful();
    }

    /**
     * Login modes ordered by value. The checks compare with < LOGIN_WITH_TOUCH, so only
     * LOGIN_WITH_USERNAME (1) offers the touch button, and 2 and 3 do not.
     */
    static int LOGIN_WITH_USERNAME = 1;
    static int LOGIN_WITH_TOUCH = 2;
    static int LOGIN_NO_TOUCH = 3;

    /**
     * These are static so they outlive any single fragment. firstTimeTouch lets the automatic
     * touch prompt fire at most once per process, and loginType carries the last touch outcome
     * into the next fragment.
     */
    static boolean firstTimeTouch = true;
    static int loginType = LOGIN_WITH_USERNAME;

    // Delegate
    private AmpOptionsDelegate delegate;
    void setAmpOptionsDelegate(AmpOptionsDelegate delegate) {
        this.delegate = delegate;
    }

    // Views
    private ImageButton touchIdButton;
    private ProgressBar optionProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.options_fragment, container,false);
        showNeededViews(view);
        showInProgress(false);
        // Deferred with post so the automatic touch prompt starts only after onCreateView has
        // returned the view and showNeededViews has cached the progress bar.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Auto-starts touch only when all four hold: the device has touch, loginType is
                // still 1, storage asks for touch first, and the prompt has not fired yet.
                // firstTimeTouch is cleared before the launch, so a recreated fragment will not
                // launch it again.
                if (AmpStorage.getAmpHasTouch() && AmpOptionsFragment.loginType < AmpOptionsFragment.LOGIN_WITH_TOUCH &&
                        AmpStorage.getAmpTouchFirst() && AmpOptionsFragment.firstTimeTouch) {
                    AmpOptionsFragment.firstTimeTouch = false;
                    AmpOptionsFragment.this.touchIdButtonTapped();
                }
            }
        });
        return view;
    }

    /**
     * Caches the touch button and progress bar that showInProgress and onActivityResult read
     * later. It must therefore run before either of those.
     */
    public void showNeededViews(View view) {

        Button loginButton = (Button) view.findViewById(R.id.option_login_button);
        Button oauthButton = (Button) view.findViewById(R.id.option_oauth_button);
        Button licenseButton = (Button) view.findViewById(R.id.option_license_button);
        touchIdButton = (ImageButton) view.findViewById(R.id.touch_id_button);
        optionProgressBar = (ProgressBar) view.findViewById(R.id.option_progressbar);

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginButtonTapped();
            }
        });

        oauthButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                oAuthButtonTapped();
            }
        });

        licenseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                licenseKeyButtonTapped();
            }
        });

        // There are three cases. With touch available and loginType 1, the button is shown. With a
        // recorded touch login (2), an error alert appears and the button is hidden on dismiss.
        // Anything else, including 3, hides the button.
        if (AmpStorage.getAmpHasTouch() && loginType < LOGIN_WITH_TOUCH) {
            touchIdButton.setVisibility(View.VISIBLE);
            touchIdButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    touchIdButtonTapped();
                }
            });
        } else if (loginType == LOGIN_WITH_TOUCH) {
            // This is set before the alert so that the next showNeededViews call takes the
            // hidden-button branch instead of repeating the alert.
            loginType = LOGIN_NO_TOUCH;
            // Copied into a final local so the anonymous completion can reach the button.
            final ImageButton touchMe = touchIdButton;
            AmpAlerts.showGasAlertWithDismiss(getContext(),
                    "Touch ID Auth Error",
                    "There was an issue authorizing you with Touch ID. Please try logging in a different way.",
                    new AMP.AmpCompletion() {
                        public void onComplete() {
                            touchMe.setVisibility(View.GONE);
                        }
                    });
        } else {
            touchIdButton.setVisibility(View.GONE);
        }
    }

    public void showInProgress(boolean inProgress) {
        if (inProgress)  {
            optionProgressBar.setVisibility(View.VISIBLE);
        } else {
            optionProgressBar.setVisibility(View.GONE);
        }
    }

    private void loginButtonTapped() {
        delegate.callLogin();
    }

    private void oAuthButtonTapped() {
        delegate.callOauth();
    }

    private void licenseKeyButtonTapped() {
        delegate.callLicenseKey();
    }

    /**
     * Shows the spinner before launching, and onActivityResult hides it again. The reply comes
     * back under request code 3564.
     */
    private void touchIdButtonTapped(){
        showInProgress(true);
        Intent intent = new Intent(this.getContext(), GasActivity.class)
                .putExtra("requestCode", 3895);
        startActivityForResult(intent, 3564);
    }

    /**
     * Acts only on request 3564. It hides the spinner first. RESULT_OK (-1) records
     * LOGIN_WITH_TOUCH and tells the delegate. Result code 1 does nothing more. Any other code,
     * for example RESULT_CANCELED (0), shows an alert that hides the touch button when dismissed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3564) {
            optionProgressBar.setVisibility(View.GONE);
            if (resultCode == Activity.RESULT_OK) {
                loginType = AmpOptionsFragment.LOGIN_WITH_TOUCH;
                delegate.loginAuthSuccessful();
            } else if (resultCode != 1) {
                final ImageButton touchMe = touchIdButton;
                AmpAlerts.showGasAlertWithDismiss(getContext(),
                        "Touch ID Auth Error",
                        "There was an issue authorizing you with Touch ID. Please try logging in a different way.",
                        new AMP.AmpCompletion() {
                            public void onComplete() {
                                touchMe.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }
}
