/*
 * Turns a contact URI into a Contact holding the display name and every non-empty phone number. It
 * looks up the contact row for the URI, reads the name and id, then queries the phone data table
 * by that id to collect the numbers. A Contact is always returned, left empty when the URI yields
 * no row.
 */
package com.selvetix.htkjtrip.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.model.dto.Contact;

import java.util.ArrayList;

public class ContactUtil {

    /**
     * 完成
     */
    private static final int RESULT_SUCCESS = 100;
    /**
     * 失败
     */
    private static final int RESULT_FAILED = 101;
    /**
     * 取消
     */
    private static final int RESULT_CANCEL = 102;
    /**
     * 权限被拒绝
     */
    private static final int RESULT_DENY = 103;

    /**
     * Returns an empty Contact when the query gives a null cursor or no rows. Only the first row
     * is read, and its cursor is closed before the second query starts.
     */
    public static Contact getContactByUri(Uri contactData) {
        Contact contact = new Contact();
        ArrayList<String> phones = new ArrayList<>();
        ContentResolver contentResolver = CorpConfig.appContext.getContentResolver();
        Cursor cursor = contentResolver.query(contactData, null, null, null, null);
        if (cursor == null) {
            return contact;
        } else {
            if (cursor.getCount() == 0) {
                cursor.close();
                return contact;
            } else {
                cursor.moveToFirst();
                String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                cursor.close();
                // Phone rows are matched on CONTACT_ID, with the id bound as a selection argument;
                // for phone rows, data1 is the column that holds the number.
                Cursor numberCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId},
                        null);
                if (numberCursor != null && numberCursor.getCount() > 0) {
                    while (numberCursor.moveToNext()) {
                        String phoneNumber = numberCursor.getString(numberCursor.getColumnIndex("data1"));
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            phones.add(phoneNumber);
                        }
                    }

                    // Name and numbers are set only when at least one phone row exists, so a
                    // contact without phones also comes back without a name.
                    contact.setName(contactName);
                    contact.setPhoneNumbers(phones);
                }
                if (numberCursor != null) {
                    numberCursor.close();
                }
            }
        }

        return contact;
    }
}
