/*
 * Hosts the sign-in screens as fragments in R.id.content_view and returns AMP.RESULT_OK to AMP
 * once one of them succeeds. onCreate shows AmpErrorFragment when AMP set ampActivityCode to
 * AMPACTIVITY_ERROR; otherwise it shows whichever screen the static fragment field names.
 * Fragments report back through delegate interfaces wired in onAttachFragment. Each callback pops
 * the current screen, then either finishes through success() or changes fragment and shows another
 * screen. The back button is blocked, and any touch hides the soft keyboard.
 */
package com.britevia.amp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class AmpActivity
        extends AppCompatActivity
        implements AmpOptionsFragment.AmpOptionsDelegate,
        AmpLoginFragment.AmpLoginDelegate,
        AmpOauthFragment.AmpOAuthDelegate,
        AmpLicenseKeyFragment.AmpLicenseKeyDelegate {

    public static final int AMPACTIVITY_LOGIN = 1;
    public static final int AMPACTIVITY_REQUEST = 2;
    public static final int AMPACTIVITY_RENEW = 3;
    public static final int AMPACTIVITY_ERROR = 4;

    /**
     * Static, so the chosen screen persists between launches in one process: after a successful
     * password login it stays FRAGMENT_LOGIN, and the next launch opens the login screen directly.
     */
    static int fragment = AmpActivity.FRAGMENT_OPTION;
    public static int ampActivityCode = AMPACTIVITY_LOGIN;

    public static final int FRAGMENT_OPTION = 1;
    public static final int FRAGMENT_LOGIN = 2;
    public static final int FRAGMENT_OAUTH = 3;
    public static final int FRAGMENT_LICENSE = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Pans the window so the focused input stays visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (AmpStorage.getScreenshotBlocking()) {
            // Only when screenshot blocking is stored; FLAG_SECURE keeps the window out of
            // screenshots and non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.amp_activity);
        setVendorIconAndName();
        setAmpInfo();

        // On recreation the fragment manager restores the fragments itself, so adding one again
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        if (ampActivityCode == AMPACTIVITY_ERROR) {
            showErrorFragment();
        }
        else {
            showFragment();
        }
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Can't go back.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every touch, including taps on text fields, before the event is dispatched
        // normally.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the icon and label of the package named by AmpStorage.bundleId, falling back to the
     * default activity icon and an empty name if that package is not found.
     */
    void setVendorIconAndName() {
        ImageView vendorIcon = (ImageView) findViewById(R.id.vendor_icon);
        TextView vendorAppName = (TextView) findViewById(R.id.vendor_app_name);
        Drawable icon;
        PackageManager pm = getPackageManager();
        icon = pm.getDefaultActivityIcon();
        String appName = "";
        try {
            icon = getPackageManager().getApplicationIcon(AmpStorage.bundleId);
            ApplicationInfo ai = pm.getApplicationInfo(AmpStorage.bundleId, 0);
            if (ai != null) {
                appName = pm.getApplicationLabel(ai).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        vendorIcon.setImageDrawable(icon);
        vendorAppName.setText(appName);
    }

    void setAmpInfo() {
        TextView ampEnvironment = findViewById(R.id.amp_environment_label);
        ampEnvironment.setText(AmpHelpers.getEnvironmentUrl().replace("https://", ""));

        TextView ampVersion = findViewById(R.id.amp_version_label);
        ampVersion.setText(AMP.ampDisplay);
    }

    /**
     * Each show method adds rather than replaces and pushes the transaction onto the back stack,
     * so dismissActivityFragment's popBackStack removes exactly that screen.
     */
    private void showOptionsFragment() {
        AmpOptionsFragment frag = new AmpOptionsFragment();
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTran = fragMgr.beginTransaction();
        fragTran.add(R.id.content_view, frag, frag.toString());
        fragTran.addToBackStack(null);
        fragTran.commit();
    }

    private void showLoginFragment() {
        AmpLoginFragment frag = new AmpLoginFragment();
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTran = fragMgr.beginTransaction();
        fragTran.add(R.id.content_view, frag, frag.toString());
        fragTran.addToBackStack(null);
        fragTran.commit();
    }

    private void showOauthFragment() {
        AmpOauthFragment frag = new AmpOauthFragment();
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTran = fragMgr.beginTransaction();
        fragTran.add(R.id.content_view, frag, frag.toString());
        fragTran.addToBackStack(null);
        fragTran.commit();
    }

    private void showLicenseKeyFragment() {
        AmpLicenseKeyFragment frag = new AmpLicenseKeyFragment();
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTran = fragMgr.beginTransaction();
        fragTran.add(R.id.content_view, frag, frag.toString());
        fragTran.addToBackStack(null);
        fragTran.commit();
    }

    private void showErrorFragment() {
        AmpErrorFragment frag = new AmpErrorFragment();
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTran = fragMgr.beginTransaction();
        fragTran.add(R.id.content_view, frag, frag.toString());
        fragTran.addToBackStack(null);
        fragTran.commit();
    }

    /**
     * Also runs for fragments restored after recreation, so delegates are wired again;
     * AmpErrorFragment gets no delegate.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof AmpOptionsFragment) {
            ((AmpOptionsFragment)fragment).setAmpOptionsDelegate(this);
        }
        else if (fragment instanceof AmpLoginFragment) {
            ((AmpLoginFragment)fragment).setAmpLoginDelegate(this);
        }
        else if (fragment instanceof AmpOauthFragment) {
            ((AmpOauthFragment)fragment).setAmpOAuthDelegate(this);
        }
        else if (fragment instanceof AmpLicenseKeyFragment) {
            ((AmpLicenseKeyFragment)fragment).setAmpLicenseKeyDelegate(this);
        }
    }

    /**
     * The result lands in AMP.onActivityResult under REQUEST_CODE_AMP, where the static
     * ampActivityCode decides what follows.
     */
    public void success() {
        setResult(AMP.RESULT_OK, null);
        finish();
    }

    /**
     * A value outside the four FRAGMENT_* constants shows nothing.
     */
    void showFragment() {
        switch (fragment) {
            case FRAGMENT_OPTION: {
                showOptionsFragment();
                break;
            }
            case FRAGMENT_LOGIN:{
                showLoginFragment();
                break;
            }
            case FRAGMENT_OAUTH: {
                showOauthFragment();
                break;
            }
            case FRAGMENT_LICENSE: {
                showLicenseKeyFragment();
                break;
            }
        }
    }

    @Override
    public void loginAuthSuccessful() {
        // popBackStack is queued first, so the pop runs before the finish or before any add
        // committed after it.
        dismissActivityFragment();
        success();
    }

    @Override
    public void loginCancel() {
        dismissActivityFragment();
        // Cancelling any screen goes back to the options screen and remembers that choice for
        // later launches.
        fragment = FRAGMENT_OPTION;
        showFragment();
    }

    @Override
    public void callLogin() {
        dismissActivityFragment();
        fragment = FRAGMENT_LOGIN;
        showFragment();
    }

    @Override
    public void callOauth() {
        dismissActivityFragment();
        fragment = FRAGMENT_OAUTH;
        showFragment();
    }

    @Override
    public void callLicenseKey() {
        dismissActivityFragment();
        fragment = FRAGMENT_LICENSE;
        showFragment();
    }

    public void dismissActivityFragment() {
        FragmentManager fragMgr = getSupportFragmentManager();
        fragMgr.popBackStack();
    }

    /**
     * A null token pops the OAuth screen, shows the options screen and an alert, and the alert's
     * callback does nothing.
     */
    @Override
    public void oauthSuccessful(String token) {
        dismissActivityFragment();
        if (token != null) {
            // The token is stored before success() so it is in AmpStorage by the time AMP handles
            // the result.
            AmpStorage.setGasToken(token);
            success();
        }
        else {
            fragment = FRAGMENT_OPTION;
            showFragment();
            AMP.AmpCompletion callback = new AMP.AmpCompletion() {
                @Override
                public void onComplete() {
                }
            };
            AmpAlerts.showGasAlertWithDismiss(this, "OAuth Error", "There was an issue with your OAuth result.", callback);
        }
    }

    @Override
    public void oauthCancel() {
        dismissActivityFragment();
        fragment = FRAGMENT_OPTION;
        showFragment();
    }

    @Override
    public void licenseAuthSuccessful() {
        // A license-key sign-in ends the same way as a password login, with AMP.RESULT_OK returned
        // to AMP.
        dismissActivityFragment();
        success();
    }

    @Override
    public void licenseAuthCancel() {
        dismissActivityFragment();
        fragment = FRAGMENT_OPTION;
        showFragment();
    }
}
