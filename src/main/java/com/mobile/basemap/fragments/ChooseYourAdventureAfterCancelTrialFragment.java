/*
 * Shows a screen with a sign-up button and two texts, each built from a pair of string resources.
 * In one text the second part is a tappable contact link; in the other it is bold. The hosting
 * activity must implement Listener: onAttach stores it, and the sign-up button and the contact
 * link call into it.
 */
package com.mobile.basemap.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mobile.basemap.R;

public class ChooseYourAdventureAfterCancelTrialFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ChooseYourAdventureAfterCancelTrialFragment";
    private FreeTrialStartedFragment freeTrialStartedFragment;
    private Button mBtnSignUp;
    private ImageView mIvCloseFragment;
    /**
     * Set only in onAttach when the host implements Listener. The click handlers use it without a
     * null check, so the host must implement the interface.
     */
    private Listener mListener;
    private TextView mTvIfYouFeel;
    private TextView mTvStartYourAdventure;


    public static ChooseYourAdventureAfterCancelTrialFragment newInstance() {
        return new ChooseYourAdventureAfterCancelTrialFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_choose_your_adventure_after_cancel_trial, container, false);

        mBtnSignUp = (Button) view.findViewById(R.id.btnSignUp);
        mIvCloseFragment = (ImageView) view.findViewById(R.id.ivCloseChooseYourAdventure);
        mTvIfYouFeel = (TextView) view.findViewById(R.id.tvIfYouFeel);
        mTvStartYourAdventure = (TextView) view.findViewById(R.id.tvStartYourAdventure);

        // The close icon is made invisible. An invisible view receives no taps, so the click
        // listener attached to it below does not fire.
        mIvCloseFragment.setVisibility(View.INVISIBLE);

        // The trailing space separates the parts, and the link span starts exactly at this
        // string's length. For example, a 10-character first part plus the space gives 11, so the
        // link covers offsets 11 up to 11 plus the contact text's length.
        String ifYouFeelFirstPartText = getString(R.string.if_you_feel_first_part) + " ";
        String ifYouFeelSecondPartText = getString(R.string.contact_us);
        final SpannableString ifYouFeelSpannableString = new SpannableString(ifYouFeelFirstPartText + ifYouFeelSecondPartText);

        // Only the contact-us part is clickable. EXCLUSIVE_EXCLUSIVE keeps the span from growing
        // when text is inserted at either of its ends.
        ifYouFeelSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                mListener.contactUs();
            }
        }, ifYouFeelFirstPartText.length(), ifYouFeelFirstPartText.length() + ifYouFeelSecondPartText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvIfYouFeel.setClickable(true);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the contact link
        // would not respond.
        mTvIfYouFeel.setMovementMethod(LinkMovementMethod.getInstance());
        mTvIfYouFeel.setText(ifYouFeelSpannableString);

        String startYourAdventureFirstPartText = getString(R.string.start_your_adventure_part_1) + " ";
        String startYourAdventureSecondPartText = getString(R.string.start_your_adventure_part_2);
        final SpannableString startYourAdventureSpannableString = new SpannableString(startYourAdventureFirstPartText + startYourAdventureSecondPartText);

        // Bolds only the second part, using the same offset arithmetic as the contact link above.
        startYourAdventureSpannableString.setSpan(new StyleSpan(Typeface.BOLD), startYourAdventureFirstPartText.length(), startYourAdventureFirstPartText.length() + startYourAdventureSecondPartText.length(), 0);
        mTvStartYourAdventure.setText(startYourAdventureSpannableString);
        mBtnSignUp.setOnClickListener(this);
        mIvCloseFragment.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ChooseYourAdventureAfterCancelTrialFragment.Listener) {
            mListener = (ChooseYourAdventureAfterCancelTrialFragment.Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view ID. Only the sign-up button has a case, so taps on any other view
        // registered here do nothing.
        switch (v.getId()) {
            case R.id.btnSignUp:
                mListener.launchSignUpAfterCancelTrialFragment();
                break;
        }
    }

    /**
     * Callbacks the host implements: the first is called from the sign-up button, the second from
     * the contact-us link.
     */
    public interface Listener {

        void launchSignUpAfterCancelTrialFragment();

        void contactUs();
    }

}
