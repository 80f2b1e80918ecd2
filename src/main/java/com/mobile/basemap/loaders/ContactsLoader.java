/*
 * Merges the device's local contacts with the server's record of which contact emails have
 * accounts. The local lookup yields contacts and their emails, and the API checks those emails.
 * Each matched account is stored in the data model and attached to its contact, together with any
 * locally stored friend status. Contacts whose phone number is in the invites set are flagged. The
 * result lists account holders sorted by account name, followed by the rest sorted by contact
 * name.
 */
package com.mobile.basemap.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.mobile.basemap.BaseMap;
import com.mobile.basemap.EmailsPostBody;
import com.mobile.basemap.FriendListController;
import com.mobile.basemap.UserContact;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BaseMapUser;
import com.mobile.basemap.datamodel.BasemapDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public class ContactsLoader extends AsyncTaskLoader<ArrayList<UserContact>> {

    private final FriendListController mFriendListControler;
    /**
     * Phone numbers already invited, matched against each contact's phone number only.
     */
    private final Set<String> mInvitesSent;
    @Inject BasemapDataModel mDataModel;
    @Inject BasemapAPI mBaseMapApi;

    public ContactsLoader(Context context, Set<String> invitesSent) {
        super(context);
        ((BaseMap)getContext().getApplicationContext()).getNetComponent().inject(this);
        mFriendListControler = new FriendListController();
        mInvitesSent = invitesSent;
    }

    @Override
    public ArrayList<UserContact> loadInBackground() {
        // Element 0 is the UserContact list and element 1 the emails to check, and both are cast
        // unchecked below.
        Object contactsResult[] = mFriendListControler.getLocalContacts(getContext(), mDataModel.getProfile().getEmail());

        ArrayList<String> emails = (ArrayList<String>)contactsResult[1];
        EmailsPostBody emailsPostBody = new EmailsPostBody(emails);

        ArrayList<BaseMapUser> checkedBaseMapUsers = null;
        try
        {
            // On failure checkedBaseMapUsers becomes an empty list, and every local contact is
            // returned without an account match.
            checkedBaseMapUsers = mBaseMapApi.checkUserContacts(emailsPostBody);
        } catch (IOException e) {
            e.printStackTrace();
            checkedBaseMapUsers = new ArrayList<>();
        } catch (BasemapError basemapError) {
            basemapError.printStackTrace();
            checkedBaseMapUsers = new ArrayList<>();
        }

        ArrayList<UserContact> userContacts = (ArrayList<UserContact>)contactsResult[0];

        ArrayList<UserContact> filteredUserContacts = new ArrayList<>();
        ArrayList<UserContact> realBasemapUsers = new ArrayList<>();
        ArrayList<UserContact> dummyBasemapUsers = new ArrayList<>();

        // A null response from the API skips matching entirely and yields an empty list.
        if (checkedBaseMapUsers != null)
        {
            // Keyed by email. If the server returns one email twice, the later user wins the map
            // slot, though both are added to the data model.
            HashMap<String, BaseMapUser> checkedUsersMap = new HashMap<>();
            for (BaseMapUser basemapUser: checkedBaseMapUsers)
            {
                checkedUsersMap.put(basemapUser.getEmail(), basemapUser);
                mDataModel.addbasemapUser(basemapUser);
            }

            Set<String> matchedEmailsMap = new HashSet<>();

            for (UserContact userContact: userContacts) {

                if (userContact.getPhoneNumber() != null && mInvitesSent.contains(userContact.getPhoneNumber())) {
                    userContact.setInviteSent(true);
                }

                if (userContact.getEmail() != null && checkedUsersMap.containsKey(userContact.getEmail())) {
                    // Only the first contact with a given matched email is kept. Later ones hit
                    // continue and land in neither list, so duplicates vanish from the result.
                    if (matchedEmailsMap.contains(userContact.getEmail()))
                        continue;

                    matchedEmailsMap.add(userContact.getEmail());

                    BaseMapUser basemapUser = checkedUsersMap.get(userContact.getEmail());
                    userContact.setBaseMapUser(basemapUser);
                    // A blank account name keeps the contact's own name.
                    if (basemapUser != null && basemapUser.getFullName().length() > 0) {
                        userContact.setName(basemapUser.getFullName());
                    }

                    // check if we have current friendship stored in local db.
                    BaseMapUser baseMapUserFollower = mDataModel.getBaseMapUserFollower(basemapUser.getRemoteId());
                    if (baseMapUserFollower != null) {
                        basemapUser.setFriendStatus(baseMapUserFollower.getFriendStatus());
                    }
                }

                // Grouping follows hasBasemapAccount after the match above, and realBasemapUsers
                // ends up first in the result.
                if (userContact.hasBasemapAccount())
                    realBasemapUsers.add(userContact);
                else
                    dummyBasemapUsers.add(userContact);
            }
        }

        // Account holders sort case-insensitively by the account's first-last name, the others by
        // contact name. Lists of one or none skip sorting.
        if (realBasemapUsers.size() > 1)
            Collections.sort(realBasemapUsers, (userContact1, userContact2) -> userContact1.getBaseMapUser().getFirstLastName().compareToIgnoreCase(userContact2.getBaseMapUser().getFirstLastName()));

        if (dummyBasemapUsers.size() > 1)
            Collections.sort(dummyBasemapUsers, (userContact1, userContact2) -> userContact1.getName().compareToIgnoreCase(userContact2.getName()));

        filteredUserContacts.addAll(realBasemapUsers);

        filteredUserContacts.addAll(dummyBasemapUsers);

        return filteredUserContacts;
    }
}
