package com.britevia.amp;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;

/**
 * OAuth login in a web view on the licence server's oauth page. The page ends on an address with
 * a "token" parameter (the gas token) or an "error" parameter, which is handed to the delegate
 * (a null token for an error). The host sets the delegate in onAttachFragment.
 */
public final class AmpOauthFragment extends Fragment {

    interface AmpOAuthDelegate {
        void oauthSuccessful(String token);
        void oauthCancel();
    }

    // Delegate
    private AmpOAuthDelegate delegate;
    void setAmpOAuthDelegate(AmpOAuthDelegate delegate) {
        this.delegate = delegate;
    }

    private boolean finished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amp_oauth_fragment, container, false);
        WebView webView = view.findViewById(R.id.amp_oauth_webview);
        Button cancelButton = view.findViewById(R.id.amp_oauth_cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delegate.oauthCancel();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return checkForResult(url);
            }
        });
        webView.loadUrl(AmpHelpers.getEnvironmentUrl() + "/oauth?DeviceId=" + Uri.encode(AmpStorage.getDeviceId()));
        return view;
    }

    private boolean checkForResult(String url) {
        Uri uri = Uri.parse(url);
        if (finished || !uri.isHierarchical()) {
            return false;
        }
        String token = uri.getQueryParameter("token");
        String error = uri.getQueryParameter("error");
        if (token == null && error == null) {
            return false;
        }
        finished = true;
        delegate.oauthSuccessful(token != null && !token.isEmpty() ? token : null);
        return true;
    }
}
