/*
 * Renders a user profile and its subscription state onto an already-inflated profile card. The
 * constructor looks up every child view once by id, shows the rating row if the data model asks
 * for it, and sends the pencil, upgrade and rating clicks to an EditUserProfileListener. Callers
 * then push state in: swapData for the name, email, phone and address, setHasPro and
 * setHuntResearchPlan for plan labels and expiry dates, setIsFriend for another user's card, and
 * setFreeTrialStatus. setHasPro and setHuntResearchPlan can make the upgrade button and expiry
 * dates visible, so setIsFriend(true) has to run after them to keep those hidden.
 */
package com.mobile.basemap.datamodel.viewPresenter;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.basemap.R;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.UserProfile;
import com.mobile.basemap.datamodel.UserSubscriptionPlan;

import java.util.Locale;

public class FragmentBioInfoGraphicalPresenter
{
    private final ViewGroup mView;

    private BasemapDataModel basemapDataModel;

    /**
     * Last profile given to swapData; calling refresh directly does not change it.
     */
    private UserProfile data;

    private ImageView ivPencil;

    private TextView tvFullName;

    private ImageView ivEnvelope;

    private TextView tvEmail;

    private ImageView ivPhone;

    private TextView tvPhoneNumber;

    private ImageView ivAddress;

    private TextView tvAddress;

    private ImageView ivSubscriptionStatus;

    private TextView tvSubscriptionStatus;

    private Button btnUpgrade;

    private ImageView ivPlusHuntResearch;

    private TextView tvHuntResearch;

    private TextView tvExperationDateHuntResearch;

    private TextView tvExperationDatePro;

    private boolean isFriend;

    private TextView tvUnfollow;

    private TextView tvSevenDayFreeTrial;

    private TextView tvTrialDaysRemaining;

    private ImageView ivFreeTrial;

    private RelativeLayout mRlRatingLayout;

