/*
 * Shows one photo full screen under a toolbar whose back arrow leaves the screen. Callers start it
 * with one of two startNew overloads: an ImageModel parcel, or a picture URL plus a title string.
 * onCreate injects the data model through the application's network component and reads both kinds
 * of extras. It prefers the URL form and has Glide load the picture into a zoomable PhotoView,
 * with the toolbar titled to match.
 */
package com.mobile.basemap;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.mobile.basemap.baseclass.BaseActivity;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.ImageModel;
import com.mobile.basemap.fragments.FullScreenPhotoFragment;

import java.util.ArrayList;

import javax.inject.Inject;

public class LargePhotoActivity extends BaseActivity {

    /**
     * Hooks for a host that sets up or tears down photo details and reacts to taps on a photo's
     * map icon or details.
     */
    public interface IListener {
        void setupPhotoDetailsFragment();
        void tearDownPhotoDetailsFragment();
        void onMapIconClick(ImageModel model);
        void onPhotoDetailsClick(ImageModel model);
    }

    /**
     * Extra keys read back in onCreate; each startNew overload fills only its own keys, so the
     * others read as null there.
     */
    public static final String ARG_IMAGE_MODEL = "param1";
    public static final String ARG_IMAGE_MODEL2 = "param2";

    public static final String ARG_TRACK_NAME = "param5";

    public static final String VIEW_NAME_PHOTO_DETAILS = "photo_details";
    public static final int REQUEST_CODE = 300;
    public static final int RESULT_CODE_VIEW_DETAILS = 301;
    private ImageModel mImageModel;
    private String mImageUrlForTracks;
    private PhotoView mIvLarge;
    private String  mTrackName;

    public static final String TAG = LargePhotoActivity.class.getSimpleName();

    private LargePhotoPagerAdapter mPagerAdapter;
    private ArrayList<ImageModel> mPhotos;

    private ViewPager mPhotoDetailsPager;

    private View lytMain;

    @Inject
    BasemapDataModel basemapDataModel;

    public static void startNew(Context context, ImageModel imageModel) {
        Intent intent = new Intent(context, LargePhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_IMAGE_MODEL, imageModel);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The second string is stored under ARG_TRACK_NAME and shown as the toolbar title, whatever
     * its parameter name suggests.
     */
    public static void startNew(Context context, String url, String imageUrl) {
        Intent intent = new Intent(context, LargePhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ARG_IMAGE_MODEL2, url);
        bundle.putString(ARG_TRACK_NAME, imageUrl);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_button_details);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.Black));
        mIvLarge = findViewById(R.id.iv_large);
        lytMain = findViewById(R.id.lyt_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Runs after setDisplayHomeAsUpEnabled, which gives the toolbar the navigation icon tinted
        // here.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.off_white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));

        BaseMap mApp = (BaseMap) getApplicationContext();
        // Fills basemapDataModel; the application context must be a BaseMap, or the cast fails.
        mApp.getNetComponent().inject(this);

        // Assumes the launching Intent carries extras, as both startNew overloads ensure.
        mImageModel = getIntent().getExtras().getParcelable(ARG_IMAGE_MODEL);
        mImageUrlForTracks = getIntent().getExtras().getString(ARG_IMAGE_MODEL2);

        mTrackName = getIntent().getExtras().getString(ARG_TRACK_NAME);

        // Tags the image view so a caller using the same name can animate a shared-element
        // transition into it.
        ViewCompat.setTransitionName(mIvLarge, VIEW_NAME_PHOTO_DETAILS);


        // A URL wins over an ImageModel. With neither, or with a model that has no image path, the
        // view stays empty and the title unchanged.
        if (mImageUrlForTracks != null) {
            // Loading with the application context ties the request to the app's lifecycle, not
            // this activity's; ALL keeps both source and resized images on disk.
            Glide.with(getApplicationContext()).load(mImageUrlForTracks).
                    apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).
                    transition(DrawableTransitionOptions.withCrossFade())
                    .into(mIvLarge);
            getSupportActionBar().setTitle(mTrackName);
        } else

        if (mImageModel != null && mImageModel.getImagePath() != null) {
            Glide.with(getApplicationContext()).load(mImageModel.getImagePath()).
                    apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).
                    transition(DrawableTransitionOptions.withCrossFade())
                    .into(mIvLarge);
            getSupportActionBar().setTitle(mImageModel.getName());
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Treats the toolbar arrow like the back key.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * getItem and getCount both read mPhotos, so it must be set before this adapter is attached to
     * a pager.
     */
    private class LargePhotoPagerAdapter extends FragmentStatePagerAdapter {

        public LargePhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FullScreenPhotoFragment.Companion.newInstance(mPhotos.get(position));
        }

        @Override
        public int getCount() {
            return mPhotos.size();
        }
    }

    /**
     * Empty: this screen does nothing of its own on logout.
     */
    @Override
    public void logOut() {

    }
}
