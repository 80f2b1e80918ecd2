/*
 * Renders one contact row with the contact's name, an avatar, and one set of action buttons. The
 * buttons depend on whether the contact has a Basemap account, whether the user already follows
 * them, and the higher of two friend-status codes. Every button routes to the
 * IContactListClickListener. setListener must be called before the first click, because the
 * listener is a lateinit field. Each bind sets visibility and click handlers again because
 * RecyclerView reuses holders for different contacts.
 */
package com.mobile.basemap.friends

import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.UserContact
import com.mobile.basemap.libs.ui.ProBadge
import com.mobile.basemap.setSafeOnClickListener

class ContactInviteListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    /**
     * Stores the contact from the latest bind. The click lambdas capture the bind parameter rather
     * than reading this field.
     */
    private lateinit var userContact:UserContact
    /**
     * Reading this before setListener throws UninitializedPropertyAccessException, so any click
     * that arrives before the listener is set would crash.
     */
    private lateinit var listener:IContactListClickListener

    fun bind(userContact: UserContact, friendRequestStatus:Int) {
        this.userContact  = userContact

        itemView.findViewById<TextView>(R.id.tvName).text = userContact.name
        // Contacts with an account get follow or unfollow controls and their profile photo. Other
        // contacts get only the invite button and a placeholder icon.
        if(this.userContact.hasBasemapAccount()){

            if(this.userContact.baseMapUser.isFollowingThem){

                itemView.findViewById<Button>(R.id.btnContactInviteMessaging).visibility = View.GONE
                itemView.findViewById<Button>(R.id.btnUnfollow).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.btnFollow).visibility = View.GONE
                itemView.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(userContact.baseMapUser.hasPro())

            }else{

                itemView.findViewById<Button>(R.id.btnFollow).visibility  = View.VISIBLE
                itemView.findViewById<Button>(R.id.btnUnfollow).visibility = View.GONE
                itemView.findViewById<Button>(R.id.btnContactInviteMessaging).visibility = View.GONE
                itemView.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(userContact.baseMapUser.hasPro())

                // we need to show 4 probabilities
                // 1) follow button, option to request connection.
                if(Math.max(userContact.baseMapUser.friendStatus, friendRequestStatus) == 0){

                    itemView.findViewById<Button>(R.id.btnContactInviteMessaging).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.btnFollow).visibility  = View.VISIBLE
                    itemView.findViewById<Button>(R.id.btnUnfollow).visibility = View.GONE

                }

               else if ( Math.max(userContact.baseMapUser.friendStatus, friendRequestStatus) == Friend.ACCEPTED){

                    itemView.findViewById<Button>(R.id.btnContactInviteMessaging).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.btnUnfollow).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.btnFollow).visibility  = View.GONE

               } else if ( Math.max(userContact.baseMapUser.friendStatus, friendRequestStatus) == Friend.REMOVED){

                    itemView.findViewById<Button>(R.id.btnContactInviteMessaging).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.btnFollow).visibility  = View.VISIBLE
                    itemView.findViewById<Button>(R.id.btnUnfollow).visibility = View.GONE

                }


            }


            // Handlers are attached in both the following and not-following cases. The visibility
            // set above decides which button can actually be tapped.
            itemView.findViewById<Button>(R.id.btnFollow).setSafeOnClickListener {
                listener.onBasemapConnectionRequestClick(userContact)
            }

            itemView.findViewById<Button>(R.id.btnUnfollow).setSafeOnClickListener {
                listener.onBasemapUnfollowClick(userContact)
            }

            itemView.findViewById<RelativeLayout>(R.id.lytMain).setSafeOnClickListener {
                listener.onBasemapUserClick(userContact)
            }

            // Loads the remote profile photo. If the load fails, the default avatar is shown;
            // dontAnimate keeps a recycled row from fading between the old and new images.
            Glide.with(itemView.findViewById<ProBadge>(R.id.proBadge).civProfile.context)
                .load(userContact.baseMapUser.profileUrl)
                .apply(RequestOptions().error(R.drawable.avatar_profile_default).centerCrop().dontAnimate())
                .into(itemView.findViewById<ProBadge>(R.id.proBadge).civProfile)

        }
        else{

            itemView.findViewById<Button>(R.id.btnFollow).visibility = View.GONE
            itemView.findViewById<Button>(R.id.btnUnfollow).visibility = View.GONE
            itemView.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(false)
            // Only rows without an account set this white background.
            itemView.findViewById<RelativeLayout>(R.id.lytMain).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.White))
            itemView.findViewById<Button>(R.id.btnContactInviteMessaging).visibility = View.VISIBLE
            // Only rows without an account get this handler, which sends an invite to the app.
            itemView.findViewById<Button>(R.id.btnContactInviteMessaging).setSafeOnClickListener {
                listener.onInviteToBaseMapClick(userContact)
            }

            // Uses the same local icon for both the image and the error fallback, so the avatar is
            // never blank.
            Glide.with(itemView.findViewById<ProBadge>(R.id.proBadge).civProfile.context)
                .load(R.drawable.ic_account_circle_black_24dp)
                .apply(RequestOptions().error(R.drawable.ic_account_circle_black_24dp).centerCrop().dontAnimate())
                .into(itemView.findViewById<ProBadge>(R.id.proBadge).civProfile)

        }



    }


    fun setListener(listener:IContactListClickListener){
        this.listener = listener
    }

    /**
     * The four actions a row can trigger. Each callback receives the contact bound to that row.
     */
    interface  IContactListClickListener{

        fun onBasemapConnectionRequestClick(userContact:UserContact)
        fun onBasemapUnfollowClick(userContact: UserContact)
        fun onInviteToBaseMapClick(userContact: UserContact)
        fun onBasemapUserClick(userContact: UserContact)



    }

}
