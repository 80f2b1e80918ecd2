/*
 * Builds share messages and links for map markers, photo markers and activity logs, and sends them
 * to SMS, email, Facebook, Instagram or the system share sheet. The public shareMarker and
 * shareImage show a dialog whose buttons call private overloads with an email flag. Those
 * overloads format a string resource around a link from createMarkerLink or createPhotoLink and
 * start an intent only when some activity can handle it. The log text builders return a string
 * that callers pass to shareLog together with an image URI. No state is kept between calls, so
 * every method depends only on its arguments.
 */
package com.mobile.basemap

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.TimeUtil
import com.mobile.basemap.utils.UrlUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

public class SocialSharingManager {

    companion object {

        @JvmStatic
        public fun shareMarker(markerWrapper: MarkerWrapper, context: Context): Unit {
            // The dialog only picks the channel: the positive button goes to the SMS path and the
            // neutral button to the email path, and each dismisses the dialog after starting the
            // share.
            val alertDialog = AlertDialog.Builder(context).create()
            alertDialog.setTitle("Markers")
            alertDialog.setMessage("Select an option to share the marker")
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Message",
                DialogInterface.OnClickListener { dialog, which ->
                    shareMarker(markerWrapper, context, false)
                    dialog.dismiss()
                })
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Email",
                DialogInterface.OnClickListener { dialog, which ->
                    shareMarker(markerWrapper, context, true)
                    dialog.dismiss()
                })
            alertDialog.show()

        }

        @JvmStatic
        public fun shareImage(imageModel: ImageModel, context: Context): Unit {
            // Only a non-null URL that has neither scheme anywhere in it is rejected; a null URL
            // goes on to the dialog. The check is a substring test, so a scheme appearing
            // mid-string also passes.
            val imageUrl = imageModel.imageUrl
            if (imageUrl != null) {
                if (!imageUrl.contains("https://") && !imageUrl.contains("http://")) {
                    BaseMapToast.makeText(context,
                        "Cannot share photo now, please try it again later", Toast.LENGTH_SHORT)
                    return
                }
            }
            val alertDialog = AlertDialog.Builder(context).create()
            alertDialog.setTitle("Photo markers")
            alertDialog.setMessage("Select an option to share the photo marker")
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Message",
                DialogInterface.OnClickListener { dialog, which ->
                    shareImage(imageModel, context, false)
                    dialog.dismiss()
                })
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Email",
                DialogInterface.OnClickListener { dialog, which ->
                    shareImage(imageModel, context, true)
                    dialog.dismiss()
                })
            alertDialog.show()


        }

        /**
         * Delegates to the Uri overload, so the caller must pass a URI the receiving app can open,
         * such as one from the FileProvider used below.
         */
        @JvmStatic
        public fun shareLog(imageUri: Uri, text: String, context: Context) {

            shareImage(imageUri, text, context)
        }

        private fun shareMarker(
            markerWrapper: MarkerWrapper,
            context: Context, isEmail: Boolean
        ): Unit {
            val message = context.getString(R.string.marker_share_message)
            // The resource's single format specifier receives the whole link, so the final message
            // is the resource text with the link inserted.
            val messageText = String.format(message, createMarkerLink(markerWrapper))
            if (isEmail) {
                // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps, and the
                // resolveActivity check avoids ActivityNotFoundException; when no app matches,
                // nothing happens and no message is shown.
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:")
                intent.putExtra(Intent.EXTRA_TEXT, messageText)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(Intent.createChooser(intent, "Share via email..."))
                }
            } else {
                // The sms: URI opens a messaging app, and the sms_body extra pre-fills its text.
                val messageIntent = Intent(Intent.ACTION_VIEW)
                messageIntent.data = Uri.parse("sms:")
                messageIntent.putExtra("sms_body", messageText)
                if (messageIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(messageIntent)
                }
            }
        }

        /**
         * Same flow as the marker overload, but with the photo message resource and a link from
         * createPhotoLink.
         */
        private fun shareImage(imageModel: ImageModel, context: Context, isEmail: Boolean): Unit {

            val message = context.getString(R.string.photo_share_message2)
            val messageText = String.format(message, createPhotoLink(imageModel))
            if (isEmail) {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:")
                intent.putExtra(Intent.EXTRA_TEXT, messageText)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(Intent.createChooser(intent, "Share via email..."))
                }
            } else {
                val messageIntent = Intent(Intent.ACTION_VIEW)
                messageIntent.data = Uri.parse("sms:")
                messageIntent.putExtra("sms_body", messageText)
                if (messageIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(messageIntent)
                }
            }


        }

        /**
         * Result is the name plus a newline, then the notes plus " \n" if present, then the
         * journal link with the log's user id and the display date as UTC ticks. Example: name
         * "Lake", notes "Calm" gives "Lake\nCalm \n" followed by the link; an empty name adds no
         * newline.
         */
        @JvmStatic
        public fun createImageLogText(imageModel: ImageModel, activityLog: ActivityLog,  currentUserId: String?): String {
            var text = imageModel.name ?: ""
            if (text?.isNotEmpty() == true) {
                text += "\n"
            }
            if (imageModel.notes?.isNotEmpty() == true) {
                text += imageModel.notes + " \n"
            }
            val shareLink = "https://app.mapjournal.example/journal?u=${activityLog.userId}&d=" + TimeUtil.getUTCTicks(activityLog.displayDate)
            text += shareLink
            // Coordinates are appended as extra query parameters only when the current user owns
            // the log and its visibilityId equals 3; a null currentUserId always leaves them off.
            if(currentUserId != null && activityLog.userId == currentUserId && activityLog.visibilityId == 3) {
                text += "&latitude=" + imageModel.latitude.toString() + "&longitude=" +
                        imageModel.longitude.toString()
            }
            return text
        }

        @JvmStatic
        public fun createMarkerLogText(markerModel: MarkerModel, activityLog: ActivityLog, currentUserId: String?): String {
            var text = markerModel.name ?: ""
            // The name can be null here, so the null-safe emptiness check decides whether the
            // newline is added.
            if (!text.isNullOrEmpty()) {
                text += "\n"
            }
            if (markerModel.notes?.isNotEmpty() == true) {
                text += markerModel.notes + " \n"
            }
            val shareLink = "https://app.mapjournal.example/journal?u=${activityLog.userId}&d=" + TimeUtil.getUTCTicks(activityLog.displayDate)
            text += shareLink
            if(currentUserId != null && activityLog.userId == currentUserId && activityLog.visibilityId == 3) {
                text += "&latitude=" + markerModel.latitude.toString() + "&longitude=" +
                        markerModel.longitude.toString()
            }
            return text
        }

        @JvmStatic
        public fun createTrackLogText(track: Track, activityLog: ActivityLog): String {
            var text = track.name ?: ""
            if (!text.isNullOrEmpty()) {
                text += "\n"
            }
            if (track.notes?.isNotEmpty() == true) {
                text += track.notes + " \n"
            }
            // The date parameter uses the same TimeUtil tick value as the other builders, but
            // tracks never get coordinates appended.
            val shareLink = "https://app.mapjournal.example/journal?u=${activityLog.userId}&d=" + TimeUtil.getUTCTicks(activityLog.displayDate)
            text += shareLink
            return text
        }

        @JvmStatic
        public fun shareOnFacebook(bitmap: Bitmap, context: Context, fragment: Fragment){
            // The dialog is bound to the fragment so it is shown from that fragment's host.
            val shareDialog = ShareDialog(fragment)
            shareDialog.registerCallback(
                CallbackManager.Factory.create(), object: FacebookCallback<Sharer.Result>{
                override fun onCancel() {
                    LogUtil.d("User cancelled post to facebook")
                }

                override fun onError(error: FacebookException) {
                    LogUtil.d("Error attempting to post to Facebook")
                }

                override fun onSuccess(result: Sharer.Result) {

                }

                })
                // canShow decides whether the photo share dialog can be shown; when it cannot, the
                // user gets a toast instead.
                if (ShareDialog.canShow(SharePhotoContent::class.java)) {
                    val photo = SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build()
                    val content = SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build()
                    shareDialog.show(content)
                } else
                    BaseMapToast.makeText(context, R.string.share_facebook_is_not_installed, Toast.LENGTH_LONG)
        }

        @JvmStatic
        public fun shareToInstagram(context: Context, imageUri: Uri){
            // The launch intent serves only as an installed-app test; it is never started itself.
            val intent = context.packageManager.getLaunchIntentForPackage("com.instagram.android")
            if (intent != null) {
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    // setPackage sends the intent straight to that app with no chooser, and the
                    // read-URI grant lets it open the content URI passed in EXTRA_STREAM.
                    setPackage("com.instagram.android")
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    putExtra(Intent.EXTRA_STREAM, imageUri)
                    type = "image/*"
                }
                context.startActivity(sendIntent)
            } else
                BaseMapToast.makeText(context, R.string.share_instagram_is_not_installed, Toast.LENGTH_LONG)
        }

        private fun createMarkerLink(markerWrapper: MarkerWrapper): String {
            // Latitude, longitude and the marker type id are always present; name and notes are
            // optional parameters added only while they fit.
            var link = "https://app.mapjournal.example/marker" + "?latitude=" + markerWrapper.latitude.toString() + "&longitude=" +
                    markerWrapper.longitude.toString() + "&t=" + markerWrapper.marker.markerTypeId
            val urlEncodedMarkerName = UrlUtils.urlEncodeEx(markerWrapper.name)
            // The name is checked before the notes, so when both cannot fit, the name wins.
            // Example: with a 120-character link and a 40-character encoded name, the name is
            // added if 160 is below MAX_URL_LENGTH.
            if (link.length + urlEncodedMarkerName.length < UrlUtils.MAX_URL_LENGTH) {
                link += "&n=" + urlEncodedMarkerName
            }
            if (markerWrapper.notes != null) {
                var notesLength = markerWrapper.notes!!.length
                // Notes are cut to their first 1000 characters before encoding. Encoding can
                // lengthen them, so the size check uses the encoded form against the link as it
                // stands after the name step.
                val urlEncodedMarkerNotes = UrlUtils.urlEncodeEx(markerWrapper.notes!!.substring(0, if(notesLength > 1000) 1000 else notesLength))
                if (link.length + urlEncodedMarkerNotes.length < UrlUtils.MAX_URL_LENGTH)
                    link += "&c=$urlEncodedMarkerNotes"

            }
            return link
        }

        private fun createPhotoLink(imageModel: ImageModel): String {
            // The photo link also carries the encoded imageUrl, followed by the same optional
            // name and notes steps as the marker link.
            var link = "https://app.mapjournal.example/marker" + "?photoUrl=" + UrlUtils.urlEncodeEx(imageModel.imageUrl) + "&latitude=" + imageModel.latitude.toString() +
                    "&longitude=" + imageModel.longitude.toString()
            val urlEncodedMarkerName = UrlUtils.urlEncodeEx(imageModel.name)
            if (link.length + urlEncodedMarkerName.length < UrlUtils.MAX_URL_LENGTH) {
                link += "&n=" + urlEncodedMarkerName
            }
            if (imageModel.notes != null) {
                var notesLength = imageModel.notes!!.length
                val urlEncodedMarkerNotes = UrlUtils.urlEncodeEx(imageModel.notes!!.substring(0, if(notesLength > 1000) 1000 else notesLength))
                if (link.length + urlEncodedMarkerNotes.length < UrlUtils.MAX_URL_LENGTH)
                    link += "&c=$urlEncodedMarkerNotes"

            }
            return link
        }

        private fun shareImage(imageUri: Uri, text: String, context: Context){
            val waIntent = Intent()
            waIntent.setAction(Intent.ACTION_SEND)
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            waIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            waIntent.setType("image/*")
            context.startActivity(Intent.createChooser(waIntent, "Share via..."));
        }

        private fun shareImage(imageModel : ImageModel, text: String, context: Context): Unit {

            if(imageModel.imagePath.contains("https://")) {
                // The 1400 by 1400 target bounds the size of the decoded bitmap, which keeps the
                // JPEG written below smaller.
                Glide
                    .with(context)
                    .asBitmap()
                    .load(imageModel.imagePath)
                    .into(object : CustomTarget<Bitmap>(1400, 1400) {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            try {
                                // Naming the file by remoteId means sharing the same photo again
                                // overwrites one file instead of adding new ones.
                                val f =
                                    File(
                                        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                        "image" + imageModel.remoteId + ".jpg"
                                    )

                                    val out = FileOutputStream(f)
                                    // The bitmap is re-encoded as JPEG at quality 85, and the
                                    // stream is flushed and closed before the URI is built so the
                                    // receiver reads a complete file.
                                    try {
                                        resource.compress(Bitmap.CompressFormat.JPEG, 85, out)
                                        out.flush()
                                    } finally {
                                        out.close()
                                    }
                                    // The authority string has to match a FileProvider declared in
                                    // the app manifest, or getUriForFile throws.
                                    val imageUri = FileProvider.getUriForFile(
                                        context,
                                        "com.mobile.basemap.fileprovider",
                                        f)
                                if(imageUri != null)
                                    shareImage(imageUri, text, context)

                            } catch (e: IOException) {
                                // Any write failure ends with a toast, and no share is started.
                                e.printStackTrace()
                                BaseMapToast.makeText(
                                    context,
                                    context.getString(R.string.cannot_load_photo_to_share),
                                    Toast.LENGTH_SHORT
                                )
                            }
                        }

                        // Nothing needs releasing here because the bitmap is used only inside
                        // onResourceReady.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        // A failed download also ends with the same toast, and no share is
                        // started.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            BaseMapToast.makeText(
                                context,
                                context.getString(R.string.cannot_load_photo_to_share),
                                Toast.LENGTH_SHORT
                            )
                        }
                    })
            } else{
                // The local path is used as given; if the provider covers it, the file is shared
                // directly without copying.
                val f = File(imageModel.imagePath)
                try {
                    val imageUri = FileProvider.getUriForFile(context,"com.mobile.basemap.fileprovider",f)
                    if(imageUri != null)
                        shareImage(imageUri, text, context)
                } catch (e: IllegalArgumentException){
                    // The file lies outside the provider's paths, so share a copy in the app's pictures folder
                    val copied =
                        File(
                            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                            "image" + imageModel.remoteId + ".jpg"
                        )
                    // Overwrite is true, so an earlier copy with the same remoteId name is
                    // replaced before its URI is built.
                    f.copyTo(copied, true)
                    val imageUri = FileProvider.getUriForFile(context,"com.mobile.basemap.fileprovider",copied)
                    if(imageUri != null)
                        shareImage(imageUri, text, context)
                }
            }
        }
    }
}
