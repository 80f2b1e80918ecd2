package com.britevia.amp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Username and password login against the licence server (auth). The login types offered come
 * from authtypes. The host sets the delegate in onAttachFragment.
 */
public final class AmpLoginFragment extends Fragment {

    interface AmpLoginDelegate {
        void loginAuthSuccessful();
        void loginCancel();
    }

    // Delegate
    private AmpLoginDelegate delegate;
    void setAmpLoginDelegate(AmpLoginDelegate delegate) {
        this.delegate = delegate;
    }

    // Views
    private EditText usernameField;
    private EditText passwordField;
    private Spinner loginTypeSpinner;
    private Button loginButton;
    private ProgressBar progressBar;
    private final ArrayList<String> loginTypes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amp_login_fragment, container, false);
        usernameField = view.findViewById(R.id.amp_login_username);
        passwordField = view.findViewById(R.id.amp_login_password);
        loginTypeSpinner = view.findViewById(R.id.amp_login_type);
        loginButton = view.findViewById(R.id.amp_login_button);
        progressBar = view.findViewById(R.id.amp_login_progressbar);
        Button cancelButton = view.findViewById(R.id.amp_login_cancel_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginButtonTapped();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delegate.loginCancel();
            }
        });
        showInProgress(false);
        loadLoginTypes();
        return view;
    }

    private void loadLoginTypes() {
        AmpApi.getAuthTypes(new AmpApi.ApiCompletion() {
            @Override
            public void onComplete(int statusCode, String responseString) {
                if (statusCode != AmpApi.STATUSCODE_OK || getContext() == null) {
                    return;
                }
                JSONObject json = AmpHelpers.getSafeJsonObject(responseString);
                loginTypes.clear();
                loginTypes.addAll(AmpHelpers.stringArrayParse(json.optJSONArray("AuthTypes")));
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, loginTypes);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                loginTypeSpinner.setAdapter(adapter);
            }
        });
    }

    private void showInProgress(boolean inProgress) {
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!inProgress);
    }

    private void loginButtonTapped() {
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            AmpAlerts.showGasAlertWithDismiss(getContext(), "Problem", "Please enter your username and password.",
                    new AMP.AmpCompletion() {
                        public void onComplete() {}
                    });
            return;
        }
        Object selected = loginTypeSpinner.getSelectedItem();
        String loginType = selected != null ? selected.toString() : "";
        showInProgress(true);
        AmpApi.auth(username, password, loginType, new AmpApi.ApiCompletion() {
            @Override
            public void onComplete(int statusCode, String responseString) {
                showInProgress(false);
                AuthResponse response = new AuthResponse(AmpHelpers.getSafeJsonObject(responseString));
                if (statusCode == AmpApi.STATUSCODE_OK && response.success) {
                    delegate.loginAuthSuccessful();
                }
                else {
                    AmpAlerts.showGasAlertWithDismiss(getContext(), "Login Failed",
                            AmpHelpers.defaultString(response.message, "Your username or password could not be verified."),
                            new AMP.AmpCompletion() {
                                public void onComplete() {}
                            });
                }
            }
        });
    }
}
