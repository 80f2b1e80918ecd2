package com.mobile.basemap.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobile.basemap.R;
import com.mobile.basemap.utils.BaseMapToast;

/**
 * Place search bar of the weather centre: a text field whose changes and done action go to the
 * listener, and a close X that asks the listener to clear the searched location. The X shows
 * only while a searched place is active.
 */
public class WeatherSearchView extends RelativeLayout {

    public interface OnWeatherSearchListener {
        boolean isOffline();

        void performDone();

        void onTextChanged(String text);

        void clearSearchedLocation();
    }

    private EditText mEtSearch;
    private ImageView mIvClose;
    private OnWeatherSearchListener mListener;

    public WeatherSearchView(Context context) {
        super(context);
        init();
    }

    public WeatherSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeatherSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIvClose = new ImageView(getContext());
        mIvClose.setId(View.generateViewId());
        mIvClose.setImageResource(R.drawable.ic_close_white_24dp);
        mIvClose.setVisibility(View.GONE);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_END);
        closeParams.addRule(CENTER_VERTICAL);
        addView(mIvClose, closeParams);

        mEtSearch = new EditText(getContext());
        mEtSearch.setId(View.generateViewId());
        mEtSearch.setSingleLine(true);
        mEtSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        mEtSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEtSearch.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(START_OF, mIvClose.getId());
        textParams.addRule(CENTER_VERTICAL);
        addView(mEtSearch, textParams);

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) mListener.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (mListener != null) mListener.performDone();
                return true;
            }
            return false;
        });
        // Searching needs the network: offline, the field gives its focus back with a toast.
        mEtSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && mListener != null && mListener.isOffline()) {
                BaseMapToast.INSTANCE.makeText(getContext(), getContext().getString(R.string.search_offline_not_available), Toast.LENGTH_SHORT);
                mEtSearch.clearFocus();
            }
        });
        mIvClose.setOnClickListener(v -> {
            if (mListener != null) mListener.clearSearchedLocation();
        });
    }

    public void setOnWeatherSearchListner(OnWeatherSearchListener listener) {
        mListener = listener;
    }

    public void setHintText(String hint) {
        mEtSearch.setHint(hint);
    }

    /**
     * Puts the text in the field, as typing would, with the cursor at its end.
     */
    public void setSearchedText(String text) {
        mEtSearch.setText(text);
        mEtSearch.setSelection(mEtSearch.getText().length());
    }

    public void showCloseX() {
        mIvClose.setVisibility(View.VISIBLE);
    }

    public void hideCloseX() {
        mIvClose.setVisibility(View.GONE);
    }

    @Override
    public void clearFocus() {
        mEtSearch.clearFocus();
        super.clearFocus();
    }
}
