/*
 * A compound control pairing a SwitchCompat with on and off text labels whose colours follow the
 * switch state. init inflates the layout, wires an inner checked-change listener, and reads texts
 * and colour resource ids from XML attributes. A user toggle goes through that listener to
 * updateUi and then to the host callback. setChecked updates the state and colours without calling
 * either listener. enable and updateUi share isChecked, so a disabled switch repaints correctly
 * when re-enabled.
 */
package com.mobile.basemap.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.mobile.basemap.R;

public class LocationSwitch extends RelativeLayout {

	/**
	 * The control's own enabled flag. isEnabled returns it instead of View's state, and updateUi
	 * checks it.
	 */
	private boolean enabled = true;
	private SwitchCompat mSwitch;
	private TextView tvOn, tvOff;
	private OnLocationSwitchChecked onLocationSwitchChecked;
	private boolean hasCustomColor = false;
	private boolean isChecked;
	/**
	 * These hold colour resource ids, not colour values. init may replace them from XML, and
	 * ContextCompat.getColor resolves them when painting.
	 */
	private int defaultDisabled = R.color.gray3, defaultEnabled = R.color.location_switch_on_selected, customDisabled
			= R.color.grayish_decoration;
	private LocationSwitchCheckedChangedListener mCheckedChangedListner;

	public LocationSwitch(Context context) {
		super(context);
		init(null, 0);
	}

	public LocationSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public LocationSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	public void setListener(OnLocationSwitchChecked onLocationSwitchChecked) {
		this.onLocationSwitchChecked = onLocationSwitchChecked;
	}

	public void enable(boolean enable) {
		this.enabled = enable;
		this.tvOn.setEnabled(enable);
		this.tvOff.setEnabled(enable);
		this.mSwitch.setEnabled(enable);

		if (!enable) {
			// Both labels take one disabled colour: R.color.default_disabled when a custom
			// disabled colour came from XML, otherwise defaultDisabled.
			tvOn.setTextColor(ContextCompat.getColor(getContext(),
					hasCustomColor ? R.color.default_disabled : defaultDisabled));
			tvOff.setTextColor(ContextCompat.getColor(getContext(),
					hasCustomColor ? R.color.default_disabled : defaultDisabled));
		}
		else {
			updateUi(isChecked);
		}
	}

	private void updateUi(boolean isChecked) {
		this.isChecked = isChecked;

		// The checked state is still saved while disabled so enable(true) can repaint it. An on
		// colour from XML is used as the checked colour of the on label.
		if (!enabled) {
			return;
		}

		if (isChecked) {
			tvOn.setTextColor(ContextCompat.getColor(getContext(), defaultEnabled));
			tvOff.setTextColor(ContextCompat.getColor(getContext(), defaultDisabled));
		}
		else {
			tvOn.setTextColor(ContextCompat.getColor(getContext(), defaultDisabled));
			// Only the off label uses the custom disabled colour, and only while the switch is
			// unchecked.
			tvOff.setTextColor(ContextCompat.getColor(getContext(),
					hasCustomColor ? customDisabled : defaultDisabled));
		}
	}

	public void setChecked(boolean checked) {
		// Temporarily remove the listener before the change so that onCheckedChanged is not triggered
		mSwitch.setOnCheckedChangeListener(null);
		mSwitch.setChecked(checked);
		mSwitch.setOnCheckedChangeListener(mCheckedChangedListner);

		// updateUi is called directly because the listener was detached, so the host's
		// OnLocationSwitchChecked is not notified.
		updateUi(checked);
	}

	private void init(AttributeSet attrs, int defStyle) {

		View v = inflate(getContext(), R.layout.location_switch, this);
		mSwitch = v.findViewById(R.id.switchLocation);
		tvOn = v.findViewById(R.id.tvOn);
		tvOff = v.findViewById(R.id.tvOff);
		mCheckedChangedListner = new LocationSwitchCheckedChangedListener();
		mSwitch.setOnCheckedChangeListener(mCheckedChangedListner);

		// The one-argument constructor passes a null AttributeSet, which obtainStyledAttributes
		// accepts. Texts that are absent come back null and leave the labels without text.
		final TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs, R.styleable.LocationSwitch, defStyle, 0);
		try {
			tvOn.setText(a.getString(R.styleable.LocationSwitch_lsTextOn));
			tvOff.setText(a.getString(R.styleable.LocationSwitch_lsTextOff));

			if (a.hasValue(R.styleable.LocationSwitch_lsColorOn)) {
				// An on colour from XML replaces the default on colour used in updateUi.
				defaultEnabled = a.getResourceId(R.styleable.LocationSwitch_lsColorOn, 0);
			}
			if (a.hasValue(R.styleable.LocationSwitch_lsColorDefaultDisabled)) {
				defaultDisabled = a.getResourceId(R.styleable.LocationSwitch_lsColorDefaultDisabled, 0);
			}
			if (a.hasValue(R.styleable.LocationSwitch_lsColorCustomDisabled)) {
				customDisabled = a.getResourceId(R.styleable.LocationSwitch_lsColorCustomDisabled, 0);
				hasCustomColor = true;
			}
			// Only the presence of this attribute is read; both labels then get the normal
			// sans-serif typeface.
			if (a.hasValue(R.styleable.LocationSwitch_lsTypeface)) {
				tvOn.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
				tvOff.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
			}
		} finally {
			// A TypedArray has to be recycled after use, hence the finally block.
			a.recycle();
		}
	}

	public SwitchCompat getSwitch() {
		return mSwitch;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Takes a colour resource id. The colour lasts until the next updateUi or enable call repaints
	 * the label.
	 */
	public void setOnLabelColor(int color) {
		tvOn.setTextColor(ContextCompat.getColor(getContext(), color));
	}

	public void setOffLabelColor(int color) {
		tvOff.setTextColor(ContextCompat.getColor(getContext(), color));
	}

	public interface OnLocationSwitchChecked {
		void onCheckedChanged(boolean isChecked);
	}

	public class LocationSwitchCheckedChangedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			updateUi(isChecked);
			// Until the host calls setListener, a toggle only repaints the labels.
			if (onLocationSwitchChecked != null) {
				onLocationSwitchChecked.onCheckedChanged(isChecked);
			}
		}
	}
}
