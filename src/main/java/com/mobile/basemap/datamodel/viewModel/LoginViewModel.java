/*
 * Backs the login and forgot-password screens through data binding. Text watchers copy typed text
 * into fields, and click handlers validate that text and call BasemapAPI asynchronously. Every
 * outcome reaches the LoginListener passed in as a fixed user-facing message, not the server's own
 * error text. Login takes one of two API paths depending on BaseMap.isIgaapBuild(). A password
 * reset first asks the server for the account's login type and goes on only for password accounts.
 */
package com.mobile.basemap.datamodel.viewModel;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;

import androidx.databinding.Bindable;

import com.mobile.basemap.BR;
import com.mobile.basemap.BaseMap;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.UserProfile;
import com.mobile.basemap.datamodel.enums.LoginProviderEnum;
import com.britevia.amp.AMP;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class LoginViewModel extends BasemapViewModel {

    public static final String NOT_VALID_EMAIL_MESSAGE = "Email address entered is invalid.";
    public static final String ERROR_MESSAGE_NO_EMAIL = "Please enter email.";
    public static final String ERROR_MESSAGE_NO_PASSWORD = "Please enter password.";
    public static final String ERROR_MESSAGE_COULD_NOT_LOGIN = "Invalid username or password";
    public static final String ERROR_MESSAGE_NO_NETWORK_CONNECTION = "Network error, please try again.";
    private final LoginListener mListener;
    private String email;
    private String password;
    private String forgotEmail;
    /**
     * Bound message for the forgot-password field; an empty string means the current text passed
     * validation.
     */
    private String forgotEmailValidation;
    @Inject
    BasemapAPI basemapAPI;
    @Inject
    BasemapDataModel mDataModel;
    public static final String ERROR_MESSAGE_PASSWORD_RESET_FAILED = "There was an error while attempting to reset your password.";
    public static final String ERROR_MESSAGE_FACEBOOK_ACCOUNT = "Cannot reset the password because email is linked to Facebook account.";
    public static final String ERROR_MESSAGE_GOOGLE_ACCOUNT = "Cannot reset the password because email is linked to Google account.";

    /**
     * The context is cast to BaseMap to reach its component, so any other Context type throws
     * ClassCastException.
     */
    public LoginViewModel(Context context, LoginListener listener) {
        ((BaseMap) context).getNetComponent().inject(this);
        mListener = listener;
    }

    /**
     * Injection runs first and the explicit basemapAPI is assigned after it, so the passed client
     * replaces the injected one. Reversing these two steps would let injection overwrite it.
     */
    public LoginViewModel(Context context, BasemapAPI basemapAPI, LoginListener listener) {
        ((BaseMap) context).getNetComponent().inject(this);
        this.basemapAPI = basemapAPI;
        mListener = listener;
    }


    @Bindable
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public void setEmail(String email) {
        this.email = email;
    }

    @Bindable
    public String getEmail() {
        return email;
    }

    public void setForgotEmail(String forgotEmail) {
        this.forgotEmail = forgotEmail;
    }

    @Bindable
    public String getForgotEmail() {
        return forgotEmail;
    }

    public void setForgotEmailValidation(String forgotEmailValidation) {
        this.forgotEmailValidation = forgotEmailValidation;
        // Only this setter notifies observers. The email, password and forgotEmail setters store
        // silently, so changing those from code does not refresh bound views.
        notifyPropertyChanged(BR.forgotEmailValidation);
    }

    @Bindable
    public String getForgotEmailValidation() {
        return forgotEmailValidation;
    }

    public TextWatcher emailWatcher = new CustomTextWatcher() {
        @Override
        public void onTextChanged(String s) {
            setEmail(s);
        }
    };

    /**
     * Validates on every change, so the message appears while typing and clears once the text
     * matches. Example: clearing the field gives "", isValidEmail returns false, and
     * NOT_VALID_EMAIL_MESSAGE is shown.
     */
    public TextWatcher forgotEmailWatcher = new CustomTextWatcher() {
        @Override
        public void onTextChanged(String s) {
            setForgotEmail(s);

            String validation = "";
            if (!isValidEmail(s)) {
                validation = NOT_VALID_EMAIL_MESSAGE;
            }

            setForgotEmailValidation(validation);
        }
    };

    public TextWatcher passwordWatcher = new CustomTextWatcher() {
        @Override
        public void onTextChanged(String s) {
            setPassword(s);
        }
    };

    public void onLoginClick(View view) {
        String deviceId = mDataModel.getDeviceId(view.getContext());
        doLogin(deviceId);
    }

    /**
     * onPreLogin fires before validation, so the listener gets it even when an empty field ends
     * the attempt at once. Email is checked before password, so with both empty only
     * ERROR_MESSAGE_NO_EMAIL is reported.
     */
    public void doLogin(String deviceId) {
        mListener.onPreLogin();

        if (isNullOrEmpty(getEmail())) {
            mListener.onApiCallError(new BasemapError(ERROR_MESSAGE_NO_EMAIL));
        } else if (isNullOrEmpty(getPassword())) {
            mListener.onApiCallError(new BasemapError(ERROR_MESSAGE_NO_PASSWORD));
        } else if (BaseMap.isIgaapBuild()) {
            final String userId = (AMP.getEnvironment() == 0) ? getEmail() : (mDataModel.getAmpId() + getEmail().toLowerCase());
            basemapAPI.doAmpAuth(UserProfile.newInstance(getEmail(), getPassword(), deviceId, userId), false, new BasemapAPI.Listener() {
                @Override
                public void onApiError(BasemapError error) {
                    //noinspection StringEquality
                    if (error.getMessage() == "Cannot create account at this time") {
                        mListener.onApiCallError(new BasemapError(ERROR_MESSAGE_NO_NETWORK_CONNECTION));
                    } else {
                        mListener.onApiCallError(new BasemapError(ERROR_MESSAGE_COULD_NOT_LOGIN));
                    }
                }

                @Override
                public void onApiPostExecute(Object response) {
                    // The cast expects the API to deliver a UserProfile. The typed password is
                    // stored on it and its access token is stamped with the current epoch
                    // milliseconds before success is reported.
                    UserProfile up = (UserProfile) response;
                    up.setPassword(getPassword());
                    up.getAccessToken().setActivationTime(System.currentTimeMillis());
                    mListener.onLoginSuccess(up);
                }
            });
        } else {
            //handle non-IGAAP login here
            basemapAPI.doLogin(UserProfile.newInstance(getEmail(), getPassword(), deviceId), new BasemapAPI.Listener() {
                @Override
                public void onApiError(BasemapError error) {
                    //noinspection StringEquality
                    if (error.getMessage() == "Cannot create account at this time") {
                        mListener.onApiCallError(new BasemapError(ERROR_MESSAGE_NO_NETWORK_CONNECTION));
                    } else {
                        mListener.onApiCallError(new BasemapError(ERROR_MESSAGE_COULD_NOT_LOGIN));
                    }
                }

                @Override
                public void onApiPostExecute(Object response) {
                    // Same success handling as the IGAAP path above; the two branches differ only
                    // in the API call they follow.
                    UserProfile up = (UserProfile) response;
                    up.setPassword(getPassword());
                    up.getAccessToken().setActivationTime(System.currentTimeMillis());
                    mListener.onLoginSuccess(up);
                }
            });
        }
    }

    /**
     * Submits whatever forgotEmail holds now; the watcher's message does not block this, since
     * submitForgotPassword validates again.
     */
    public void onForgotPasswordSubmitClick(View view) {
        submitForgotPassword(getForgotEmail());
    }

    /**
     * TextUtils.isEmpty returns true for null, so the regex matcher never receives null.
     */
    private boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * An invalid address is rejected before onPreLogin, so no progress state starts for it.
     * Otherwise two requests run in order: getLoginType, then resetPassword only for a password
     * account.
     */
    private void submitForgotPassword(final String email) {
        if (!isValidEmail(email)) {
            mListener.onApiCallError(new BasemapError(NOT_VALID_EMAIL_MESSAGE));
            return;
        }

        mListener.onPreLogin();

        basemapAPI.getLoginType(email, new BasemapAPI.Listener() {
            @Override
            public void onApiError(BasemapError error) {
                mListener.onApiCallError(new BasemapError(ERROR_MESSAGE_PASSWORD_RESET_FAILED));
            }

            @Override
            public void onApiPostExecute(Object response) {
                if (response instanceof Response) {
                    retrofit2.Response<ResponseBody> callResponse = (retrofit2.Response<ResponseBody>) response;

                    if (callResponse.body() != null) {
                        try {
                            // only password accounts can be reset
                            int loginType = Integer.parseInt(callResponse.body().string());

                            if (LoginProviderEnum.Facebook.getValue() == loginType) {
                                mListener.onApiCallError(new BasemapError(ERROR_MESSAGE_FACEBOOK_ACCOUNT));
                                return;
                            } else if (LoginProviderEnum.Google.getValue() == loginType) {
                                mListener.onApiCallError(new BasemapError(ERROR_MESSAGE_GOOGLE_ACCOUNT));
                                return;
                            } else if (LoginProviderEnum.UserPw.getValue() == loginType) {
                                // resetPassword reports its own outcome, so returning here skips
                                // the generic failure below.
                                resetPassword(email);
                                return;
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached by every path that did not return above: a non-Response object, a null
                // body, a login type matching none of the three providers, or an IOException while
                // reading the body.
                mListener.onApiCallError(new BasemapError(ERROR_MESSAGE_PASSWORD_RESET_FAILED));
            }
        });
    }

    /**
     * onPreLogin is not called again, because the call in submitForgotPassword covers both
     * requests.
     */
    private void resetPassword(String email) {
        basemapAPI.resetPassword(email, new BasemapAPI.Listener() {
            @Override
            public void onApiError(BasemapError error) {
                mListener.onApiCallError(new BasemapError(ERROR_MESSAGE_PASSWORD_RESET_FAILED));
            }

            @Override
            public void onApiPostExecute(Object response) {
                mListener.onForgotPasswordSuccess();
            }
        });
    }

    /**
     * onPreLogin precedes each API request (in doLogin it also precedes validation), and the
     * result arrives through one of the other three callbacks.
     */
    public interface LoginListener {
        void onPreLogin();

        void onLoginSuccess(UserProfile userProfile);

        void onApiCallError(BasemapError error);

        void onForgotPasswordSuccess();
    }
}
