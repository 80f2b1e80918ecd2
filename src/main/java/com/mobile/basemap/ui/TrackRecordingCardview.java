/*
 * A CardView that inflates the track recording card layout into itself and reacts to its tracking
 * switch. All three constructors share init, which looks up the switch, background and label and
 * attaches a checked-change listener.
 */
package com.mobile.basemap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.mobile.basemap.R;
import com.mobile.basemap.utils.BaseMapToast;

public class TrackRecordingCardview extends CardView
{
	private SwitchCompat mSwitchTracking;
	private View mView;
	private LinearLayout background;
	private TextView tvTracking;

	public TrackRecordingCardview(@NonNull Context context)
	{
		super(context);
		init();
	}

	public TrackRecordingCardview(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public TrackRecordingCardview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	boolean clicked = true;

	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate adds the layout as a child and returns the root, so
		// mView is this card itself.
		mView = inflater.inflate(R.layout.track_recording_card, this, true);

		mSwitchTracking = mView.findViewById(R.id.switchTracking);
		background = mView.findViewById(R.id.background);
		tvTracking = mView.findViewById(R.id.tvTracking);

		// Each toggle, on or off, calls BaseMapToast's makeText with the same fixed text and a
		// long duration; isChecked is not read.
		mSwitchTracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				BaseMapToast.INSTANCE.makeText(getContext(), "IMplement me!! and probably add a pause button", Toast
						.LENGTH_LONG);
			}
		});
	}


}
