/*
 * Reads the device address book through the ContentResolver and builds a list of UserContact
 * entries plus a list of every email string seen. The constructor fixes the projection, name
 * filter and sort order that getLocalContacts reuses. For each contact row, getLocalContacts then
 * runs one phone query and one email query keyed by the contact's _ID.
 */
package com.mobile.basemap;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;

import com.mobile.basemap.utils.LogUtil;

import java.util.ArrayList;

public class FriendListController {

    private final String[] PROJECTION;

    private final String DISPLAY_NAME;

    private final String FILTER;

    private final String ORDER;

    public FriendListController() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        // Drops contacts whose display name contains an @ before any row is read.
        FILTER = DISPLAY_NAME + " NOT LIKE '%@%'";
        ORDER = String.format("%1$s COLLATE NOCASE", DISPLAY_NAME);
        PROJECTION = new String[]{ContactsContract.Contacts._ID, DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
    }

    /**
     * Returns a two-slot array: slot 0 holds the UserContact list and slot 1 the email strings.
     * With no cursor or no rows, both slots stay null rather than holding empty lists.
     */
    public Object[] getLocalContacts(Context context, String userName) {
        Object[] contactArray = new Object[2];
        ArrayList<UserContact> phoneUserList = new ArrayList<>();
        ArrayList<String> emails = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, FILTER, null, ORDER);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                LogUtil.d("name: " + name);
                String phoneNumber = null;
                String email = null;
                // Set once the contact has at least one email row
                boolean valid = false;
                Integer hasPhone = Integer.valueOf(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                // Only the first phone row's data1 is kept; any other numbers for the contact are
                // ignored.
                if (hasPhone.intValue() > 0) {
                    Cursor phoneCur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
                    if ((phoneCur != null) && phoneCur.moveToFirst()) {
                        phoneNumber = phoneCur.getString(phoneCur.getColumnIndex("data1"));
                        phoneCur.close();
                    } else if (phoneCur != null) {
                        phoneCur.close();
                    }
                }

                Cursor emailCur = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
                if (emailCur != null) {
                    // On an empty cursor isAfterLast is already true, so the loop is skipped and
                    // valid stays false.
                    emailCur.moveToFirst();
                    while (!emailCur.isAfterLast()) {
                        email = emailCur.getString(emailCur.getColumnIndex("data1"));
                        // Every email row is collected here before the checks below, rejected ones
                        // included.
                        emails.add(email);
                        // Two good addresses on one contact give two entries that share its phone
                        // number. An address equal to the display name ignoring case, or exactly
                        // equal to userName, is skipped.
                        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches() && !email.equalsIgnoreCase(name) && !email.equals(userName)) {
                            LogUtil.logD("email: " + email);
                            phoneUserList.add(new UserContact(name, email, phoneNumber));
                        }
                        emailCur.moveToNext();
                        valid = true;
                    }
                    emailCur.close();
                }
                // With no email rows, email is still null, so a contact is kept only when it has a
                // non-empty phone number and a name not starting with #.
                if (!valid) {
                    if ((!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches() && !email.equalsIgnoreCase(name)) || (!TextUtils.isEmpty(phoneNumber) && !name.startsWith("#"))) {
                        phoneUserList.add(new UserContact(name, email, phoneNumber));

                    }
                }
            } while (cursor.moveToNext());
            cursor.close();
            contactArray[0] = phoneUserList;
            contactArray[1] = emails;
        } else if (cursor != null) {
            cursor.close();
        }
        return contactArray;
    }
}
