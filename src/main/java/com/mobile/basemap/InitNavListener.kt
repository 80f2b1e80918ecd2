package com.mobile.basemap

import android.widget.ImageView
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.responses.CreatePhotoResponse
import com.mobile.basemap.datamodel.UserProfile

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Listener class for any actions we need to take during InitNav creation
 * @property activity[MainActivity] main activity of our application
 */
class InitNavListener(val activity: MainActivity, private val cachedUserProfile: UserProfile) : BasemapAPI.Listener {

    /**
     * Success handler for our api call, sets user information and inits views in a successful state
     * @param result[Any] expects a [UserProfile] model
     */
    override fun onApiPostExecute(result: Any) {
        // The header click handler is attached before the cast below, so it is in place even if
        // that cast throws.
        activity.findViewById<CircleImageView>(R.id.headerImage)?.apply {
            setSafeOnClickListener {
                activity.findViewById<DrawerLayout>(R.id.navDrawer).closeDrawers()
                activity.launchProfileFullScreen()
            }
        }
        // Throws ClassCastException if the result is not a UserProfile.
        val profile = result as UserProfile

        // Keep the photo ID of the returned profile to fetch the photo URL afterwards
        val photoId = profile.photoId

        // Set the password on the profile so we can save the password
        profile.password = cachedUserProfile.password

        // Set the user data model to the state returned by the server
        activity.mDataModel.refreshProfile(profile)

        // Name and email come from the cached profile, not the server response; a null leaves the
        // existing text unchanged.
        cachedUserProfile.fullName?.apply {
            activity.findViewById<TextView>(R.id.tvFullName)?.text = this
        }
        cachedUserProfile.email?.apply {
            activity.findViewById<TextView>(R.id.tvEmail)?.text = this
        }

        // Set the Pro badge accordingly. If the user has pro power tools we will show the icon, if not we will hide it
        if (activity.mDataModel.hasPro()) {
            activity.findViewById<ImageView>(R.id.ivBadge)?.apply {
                show()
            }
        } else {
            // invisible, not gone, keeps the badge's layout space so the header does not shift.
            activity.findViewById<ImageView>(R.id.ivBadge)?.apply {
                invisible()
            }
        }

        // If the photoId was previously set try to retrieve the photo for this user
        if (photoId != null) {
            // Photo failures are ignored, leaving the header image as it was.
            activity.basemapAPI.getPhoto(photoId.toLong(), object : BasemapAPI.Listener {
                override fun onApiError(error: BasemapError) {
                }

                /**
                 * Handles a successful photo fetch by this user ID and sets the result on the
                 * view accordingly
                 * @param result[Any] expects a [CreatePhotoResponse]
                 */
                override fun onApiPostExecute(result: Any) {
                    val photoResponse = result as CreatePhotoResponse
                    profile.imageProfileUrl = photoResponse.imageUrl
                    // Store the profile again so the data model holds the fetched image URL.
                    activity.mDataModel.profile = profile
                    // Badge state is recomputed after the profile is replaced.
                    if (activity.mDataModel.hasPro()) {
                        activity.findViewById<ImageView>(R.id.ivBadge)?.apply {
                            show()
                        }
                    } else {
                        activity.findViewById<ImageView>(R.id.ivBadge)?.apply {
                            invisible()
                        }
                    }
                    activity.findViewById<CircleImageView>(R.id.headerImage)?.apply {
                        // Application context keeps the load independent of the activity
                        // lifecycle; ALL caches both source and transformed images on disk.
                        Glide.with(activity.applicationContext)
                                .load(photoResponse.imageUrl)
                                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(this)
                    }
                }
            })
        }
    }

    /**
     * Failure handler for our api call, ignored
     */
    override fun onApiError(error: BasemapError) {
    }

}
