package com.mobile.basemap;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.mobile.basemap.databinding.FragmentAccountCreationBindingImpl;
import com.mobile.basemap.databinding.FragmentAccountCreationModeBindingImpl;
import com.mobile.basemap.databinding.FragmentForgotPasswordBindingImpl;
import com.mobile.basemap.databinding.FragmentForgotPasswordFreeTrialBindingImpl;
import com.mobile.basemap.databinding.FragmentInitLoginBindingImpl;
import com.mobile.basemap.databinding.FragmentLoginByEmailBindingImpl;
import com.mobile.basemap.databinding.FragmentLoginByEmailModeBindingImpl;
import com.mobile.basemap.databinding.FragmentSaveAndShareBindingImpl;
import com.mobile.basemap.databinding.LocationViewingTrackBindingImpl;
import com.mobile.basemap.databinding.TrackingFragmentBindingImpl;
import com.mobile.basemap.databinding.TrackingFragmentCondencedBindingImpl;
import java.lang.IllegalArgumentException;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's data-binding mapper, in the form the data-binding compiler writes it: layout id to
 * binding class, checked against the root view's "layout/<name>_0" tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTACCOUNTCREATION = 1;

  private static final int LAYOUT_FRAGMENTACCOUNTCREATIONMODE = 2;

  private static final int LAYOUT_FRAGMENTFORGOTPASSWORD = 3;

  private static final int LAYOUT_FRAGMENTFORGOTPASSWORDFREETRIAL = 4;

  private static final int LAYOUT_FRAGMENTINITLOGIN = 5;

  private static final int LAYOUT_FRAGMENTLOGINBYEMAIL = 6;

  private static final int LAYOUT_FRAGMENTLOGINBYEMAILMODE = 7;

  private static final int LAYOUT_FRAGMENTSAVEANDSHARE = 8;

  private static final int LAYOUT_LOCATIONVIEWINGTRACK = 9;

  private static final int LAYOUT_TRACKINGFRAGMENT = 10;

  private static final int LAYOUT_TRACKINGFRAGMENTCONDENCED = 11;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.mobile.basemap.R.layout.fragment_account_creation, LAYOUT_FRAGMENTACCOUNTCREATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.mobile.basemap.R.layout.fragment_account_creation_mode, LAYOUT_FRAGMENTACCOUNTCREATIONMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.mobile.basemap.R.layout.fragment_forgot_password, LAYOUT_FRAGMENTFORGOTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.mobile.basemap.R.layout.fragment_forgot_password_free_trial, LAYOUT_FRAGMENTFORGOTPASSWORDFREETRIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.mobile.basemap.R.layout.fragment_init_login, LAYOUT_FRAGMENTINITLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.mobile.basemap.R.layout.fragment_login_by_email, LAYOUT_FRAGMENTLOGINBYEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.mobile.basemap.R.layout.fragment_login_by_email_mode, LAYOUT_FRAGMENTLOGINBYEMAILMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.mobile.basemap.R.layout.fragment_save_and_share, LAYOUT_FRAGMENTSAVEANDSHARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.mobile.basemap.R.layout.location_viewing_track, LAYOUT_LOCATIONVIEWINGTRACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.mobile.basemap.R.layout.tracking_fragment, LAYOUT_TRACKINGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.mobile.basemap.R.layout.tracking_fragment_condenced, LAYOUT_TRACKINGFRAGMENTCONDENCED);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTACCOUNTCREATION: {
          if ("layout/fragment_account_creation_0".equals(tag)) {
            return new FragmentAccountCreationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_creation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACCOUNTCREATIONMODE: {
          if ("layout/fragment_account_creation_mode_0".equals(tag)) {
            return new FragmentAccountCreationModeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_creation_mode is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFORGOTPASSWORD: {
          if ("layout/fragment_forgot_password_0".equals(tag)) {
            return new FragmentForgotPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_forgot_password is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFORGOTPASSWORDFREETRIAL: {
          if ("layout/fragment_forgot_password_free_trial_0".equals(tag)) {
            return new FragmentForgotPasswordFreeTrialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_forgot_password_free_trial is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINITLOGIN: {
          if ("layout/fragment_init_login_0".equals(tag)) {
            return new FragmentInitLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_init_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGINBYEMAIL: {
          if ("layout/fragment_login_by_email_0".equals(tag)) {
            return new FragmentLoginByEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_by_email is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGINBYEMAILMODE: {
          if ("layout/fragment_login_by_email_mode_0".equals(tag)) {
            return new FragmentLoginByEmailModeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_by_email_mode is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSAVEANDSHARE: {
          if ("layout/fragment_save_and_share_0".equals(tag)) {
            return new FragmentSaveAndShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_save_and_share is invalid. Received: " + tag);
        }
        case  LAYOUT_LOCATIONVIEWINGTRACK: {
          if ("layout/location_viewing_track_0".equals(tag)) {
            return new LocationViewingTrackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for location_viewing_track is invalid. Received: " + tag);
        }
        case  LAYOUT_TRACKINGFRAGMENT: {
          if ("layout/tracking_fragment_0".equals(tag)) {
            return new TrackingFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tracking_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TRACKINGFRAGMENTCONDENCED: {
          if ("layout/tracking_fragment_condenced_0".equals(tag)) {
            return new TrackingFragmentCondencedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tracking_fragment_condenced is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(25);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "averageSpeed");
      sKeys.put(2, "dataModel");
      sKeys.put(3, "direction");
      sKeys.put(4, "distanceUnit");
      sKeys.put(5, "elevation");
      sKeys.put(6, "elevationUnit");
      sKeys.put(7, "email");
      sKeys.put(8, "emailAddress");
      sKeys.put(9, "firstName");
      sKeys.put(10, "forgotEmail");
      sKeys.put(11, "forgotEmailValidation");
      sKeys.put(12, "highestElevation");
      sKeys.put(13, "lastName");
      sKeys.put(14, "location");
      sKeys.put(15, "lowestElevation");
      sKeys.put(16, "password");
      sKeys.put(17, "passwordConfirmed");
      sKeys.put(18, "rise");
      sKeys.put(19, "speed");
      sKeys.put(20, "speedUnit");
      sKeys.put(21, "time");
      sKeys.put(22, "topSpeed");
      sKeys.put(23, "totalDistance");
      sKeys.put(24, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/fragment_account_creation_0", com.mobile.basemap.R.layout.fragment_account_creation);
      sKeys.put("layout/fragment_account_creation_mode_0", com.mobile.basemap.R.layout.fragment_account_creation_mode);
      sKeys.put("layout/fragment_forgot_password_0", com.mobile.basemap.R.layout.fragment_forgot_password);
      sKeys.put("layout/fragment_forgot_password_free_trial_0", com.mobile.basemap.R.layout.fragment_forgot_password_free_trial);
      sKeys.put("layout/fragment_init_login_0", com.mobile.basemap.R.layout.fragment_init_login);
      sKeys.put("layout/fragment_login_by_email_0", com.mobile.basemap.R.layout.fragment_login_by_email);
      sKeys.put("layout/fragment_login_by_email_mode_0", com.mobile.basemap.R.layout.fragment_login_by_email_mode);
      sKeys.put("layout/fragment_save_and_share_0", com.mobile.basemap.R.layout.fragment_save_and_share);
      sKeys.put("layout/location_viewing_track_0", com.mobile.basemap.R.layout.location_viewing_track);
      sKeys.put("layout/tracking_fragment_0", com.mobile.basemap.R.layout.tracking_fragment);
      sKeys.put("layout/tracking_fragment_condenced_0", com.mobile.basemap.R.layout.tracking_fragment_condenced);
    }
  }
}
