/*
 * Hosts the review prompt. It closes at once when the network is down or storage says no review is
 * allowed; otherwise it shows the app's icon and name and adds the yes/no/never fragment. The
 * activity is the delegate for both fragments and wires itself in onAttachFragment. A yes answer
 * swaps in the edit fragment, while no, never and completion pop the back stack and finish, with
 * no and never storing different usage counts.
 */
package com.britevia.amp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class AmpReviewActivity extends AppCompatActivity implements
        AmpReviewAddFragment.AmpReviewAddDelegate,
        AmpReviewEditFragment.AmpReviewEditDelegate {

    @Override
    public void onCreate(Bundle instance){
        super.onCreate(instance);

        if (!AmpHelpers.isNetworkAvailable(this.getApplicationContext())) {
            finish();
            return;
        }

        if (!AmpStorage.getCanReview()) {
            finish();
            return;
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Window window = this.getWindow();
        // The window pans instead of resizing for the keyboard, and the keyboard starts hidden.
        // FLAG_SECURE, applied only when storage asks for it, blocks screenshots of the review
        // screen.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (AmpStorage.getScreenshotBlocking()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.add_review_activity);

        setVendorIconAndName();
        // Runs only on first creation. After recreation the fragment manager restores the
        // fragments already added, so adding here again would stack a duplicate.
        if (instance == null) {
            showReviewAddFragment();
        }
    }

    /**
     * Starts from the default activity icon and an empty name. If the package named by
     * AmpStorage.bundleId is not found, the icon lookup throws first, so both defaults stay.
     */
    void setVendorIconAndName(){
        ImageView icon = (ImageView) findViewById(R.id.review_vendor_icon);
        TextView appName = (TextView) findViewById(R.id.review_vendor_app_name);

        PackageManager pm = this.getPackageManager();
        Drawable drawable = pm.getDefaultActivityIcon();
        String applicationName = "";
        try {
            drawable = this.getPackageManager().getApplicationIcon(AmpStorage.bundleId);
            ApplicationInfo applicationInfo = pm.getApplicationInfo(AmpStorage.bundleId, 0);
            if (applicationInfo != null) {
                applicationName = pm.getApplicationLabel(applicationInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        icon.setImageDrawable(drawable);
        appName.setText(applicationName);
    }

    /**
     * The fragment is put on the back stack so dismissFragment can remove it with popBackStack.
     * Its toString is used as the tag.
     */
    void showReviewAddFragment() {
        AmpReviewAddFragment addFragment = new AmpReviewAddFragment();
        this.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.review_content_view, addFragment, addFragment.toString())
                .addToBackStack(null)
                .commit();
    }

    void showReviewEditFragment() {
        AmpReviewEditFragment editFragment = new AmpReviewEditFragment();
        this.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.review_content_view, editFragment, editFragment.toString())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof AmpReviewAddFragment) {
            ((AmpReviewAddFragment)fragment).setAmpReviewAddDelegate(this);
        } else if (fragment instanceof AmpReviewEditFragment) {
            ((AmpReviewEditFragment)fragment).setAmpReviewEditDelegate(this);
        }
    }

    /**
     * Removes the top back-stack entry, which is whichever fragment was added last. The pop is
     * queued and runs in order with later transactions.
     */
    public void dismissFragment() {
        this.getSupportFragmentManager().popBackStack();
    }

    // AmpReviewAddDelegate
    @Override
    public void onYes() {
        dismissFragment();
        // The pop of the add fragment and this add are queued in that order, so the edit fragment
        // ends up alone on the stack.
        showReviewEditFragment();
    }

    @Override
    public void onNo() {
        dismissFragment();
        // Stores 0 usages, whereas onNever stores -2 and the edit fragment stores -1 after a
        // successful submit.
        AmpStorage.setUsages(0);
        finish();
    }

    @Override
    public void onNever() {
        dismissFragment();
        AmpStorage.setUsages(-2);
        finish();
    }

    // AmpReviewEditDelegate
    @Override
    public void onComplete() {
        // Reached from the edit fragment on cancel, on dismissing the success alert, and on
        // dismissing the failure alert.
        dismissFragment();
        finish();
    }
}
