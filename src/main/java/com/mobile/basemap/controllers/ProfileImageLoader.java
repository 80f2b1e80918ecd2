/*
 * Gets the current user's profile image URL and passes it to the subclass through
 * onProfilImageLoaded. If the data model's profile already has a URL, it is passed on at once.
 * Otherwise the user record is fetched through the API, then the photo record named by its photo
 * id. The URL from that response is written back onto the profile before the callback runs, so
 * later calls skip both requests. API errors are only logged, so the callback is not called on
 * those paths.
 */
package com.mobile.basemap.controllers;

import com.mobile.basemap.IDataController;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.api.responses.CreatePhotoResponse;
import com.mobile.basemap.datamodel.UserProfile;
import com.mobile.basemap.utils.LogUtil;

public abstract class ProfileImageLoader {
    private IDataController iDataController;

    public ProfileImageLoader(IDataController iDataController){
        this.iDataController = iDataController;
    }

    public void loadProfileImage(){
        if(iDataController.getDataModel().getProfile().getImageProfileUrl() != null){
            LogUtil.d("loadProfileImage " + iDataController.getDataModel().getProfile().getImageProfileUrl());
            onProfilImageLoaded(iDataController.getDataModel().getProfile().getImageProfileUrl());
        }else{
            // Long.parseLong throws NumberFormatException if the profile id is null or not a
            // decimal number, before any request starts.
            iDataController.getApi().getUser(Long.parseLong(iDataController.getDataModel().getProfile().getId()), new BasemapAPI.Listener() {
                @Override
                public void onApiError(BasemapError error) {
                    LogUtil.e(error.getMessage());
                }

                @Override
                public void onApiPostExecute(Object data) {
                    LogUtil.d("loadProfileImage attempting to load profile image");
                    UserProfile profile = (UserProfile) data;
                    // If the user has no photo id, the chain stops here and onProfilImageLoaded is
                    // never called.
                    if(profile.getPhotoId() != null){
                        iDataController.getApi().getPhoto(Long.parseLong(profile.getPhotoId()), new BasemapAPI.Listener() {
                            @Override
                            public void onApiError(BasemapError error) {
                                LogUtil.e("loadProfileImage failed to download profile image: " + error.getMessage());
                            }
                            @Override
                            public void onApiPostExecute(Object data) {
                                LogUtil.d("loadProfileImage successfully downloaded profile image data, now downloading image separately");
                                CreatePhotoResponse photoResponse = (CreatePhotoResponse) data;
                                // Storing the URL on the shared profile makes the fast branch
                                // above serve every later call.
                                iDataController.getDataModel().getProfile().setImageProfileUrl(photoResponse.getImageUrl());
                                onProfilImageLoaded(iDataController.getDataModel().getProfile().getImageProfileUrl());
                            }
                        });
                    }
                }
            });
        }
    }



    /**
     * Called at once when the URL is already on the profile, and otherwise from inside the API
     * success listener.
     */
    public abstract void onProfilImageLoaded(String url);
}
