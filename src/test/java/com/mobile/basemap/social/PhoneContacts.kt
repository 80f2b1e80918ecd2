package com.mobile.basemap.social

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import org.robolectric.Robolectric

/**
 * The phone's address book (Android's contacts provider, which Robolectric does not have): people
 * with a name and an e-mail address or a phone number, answered for the contacts, e-mail and
 * phone tables a contacts reader asks for.
 */
class PhoneContacts : ContentProvider() {
    data class Person(val name: String, val email: String? = null, val phone: String? = null)

    companion object {
        private val people = ArrayList<Person>()

        /** Installs the address book with [list] in it. */
        fun install(vararg list: Person) {
            people.clear()
            people.addAll(list)
            Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val path = uri.toString()
        fun one(id: String?) = people.getOrNull((id ?: "0").toInt() - 1)
        return when {
            path.startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString()) ->
                MatrixCursor(arrayOf("data1")).apply { one(args?.firstOrNull())?.email?.let { addRow(arrayOf(it)) } }
            path.startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()) ->
                MatrixCursor(arrayOf("data1")).apply { one(args?.firstOrNull())?.phone?.let { addRow(arrayOf(it)) } }
            else -> MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER)).apply {
                people.forEachIndexed { i, p -> addRow(arrayOf<Any>("${i + 1}", p.name, if (p.phone != null) 1 else 0)) }
            }
        }
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