    public FragmentBioInfoGraphicalPresenter(final Context context, final ViewGroup view, final EditUserProfileListener editUserProfileListener, BasemapDataModel basemapDataModel)
    {
        this.mView = view;
        this.basemapDataModel = basemapDataModel;

        this.ivPencil = view.findViewById(R.id.ivPencil);
        this.tvFullName = view.findViewById(R.id.tvFullName);
        this.ivEnvelope = view.findViewById(R.id.ivEnvelope);
        this.tvEmail = view.findViewById(R.id.tvEmail);
        this.ivPhone = view.findViewById(R.id.ivPhone);
        this.tvPhoneNumber = view.findViewById(R.id.tvPhoneNumber);
        this.ivAddress = view.findViewById(R.id.ivAddress);
        this.tvAddress = view.findViewById(R.id.tvAddress);
        this.ivSubscriptionStatus = view.findViewById(R.id.ivSubscriptionStatus);
        this.tvSubscriptionStatus = view.findViewById(R.id.tvSubscriptionStatus);
        this.btnUpgrade = view.findViewById(R.id.btnUpgrade);
        this.ivPlusHuntResearch = view.findViewById(R.id.ivPlusHuntResearch);
        this.tvHuntResearch = view.findViewById(R.id.tvHuntResearch);
        this.tvExperationDateHuntResearch = view.findViewById(R.id.tvExperationDateHuntResearch);
        this.tvExperationDatePro = view.findViewById(R.id.tvExperationDatePro);
        this.tvUnfollow = view.findViewById(R.id.tvRemove);
        this.tvSevenDayFreeTrial = view.findViewById(R.id.tvFreeTrial);
        this.tvTrialDaysRemaining = view.findViewById(R.id.tvFreeTrialState);
        this.ivFreeTrial = view.findViewById(R.id.ivFreeTrial);
        this.mRlRatingLayout = view.findViewById(R.id.rlRatingLayout);

        // This is the only place the rating row is made visible, and the class never hides it, so
        // when the flag is off the row keeps whatever visibility the layout gives it.
        if (basemapDataModel.shouldShowRating())
        {
            this.mRlRatingLayout.setVisibility(View.VISIBLE);
        }

        this.mRlRatingLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                editUserProfileListener.onLaunchRating();
                // Clears the data model's show-rating flag after the listener launches rating; the
                // row is not hidden here, so it stays on screen after the click.
                basemapDataModel.setShowRating(false);
            }
        });

        this.ivPencil.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                editUserProfileListener.onEditProfileClick();
            }
        });

        this.btnUpgrade.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                editUserProfileListener.onUpGradeClick();
            }
        });
    }

    public View getView()
    {
        return mView;
    }

    public UserProfile getData()
    {
        return this.data;
    }

    public void refresh(final UserProfile data)
    {
        // A null profile hides the whole card and returns, leaving every text view with the text
        // it already had.
        if (data != null)
        {
            this.mView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.mView.setVisibility(View.GONE);
            return;
        }

        this.tvFullName.setText(data.getFullName());
        this.tvEmail.setText(data.getEmail() == null ? "" : data.getEmail());

        // The branches are tried in order, so any profile with a phone and a null state takes this
        // first one, whatever its city. For example, phone set, state null and city "Boise" gives
        // the city-null address format filled with "Boise" and "". With phone set, city "Boise"
        // and state "ID", the second branch uses the full address format. With no phone, only the
        // address is written and tvPhoneNumber keeps its earlier text.
        if (data.getPhone() != null && data.getStateName() == null)
        {
            // Formats the number using the device's default country code, not anything taken from
            // the profile.
            this.tvPhoneNumber.setText(PhoneNumberUtils.formatNumber(data.getPhone(), Locale.getDefault().getCountry()));
            this.tvAddress.setText(String.format(Locale.US, this.getView().getContext().getString(R.string.address_when_city_null), data.getCity(), ""));
        }
        else if (data.getPhone() != null && data.getCity() != null && data.getCity().length() > 0)
        {
            this.tvPhoneNumber.setText(PhoneNumberUtils.formatNumber(data.getPhone(), Locale.getDefault().getCountry()));
            // When the state is null, the literal "Address" fills the second slot of the format.
            this.tvAddress.setText(String.format(Locale.US, this.getView().getContext().getString(R.string.address), data.getCity(), data.getStateName() != null ? data.getStateName() : "Address"));

        }
        else if (data.getPhone() != null && (data.getCity() == null || data.getCity().length() == 0))
        {
            this.tvPhoneNumber.setText(PhoneNumberUtils.formatNumber(data.getPhone(), Locale.getDefault().getCountry()));
            this.tvAddress.setText(String.format(Locale.US, this.getView().getContext().getString(R.string.address_when_city_null), data.getCity(), data.getStateName() != null ? data.getStateName() : "Address"));
        }
        else if (data.getCity() != null && data.getCity().length() != 0)
        {
            this.tvAddress.setText(String.format(Locale.US, this.getView().getContext().getString(R.string.address), data.getCity(), data.getStateName() != null ? data.getStateName() : "Address"));
        }
        else
        {
            // Reached only with no phone and a null or empty city; the city-null format still
            // receives that city value as its first argument.
            this.tvAddress.setText(String.format(Locale.US, this.getView().getContext().getString(R.string.address_when_city_null), data.getCity(), data.getStateName() != null ? data.getStateName() : "Address"));
        }

    }

    public void swapData(UserProfile mData)
    {
        // Stores the profile before rendering, so getData returns it even when it is null and the
        // card is hidden.
        this.data = mData;
        refresh(mData);

    }

    public void setHasPro(final UserSubscriptionPlan proSubscriptionPlan)
    {
        // Any non-null plan counts as pro; null shows the basic label and the upgrade button.
        this.tvSubscriptionStatus.setText(proSubscriptionPlan != null ? R.string.pro_subscription : R.string.basic_subscription);

        // INVISIBLE rather than GONE keeps the button's space in the layout, so neighbouring views
        // do not shift.
        this.btnUpgrade.setVisibility(proSubscriptionPlan != null ? View.INVISIBLE : View.VISIBLE);

        if (proSubscriptionPlan != null)
        {
            this.tvExperationDatePro.setVisibility(View.VISIBLE);
            this.tvExperationDatePro.setText(String.format(Locale.US, this.getView().getContext().getString(R.string.exp_date), proSubscriptionPlan.getDateYearFormatted()));
        }
        else
        {
            this.tvExperationDatePro.setVisibility(View.GONE);
        }
    }

    /**
     * With a null plan the label and plus icon are hidden, while the hunt-research expiry text
     * keeps the visibility and text it already had.
     */
    public void setHuntResearchPlan(final UserSubscriptionPlan huntResearchSubscriptionPlan)
    {
        if (huntResearchSubscriptionPlan != null)
        {
            this.tvHuntResearch.setVisibility(View.VISIBLE);
            this.ivPlusHuntResearch.setVisibility(View.VISIBLE);
            this.tvExperationDateHuntResearch.setVisibility(View.VISIBLE);
            this.tvExperationDateHuntResearch.setText(String.format(Locale.US, this.getView().getContext().getString(R.string.exp_date), huntResearchSubscriptionPlan.getDateYearFormatted()));
        }
        else
        {
            this.tvHuntResearch.setVisibility(View.GONE);
            this.ivPlusHuntResearch.setVisibility(View.GONE);
        }
    }

    public void setIsFriend(final boolean isFriend)
    {
        this.isFriend = isFriend;

        // true is for viewing another user's card: it hides the upgrade button, both expiry dates
        // and the edit pencil, and shows the unfollow link. false only hides the link and does not
        // bring the other views back.
        if (isFriend)
        {
            btnUpgrade.setVisibility(View.INVISIBLE);
            tvExperationDateHuntResearch.setVisibility(View.INVISIBLE);
            tvExperationDatePro.setVisibility(View.INVISIBLE);
            ivPencil.setVisibility(View.GONE);

            this.tvUnfollow.setVisibility(View.VISIBLE);
            // Html.fromHtml renders the label underlined and in the green given inline.
            this.tvUnfollow.setText(Html.fromHtml("<u>" + "<font color=" + "#589500" + ">" + "UNFOLLOW" + "</font></u>"));
        }
        else
        {
            this.tvUnfollow.setVisibility(View.GONE);
        }
    }

    public void setFreeTrialStatus(final String trialStatus)
    {
        // null hides the trial text, label and icon together; any non-null string, even an empty
        // one, shows all three with that string as the text.
        if (trialStatus == null)
        {
            this.tvTrialDaysRemaining.setVisibility(View.GONE);
            this.tvSevenDayFreeTrial.setVisibility(View.GONE);
            this.ivFreeTrial.setVisibility(View.GONE);
        }
        else
        {
            this.tvTrialDaysRemaining.setText(trialStatus);
            this.tvTrialDaysRemaining.setVisibility(View.VISIBLE);
            this.tvSevenDayFreeTrial.setVisibility(View.VISIBLE);
            this.ivFreeTrial.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Callbacks for the three clickable areas wired in the constructor: the edit pencil, the
     * upgrade button and the rating row.
     */
    public interface EditUserProfileListener
    {
        void onEditProfileClick();

        void onUpGradeClick();

        void onLaunchRating();
    }
}
