/*
 * Binds one contact row in a RecyclerView list: the name (the Basemap user's full name when the
 * contact has an account, else the contact's own name), an optional email, a pro badge, an avatar
 * and a pair of Follow/Unfollow buttons, one shown at a time. bind must run before the buttons do
 * anything, because it attaches their click handlers. A tap flips the user's followingThem flag
 * and swaps the buttons through updateButtonState, without a new bind.
 */
package com.mobile.basemap.friends;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mobile.basemap.UserContact;
import com.mobile.basemap.libs.R;
import com.mobile.basemap.libs.ui.ProBadge;

public class FollowUnfollowListViewHolder extends RecyclerView.ViewHolder {
    /**
     * Row states passed to bind and updateButtonState; any value other than FOLLOW is treated as
     * UNFOLLOW.
     */
    public static final int FOLLOW = 0;
    public static final int UNFOLLOW = 1;

    private final Button mBtnFollow;
    private final Button mBtnUnfollow;
    private TextView tvName;
    private TextView tvEmail;
    private final ProBadge proBadge;
    private UserContact userContact;
    private FollowUnfollowListener listener;

    public interface FollowUnfollowListener {

        void follow(UserContact userContact);

        void unfollow(UserContact userContact);
    }

    public FollowUnfollowListViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvName);
        proBadge = itemView.findViewById(com.mobile.basemap.R.id.proBadge);
        mBtnFollow = itemView.findViewById(com.mobile.basemap.R.id.buttonFollow);
        mBtnUnfollow = itemView.findViewById(com.mobile.basemap.R.id.buttonUnfollow);
        tvEmail = itemView.findViewById(com.mobile.basemap.R.id.tvEmail);
    }

    public void bind(UserContact userContact, int state) {
        this.userContact = userContact;
        if (userContact.hasBasemapAccount()) {
            tvName.setText(userContact.getBaseMapUser().getFirstLastName());
        } else {
            tvName.setText(userContact.getName());
        }

        System.out.println("userContact.hasBasemapAccount(): " + userContact.hasBasemapAccount() + " userContact: " + userContact.getName());

        if (state == FOLLOW) {
            mBtnUnfollow.setVisibility(View.VISIBLE);
            mBtnFollow.setVisibility(View.GONE);
        } else {
            mBtnFollow.setVisibility(View.VISIBLE);
            mBtnUnfollow.setVisibility(View.GONE);
        }

        // The badge, avatar and click handlers all read getBaseMapUser(), so they are set up only
        // for contacts that have an account.
        if (this.userContact.hasBasemapAccount()) {
            proBadge.setBadgeVisibility(userContact.getBaseMapUser().hasPro());

            // Tapping Follow marks the user as followed and shows Unfollow in its place; Unfollow
            // does the reverse.
            mBtnFollow.setOnClickListener(view -> {
                userContact.getBaseMapUser().setFollowingThem(true);
                updateButtonState(UNFOLLOW);
            });

            mBtnUnfollow.setOnClickListener(view -> {
                userContact.getBaseMapUser().setFollowingThem(false);
                updateButtonState(FOLLOW);
            });

            // A failed load shows the app logo instead; dontAnimate turns off the transition when
            // the image arrives.
            RequestOptions options = new RequestOptions()
                    .error(com.mobile.basemap.R.drawable.basemap_logo_new)
                    .centerCrop()
                    .dontAnimate();

            Glide.with(proBadge.getCivProfile().getContext())
                    .load(userContact.getBaseMapUser().getProfileUrl())
                    .apply(options)
                    .into(proBadge.getCivProfile());
        } else {
            mBtnFollow.setOnClickListener(null);
            mBtnUnfollow.setOnClickListener(null);
            Glide.with(proBadge.getCivProfile().getContext()).clear(proBadge.getCivProfile());
        }

        // Only a null email hides the field, and visibility is set again on every bind, so a
        // reused row that was hidden shows the email again.
        if (userContact.getEmail() == null) {
            tvEmail.setVisibility(View.GONE);
        } else {
            tvEmail.setVisibility(View.VISIBLE);
            tvEmail.setText(userContact.getEmail());
        }
    }

    /**
     * Shows exactly one button: FOLLOW shows the Follow button, and any other value shows
     * Unfollow.
     */
    public void updateButtonState(int state) {
        if (state == FOLLOW) {
            mBtnFollow.setVisibility(View.VISIBLE);
            mBtnUnfollow.setVisibility(View.GONE);
        } else {
            mBtnFollow.setVisibility(View.GONE);
            mBtnUnfollow.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(FollowUnfollowListener listener) {
        this.listener = listener;
    }
}
