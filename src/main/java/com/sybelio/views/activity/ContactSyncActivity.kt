package com.sybelio.views.activity

import android.provider.ContactsContract

/**
 * Columns read per contact. LOOKUP_KEY identifies a contact even when its _ID changes, for example
 * after a sync.
 */
val CONTACTS_SUMMARY_PROJECTION = arrayOf(
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.CONTACT_STATUS,
        ContactsContract.Contacts.CONTACT_PRESENCE,
        ContactsContract.Contacts.PHOTO_ID,
        ContactsContract.Contacts.LOOKUP_KEY
)
