/*
 * Shows an error screen whose title and message come from AmpStorage.
 */
package com.britevia.amp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public final class AmpErrorFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.error_fragment, container, false);

        TextView titleLabel = rootView.findViewById(R.id.error_title_label);
        TextView messageLabel = rootView.findViewById(R.id.error_message_label);

        // The text is read each time the view is created, so it shows whatever error was stored
        // before the fragment appears.
        titleLabel.setText(AmpStorage.getErrorTitle());
        messageLabel.setText(AmpStorage.getErrorMessage());
        return rootView;
    }
}
