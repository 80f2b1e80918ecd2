/*
 * Drives a privacy picker with three levels, public, limited and private, passed around as 3, 2
 * and 1. The constructor finds the radio buttons, icons and labels, and checks the button that
 * matches the user's current level. Clicks on any button, icon or label of a level go through
 * onClick to that level's privacy...Chosen method. That method unchecks all three buttons, checks
 * its own and reports the level to SetPrivacyListener.setPrivacy, while save and cancel go
 * straight to the listener. For activity log type 2 the limited option is greyed out and cannot be
 * picked by click.
 */
package com.mobile.basemap.datamodel.viewPresenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mobile.basemap.R;

public class FragmentPrivacySettingsPresenter implements View.OnClickListener
{
    private final ViewGroup mView;

    private RadioButton mBtnPublic;

    private RadioButton mBtnLimited;

    private RadioButton mBtnPrivate;

    private ImageView ivPublic;

    private ImageView ivLimited;

    private ImageView ivPrivate;

    private TextView tvPublic;

    private TextView tvLimited;

    private TextView tvPrivate;

    private TextView mTvLimitedLocationHidden;

    private TextView mTvLimitedDescription;

    private ImageView ivLimitedPhotos;

    private ImageView ivLimitedWeatherData;

    private ImageView ivLimitedMapLocation;

    private ImageView ivLimitedLogDetails;

    private TextView tvLimitedMapLocation;

    private TextView tvLimitedWeatherData;

    private TextView tvLimitedPhotos;

    private TextView tvLimitedLogDetails;

    private SetPrivacyListener setPrivacyListener;

    private Button mBtnCancel;

    private Button mBtnSave;

    /**
     * Only compared with 2 in the constructor, to decide whether the limited option can be picked.
     */
    private int mActivityLogType;

