/*
 * Runs one step of journal setup: it shows the stored profile name and picture and lets the user
 * pick a gallery image, take a photo, or move to the next step. Each photo route first checks
 * runtime permissions, and onRequestPermissionsResult resumes the matching route once they are
 * granted. A picked image comes in through addImageProfile, which nothing in this class calls. It
 * is previewed, uploaded with createPhoto, and then written into the shared profile with
 * updateUser, which starts only from the upload's onComplete. Moving on is left to the attached
 * listener, which is told whether a location is missing.
 */
package com.mobile.basemap.fragments.journalSetupFragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.responses.ProfileResponse
import com.mobile.basemap.baseclass.BaseFragment
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.ImageUtils
import com.mobile.basemap.utils.LogUtil

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 *
 * This fragment allows a user to opt to take a photo, upload a photo, or skip and then navigates the user
 * to the next fragment in the sequence of journal setup fragments
 */

class AddAProfilePictureFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set only when the host context implements the listener interface; while it is null, skip and
     * next taps do nothing.
     */
    private var mListener: AddAProfilePictureFragmentListener? = null
    /**
     * Filled by the injection in onCreate. onViewCreated reads basemapDataModel, so injection must
     * have happened before the view is built.
     */
    @Inject
    internal lateinit var basemapAPI: BasemapAPI
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    /**
     * Holds the last non-empty local path the user chose. It is copied into updatedImagePath only
     * when the upload emits a result.
     */
    private var selectedImagePath: String? = null
    private var updatedImagePath: String? = null
    /**
     * The created photo's remoteId as a string, later written to the profile's photoId.
     */
    private var updatedPhotoId: String? = null
    /**
     * These request codes tell onRequestPermissionsResult which action to resume after the
     * permission dialog closes.
     */
    private val REQUEST_CODE_ASK_STORAGE_PERMISSIONS_FOR_ADD_PHOTO_UPLOAD = 12413
    private val REQUEST_CODE_ASK_STORAGE_PERMISSIONS_FOR_ADD_PHOTO_TAKE = 12414

    /**
     * Injection runs only when the application object is a BaseMap.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // This value is raw pixels, not dp. For example, a 1776-pixel-tall screen gets the compact
        // layout and a 1920-pixel screen gets the regular one.
        val height = resources.displayMetrics.heightPixels
        var view: View

        view = if (height < 1800) {
            inflater.inflate(R.layout.fragment_add_a_profile_picture_nexus_5, container, false)
        } else {
            inflater.inflate(R.layout.fragment_add_a_profile_picture, container, false)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvSkipSetup).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnSkip).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnTakeAPhoto).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnUploadAPhoto).setOnClickListener(this)

        // When a picture already exists, the skip button is underlined and relabelled with the
        // next_underlined string, the same change onUpdateProfile makes after a successful save.
        if (basemapDataModel.profile.imageProfileUrl != null) {
            requireView().findViewById<Button>(R.id.btnSkip).setPaintFlags(requireView().findViewById<Button>(R.id.btnSkip).getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
            requireView().findViewById<Button>(R.id.btnSkip).text = getString(R.string.next_underlined)
        }

        //show full name
        if (basemapDataModel.profile.fullName != null) {
            requireView().findViewById<TextView>(R.id.tvFullName).text = basemapDataModel.profile.fullName
        }
        // Loads the stored picture URL and shows the default avatar as a placeholder while it
        // loads.
        activity?.let {
            Glide.with(it)
                .load(basemapDataModel.profile.imageProfileUrl)
                .apply(
                    RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.avatar_profile_default)
                )
                .into(requireView().findViewById<CircleImageView>(R.id.ivProfilePic))
        }

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AddAProfilePictureFragment.AddAProfilePictureFragmentListener) {
            mListener = context
        }
    }

    /**
     * Dropping the listener keeps callbacks from reaching an activity the fragment has left.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnUploadAPhoto -> {
                uploadPhoto()
            }

            R.id.btnTakeAPhoto -> {
                takePhoto()
            }

            // The result is false only when stateId is set and city is not the empty string. A
            // null city counts as present, because it is compared only with "". For example,
            // stateId 5 with city "" sends true.
            R.id.btnSkip, R.id.tvSkipSetup -> {
                if (basemapDataModel.profile.stateId != null && basemapDataModel.profile.city != ""){
                    mListener?.onAddAProfilePicNextScreenClick(false)
                }else{
                    mListener?.onAddAProfilePicNextScreenClick(true)
                }
            }
        }

    }

    /**
     * The gallery route needs only storage permission, while takePhoto needs both storage and
     * camera.
     */
    fun uploadPhoto() {
        context?.let { context ->
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The answer arrives in onRequestPermissionsResult with the upload request code.
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_CODE_ASK_STORAGE_PERMISSIONS_FOR_ADD_PHOTO_UPLOAD
                )
            } else {
                uploadPhotoAfterCheckPermit()
            }
        }

    }

    private fun takePhoto() {
        context?.let { context ->
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Both permissions are asked for in one dialog, with storage first in the array.
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                    REQUEST_CODE_ASK_STORAGE_PERMISSIONS_FOR_ADD_PHOTO_TAKE
                )
            } else {
                takePhotoAfterCheckPermit()

            }
        }

    }

    private fun uploadPhotoAfterCheckPermit() {
        activity?.let {
            // Request code 1114 marks the gallery pick, and it is skipped when the fragment has no
            // activity.
            ImageUtils.dispatchOpenGallery(it, 1114)
        }
    }

    private fun takePhotoAfterCheckPermit() {
        // Request code 1113 marks the camera capture.
        ImageUtils.dispatchTakePictureIntent(activity, 1113)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_ASK_STORAGE_PERMISSIONS_FOR_ADD_PHOTO_UPLOAD || requestCode == REQUEST_CODE_ASK_STORAGE_PERMISSIONS_FOR_ADD_PHOTO_TAKE) {
            // The route resumes only when every permission it asked for was granted: storage for
            // the upload, storage and camera for the take route.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                if (requestCode == REQUEST_CODE_ASK_STORAGE_PERMISSIONS_FOR_ADD_PHOTO_TAKE) {
                    takePhotoAfterCheckPermit()
                } else {
                    uploadPhotoAfterCheckPermit()
                }
            } else {
                // Permission Denied
                val message = "Storage permission is not granted."
                // The same storage message is shown whether the upload or the take route was
                // denied.
                BaseMapToast.makeText(
                    context,
                    message,
                    Toast.LENGTH_LONG
                )
            }
            // Returning here keeps the framework callback for request codes this fragment did not
            // send.
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Turns the content Uri into a file path with ImageUtils. Nothing happens when the fragment
     * has no activity.
     */
    fun addImageProfile(imageUri: Uri?) {
        activity?.let {
            val filePath = ImageUtils.getGalleryChosenImagePath(it, imageUri)
            handleConfirmProfileImageActivityResult(filePath)
        }
    }

    private fun handleConfirmProfileImageActivityResult(filePath: String?) {
        // A null or empty path is ignored: nothing is previewed, uploaded or saved.
        if (filePath != null && filePath != "") {
            selectedImagePath = filePath
            Glide.with(this)
                .load(filePath)
                .apply(
                    RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .into(requireView().findViewById<CircleImageView>(R.id.ivProfilePic))
            // The preview is shown before the upload starts, so the picture changes on screen
            // right away.
            updateProfilePhoto(filePath)
        }
    }

    fun updateProfilePhoto(filePath: String) {
        // This progress indicator is hidden in either onError or onComplete.
        showBusyProgress("Uploading photo")

        val imageModel = ImageModel(filePath)
        imageModel.typeId = PhotoTypeEnum.ProfilePicture

        // The request runs on the IO scheduler, and callbacks come back on the main thread because
        // they touch views and progress dialogs.
        basemapAPI.createPhoto(imageModel, null).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ImageModel> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(image: ImageModel) {
                    // remoteId is converted with toString, so a null id would be stored as the
                    // text "null".
                    this@AddAProfilePictureFragment.updatedPhotoId = image.remoteId.toString()
                    this@AddAProfilePictureFragment.updatedImagePath = this@AddAProfilePictureFragment.selectedImagePath
                }

                override fun onError(e: Throwable) {
                    hideBusyProgress()
                    LogUtil.e(e.message)
                    BaseMapToast.makeText(activity?.applicationContext, R.string.could_not_update_account, Toast.LENGTH_SHORT)
                }

                // The profile update is chained here only after the upload completes; an error
                // ends the flow with a log line and a toast.
                override fun onComplete() {
                    hideBusyProgress()
                    LogUtil.d("image uploaded")
                    onUpdateProfile()

                }
            })
    }

    /**
     * userProfile is the very object held by basemapDataModel, so the new photoId and local image
     * path are set on it before the server answers, and they stay set even if updateUser fails.
     */
    fun onUpdateProfile() {
        showBusyProgress("Updating profile...")
        val userProfile: UserProfile = basemapDataModel.profile

        if (this.updatedPhotoId != null) {
            userProfile.photoId = this.updatedPhotoId!!
        }
        if (this.updatedImagePath != null) {
            // imageProfileUrl now holds a local file path, which Glide in onViewCreated can load
            // just like a URL.
            userProfile.imageProfileUrl = this.updatedImagePath!!
        }

        basemapAPI.updateUser(userProfile).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ProfileResponse> {
                override fun onComplete() {

                    // This assigns back the same object that was already modified above.
                    basemapDataModel?.profile = userProfile
                    hideBusyProgress()
                    // The view is gone when the user left the screen while the request ran.
                    if (view?.findViewById<Button>(R.id.btnSkip) != null) {
                        requireView().findViewById<Button>(R.id.btnSkip).setPaintFlags(requireView().findViewById<Button>(R.id.btnSkip).getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
                        requireView().findViewById<Button>(R.id.btnSkip).text = getString(R.string.next_underlined)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(profileResponse: ProfileResponse) {

                }

                // On failure, only a toast and a log entry follow, and the skip label is left
                // unchanged.
                override fun onError(e: Throwable) {
                    LogUtil.e(e.message)
                    hideBusyProgress()
                    BaseMapToast.makeText(activity?.applicationContext, R.string.could_not_update_account, Toast.LENGTH_SHORT)


                }

            })
    }

    /**
     * The host implements this interface to advance setup. An argument of true means the profile
     * lacks a usable state and city.
     */
    interface AddAProfilePictureFragmentListener {
        fun onAddAProfilePicNextScreenClick(doesNotHaveLocation: Boolean)
    }

    companion object {
        const val TAG = "AddAProfilePictureFragment"

        /**
         * Takes no arguments, because every value the fragment shows comes from the injected data
         * model.
         */
        fun newInstance() = AddAProfilePictureFragment()
    }

}
