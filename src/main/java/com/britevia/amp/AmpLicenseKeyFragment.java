package com.britevia.amp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Activation with a licence key (licenseauth): name, email and the key. The server's message is
 * kept as the licence message, which AMP shows once (e.g. asking to verify the email). The host
 * sets the delegate in onAttachFragment.
 */
public final class AmpLicenseKeyFragment extends Fragment {

    interface AmpLicenseKeyDelegate {
        void licenseAuthSuccessful();
        void licenseAuthCancel();
    }

    // Delegate
    private AmpLicenseKeyDelegate delegate;
    void setAmpLicenseKeyDelegate(AmpLicenseKeyDelegate delegate) {
        this.delegate = delegate;
    }

    // Views
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText licenseKeyField;
    private Button submitButton;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amp_license_key_fragment, container, false);
        firstNameField = view.findViewById(R.id.amp_license_first_name);
        lastNameField = view.findViewById(R.id.amp_license_last_name);
        emailField = view.findViewById(R.id.amp_license_email);
        licenseKeyField = view.findViewById(R.id.amp_license_key);
        submitButton = view.findViewById(R.id.amp_license_submit_button);
        progressBar = view.findViewById(R.id.amp_license_progressbar);
        Button cancelButton = view.findViewById(R.id.amp_license_cancel_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitButtonTapped();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delegate.licenseAuthCancel();
            }
        });
        showInProgress(false);
        return view;
    }

    private void showInProgress(boolean inProgress) {
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        submitButton.setEnabled(!inProgress);
    }

    private void submitButtonTapped() {
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String licenseKey = licenseKeyField.getText().toString().trim();
        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || licenseKey.isEmpty()) {
            AmpAlerts.showGasAlertWithDismiss(getContext(), "Problem", "Please fill in your name, email and licence key.",
                    new AMP.AmpCompletion() {
                        public void onComplete() {}
                    });
            return;
        }
        showInProgress(true);
        AmpApi.licenseAuth(firstName, lastName, email, licenseKey, new AmpApi.ApiCompletion() {
            @Override
            public void onComplete(int statusCode, String responseString) {
                showInProgress(false);
                AuthResponse response = new AuthResponse(AmpHelpers.getSafeJsonObject(responseString));
                if (statusCode == AmpApi.STATUSCODE_OK && response.success) {
                    AmpStorage.setUserAuthedWithLicenseKey();
                    AmpStorage.setLicenseMessage(response.message);
                    delegate.licenseAuthSuccessful();
                }
                else {
                    AmpAlerts.showGasAlertWithDismiss(getContext(), "Licence Key Not Accepted",
                            AmpHelpers.defaultString(response.message, "Your licence key could not be verified."),
                            new AMP.AmpCompletion() {
                                public void onComplete() {}
                            });
                }
            }
        });
    }
}
