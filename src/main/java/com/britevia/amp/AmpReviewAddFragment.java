/*
 * Asks whether the user wants to leave a review and forwards the yes, no or never tap to the
 * delegate, which the host activity sets when the fragment attaches.
 */
package com.britevia.amp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class AmpReviewAddFragment extends Fragment {

    /**
     * In AmpReviewActivity, yes opens the edit form, while no and never each store a different
     * usage count and close the activity.
     */
    interface AmpReviewAddDelegate {
        void onYes();
        void onNo();
        void onNever();
    }

    // Delegate
    private AmpReviewAddDelegate delegate;
    void setAmpReviewAddDelegate(AmpReviewAddDelegate delegate) {
        this.delegate = delegate;
    }

    // Views
    Button yesButton;
    Button noButton;
    Button neverButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.review_add_fragment, container,false);
        showNeededViews(view);
        return view;
    }

    /**
     * Each listener reads the delegate at tap time, so the delegate only has to be set before a
     * tap, not before the views are built.
     */
    void showNeededViews(View view) {
        yesButton = (Button) view.findViewById(R.id.review_add_review_yes);
        noButton = (Button) view.findViewById(R.id.review_add_review_no);
        neverButton = (Button) view.findViewById(R.id.review_add_review_never);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onYes();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onNo();
            }
        });

        neverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onNever();
            }
        });
    }

}
