/*
 * Collects a star rating, title and body, checks them, and sends them through AmpApi.addReview.
 * Submit rejects a rating outside 1 to 5 or an empty title with an alert and sends nothing. On
 * HTTP 200 it stores -1 usages and calls the delegate's onComplete once the success alert is
 * dismissed. On any other code it shows the server's message with dismiss, which completes the
 * flow, and retry, which does nothing.
 */
package com.britevia.amp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AmpReviewEditFragment extends Fragment {
    interface AmpReviewEditDelegate {
        void onComplete();
    }

    // Delegate
    private AmpReviewEditDelegate delegate;
    void setAmpReviewEditDelegate(AmpReviewEditDelegate delegate) {
        this.delegate = delegate;
    }

    // Views
    RatingBar reviewBar;
    EditText reviewTitle;
    EditText reviewText;
    Button submitButton;
    Button cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.review_edit_fragment, container, false);
        showNeededViews(view);
        return view;
    }

    void showNeededViews(View view) {
        reviewBar = (RatingBar) view.findViewById(R.id.review_dialog_ratingbar);
        reviewTitle = (EditText) view.findViewById(R.id.review_dialog_title_edittext);
        reviewText = (EditText) view.findViewById(R.id.review_dialog_edittext);
        submitButton = (Button) view.findViewById(R.id.review_dialog_submit);
        cancelButton = (Button) view.findViewById(R.id.review_dialog_cancel);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButtonTapped();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButtonTapped();
            }
        });
    }

    void submitButtonTapped() {
        // getRating returns a float and the cast truncates. For example, 0.5 stars becomes 0 and
        // is rejected below, while 4.5 becomes 4.
        int rating = (int)reviewBar.getRating();
        String title = reviewTitle.getText().toString();
        String body = reviewText.getText().toString();

        if ((rating < 1) || (rating > 5)) {
            AmpAlerts.showGasAlertWithDismiss(getContext(),
                    "Problem",
                    "You must select at least one star for your review.",
                    new AMP.AmpCompletion() {
                        public void onComplete() {}
                    });
            return;
        }

        // Only the title is required, and an empty body is sent as is. A title of only spaces
        // passes, since isEmpty checks length alone.
        if (title.isEmpty()) {
            AmpAlerts.showGasAlertWithDismiss(getContext(),
                    "Problem",
                    "You must at least include a title for your review.",
                    new AMP.AmpCompletion() {
                        public void onComplete() {}
                    });
            return;
        }

        AmpApi.addReview(rating, title, body, new AmpApi.ApiCompletion() {
            @Override
            public void onComplete(final int code, final String body) {
                // The body is parsed for every response code, because the failure alert shows
                // result.message built from it.
                JSONObject bodyObject = AmpHelpers.getSafeJsonObject(body);
                final ResultView result = new ResultView(bodyObject);
                if (code == HttpURLConnection.HTTP_OK) {
                    // Stores -1 after a successful review, compared with 0 for no and -2 for never
                    // in the host activity.
                    AmpStorage.setUsages(-1);
                    AmpAlerts.showGasAlertWithDismiss(getContext(),
                            "Success",
                            "Your review was submitted successfully",
                            new AMP.AmpCompletion() {
                                public void onComplete() {
                                    delegate.onComplete();
                                }
                            });
                } else {
                    // The dismiss callback ends the flow through the delegate. The retry callback
                    // is empty, which leaves this fragment and its entered values in place for
                    // another submit.
                    AmpAlerts.showGasAlertWithDismissAndRetry(getContext(),
                            "Problem Submitting Review",
                            result.message,
                            new AMP.AmpCompletion() {
                                public void onComplete() {
                                    delegate.onComplete();
                                }
                            },
                            new AMP.AmpCompletion() {
                                public void onComplete() {}
                            });
                }
            }
        });
    }

    /**
     * Cancelling sends nothing and ends the flow the same way a successful submit does.
     */
    void cancelButtonTapped() {
        delegate.onComplete();
    }
}