    public FragmentPrivacySettingsPresenter(Context context, ViewGroup view, int userPrivacyLevel, int activityLogType, final SetPrivacyListener setPrivacyListener)
    {
        this.mView = view;
        this.setPrivacyListener = setPrivacyListener;
        this.mActivityLogType = activityLogType;

        this.mBtnPublic = view.findViewById(R.id.btnPublic);
        this.mBtnLimited = view.findViewById(R.id.btnLimited);
        this.mBtnPrivate = view.findViewById(R.id.btnPrivate);
        this.ivPublic = view.findViewById(R.id.ivPublic);
        this.ivLimited = view.findViewById(R.id.ivLimited);
        this.ivPrivate = view.findViewById(R.id.ivPrivate);
        this.tvPublic = view.findViewById(R.id.tvPublic);
        this.tvLimited = view.findViewById(R.id.tvLimited);
        this.tvPrivate = view.findViewById(R.id.tvPrivate);

        this.mTvLimitedLocationHidden = view.findViewById(R.id.tvLocationHidden);
        this.mTvLimitedDescription = view.findViewById(R.id.tvLimitedDescription);
        this.ivLimitedPhotos = view.findViewById(R.id.ivLimitedPhotos);
        this.ivLimitedWeatherData = view.findViewById(R.id.ivLimitedWeatherData);
        this.ivLimitedMapLocation = view.findViewById(R.id.ivLimitedMapLocation);
        this.ivLimitedLogDetails = view.findViewById(R.id.ivLimitedLogDetails);
        this.tvLimitedMapLocation = view.findViewById(R.id.tvLimitedMapLocation);
        this.tvLimitedWeatherData = view.findViewById(R.id.tvLimitedWeatherData);
        this.tvLimitedPhotos = view.findViewById(R.id.tvLimitedPhotos);
        this.tvLimitedLogDetails = view.findViewById(R.id.tvLimitedLogDetails);

        // The limited option is disabled and greyed out for this activity log type
        if (this.mActivityLogType == 2)
        {
            // Null listeners stop the button, icon and label from reaching privacyLimitedChosen. A
            // clickable RadioButton still checks itself on a tap even without a listener, so
            // setClickable(false) below is also needed.
            this.mBtnLimited.setOnClickListener(null);
            this.ivLimited.setOnClickListener(null);
            this.tvLimited.setOnClickListener(null);

            this.tvLimited.setTextColor(this.getView().getResources().getColor(R.color.basemap_light_gray));
            this.mTvLimitedLocationHidden.setTextColor(this.getView().getResources().getColor(R.color.grayish_decoration));
            this.mTvLimitedDescription.setTextColor(this.getView().getResources().getColor(R.color.basemap_light_gray));
            this.tvLimitedMapLocation.setTextColor(this.getView().getResources().getColor(R.color.grayish_decoration));
            this.tvLimitedWeatherData.setTextColor(this.getView().getResources().getColor(R.color.grayish_decoration));
            this.tvLimitedPhotos.setTextColor(this.getView().getResources().getColor(R.color.grayish_decoration));
            this.tvLimitedLogDetails.setTextColor(this.getView().getResources().getColor(R.color.grayish_decoration));
            // Image alpha uses a 0–255 scale, so 20 is about 8% opacity. setAlpha on the button
            // takes 0.0–1.0, so 0.2 there is 20%.
            this.ivLimitedPhotos.setImageAlpha(20);
            this.ivLimitedWeatherData.setImageAlpha(20);
            this.ivLimitedMapLocation.setImageAlpha(20);
            this.ivLimitedLogDetails.setImageAlpha(20);
            this.ivLimited.setImageAlpha(20);
            this.mBtnLimited.setAlpha(0.2f);
            this.mBtnLimited.setClickable(false);
        }
        else
        {
            this.mBtnLimited.setOnClickListener(this);
            this.ivLimited.setOnClickListener(this);
            this.tvLimited.setOnClickListener(this);
        }
        // Public and private respond to clicks for every activity log type.
        this.mBtnPublic.setOnClickListener(this);
        this.mBtnPrivate.setOnClickListener(this);

        this.ivPublic.setOnClickListener(this);
        this.ivPrivate.setOnClickListener(this);

        this.tvPublic.setOnClickListener(this);
        this.tvPrivate.setOnClickListener(this);

        this.mBtnCancel = view.findViewById(R.id.btnCancel);
        this.mBtnSave = view.findViewById(R.id.btnSave);

        // 3, 2 and 1 map to public, limited and private. Any other value leaves all three
        // unchecked until the user taps one.
        if (userPrivacyLevel == 3)
        {
            this.mBtnPublic.setChecked(true);
        }
        else if (userPrivacyLevel == 2)
        {
            this.mBtnLimited.setChecked(true);
        }
        else if (userPrivacyLevel == 1)
        {

            this.mBtnPrivate.setChecked(true);
        }

        this.mBtnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Save and cancel only notify the listener; the chosen level was already sent
                // through setPrivacy when it was picked.
                setPrivacyListener.savePrivacy();
            }
        });

        this.mBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                setPrivacyListener.cancelPrivacy();

            }
        });
    }

    public void clearAllSelectedRadioButtons()
    {
        // The three buttons are checked by hand in this class, so unchecking all of them first
        // leaves only the newly chosen one checked.
        this.mBtnPublic.setChecked(false);
        this.mBtnLimited.setChecked(false);
        this.mBtnPrivate.setChecked(false);
    }

    public void privacyPublicChosen()
    {
        clearAllSelectedRadioButtons();
        this.mBtnPublic.setChecked(true);
        this.setPrivacyListener.setPrivacy(3);
    }

    public void privacyLimitedChosen()
    {
        clearAllSelectedRadioButtons();
        this.mBtnLimited.setChecked(true);
        this.setPrivacyListener.setPrivacy(2);
    }

    public void privacyPrivateChosen()
    {
        clearAllSelectedRadioButtons();
        this.mBtnPrivate.setChecked(true);
        this.setPrivacyListener.setPrivacy(1);
    }

    public View getView()
    {
        return mView;
    }

    @Override
    public void onClick(final View v)
    {
        // The button, icon and label of each level share one case group, so a tap on any of them
        // does the same thing. Any other id does nothing here; save and cancel have their own
        // listeners.
        switch (v.getId())
        {
            case R.id.btnPublic:
            case R.id.ivPublic:
            case R.id.tvPublic:
                this.privacyPublicChosen();
                break;
            case R.id.btnLimited:
            case R.id.ivLimited:
            case R.id.tvLimited:
                this.privacyLimitedChosen();
                break;
            case R.id.btnPrivate:
            case R.id.ivPrivate:
            case R.id.tvPrivate:
                this.privacyPrivateChosen();
                break;
        }
    }

    /**
     * Implemented by the owning screen: setPrivacy receives 3, 2 or 1 on each pick, and
     * cancelPrivacy and savePrivacy come from the cancel and save buttons.
     */
    public interface SetPrivacyListener
    {
        void setPrivacy(final int privacyLevel);

        void cancelPrivacy();

        void savePrivacy();
    }
}
