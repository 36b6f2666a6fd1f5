package com.selvetix.htkjtrip.model.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.selvetix.htkjtrip.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/**
 * Business.system_contacts as the page calls it: the permission request, the system's contact
 * picker, and the picked contact read from the phone's contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContactsJobTest {
    private static final String CONTACTS = "{\"handler\":\"Business.system_contacts\",\"interAction\":2,\"callBack\":\"%s\"}";

    private AppRun run;

    /** The phone's contacts provider with one contact (id 7): its name and its phone rows. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.getPathSegments().get(0).equals("contacts")) {
                MatrixCursor contact = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
                if (ContentUris.parseId(uri) == 7) {
                    contact.addRow(new Object[]{7, "Li Lei"});
                }
                return contact;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
            if (uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + " = ?").equals(selection) && "7".equals(selectionArgs[0])) {
                phones.addRow(new Object[]{7, "138 0013 8000"});
                phones.addRow(new Object[]{7, ""});
                phones.addRow(new Object[]{7, "010-1234 5678"});
            }
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void start() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    /** The picker the app opened on the web screen; the user's choice comes back as Android returns it. */
    private void pick(int resultCode, Intent result) {
        Activity web = run.screen();
        ShadowActivity.IntentForResult picker;
        do { // past the permission dialog's
            picker = shadowOf(web).getNextStartedActivityForResult();
        } while (!Intent.ACTION_PICK.equals(picker.intent.getAction()));
        assertEquals(Contacts.CONTENT_URI, picker.intent.getData());
        shadowOf(web).receiveResult(picker.intent, resultCode, result);
        run.idle();
    }

    @Test
    public void pickedContactAnswersWithNameAndNumbers() throws Exception {
        run.invoke(String.format(CONTACTS, "cb1"));
        run.answerPermissions(true);
        pick(Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 7)));

        assertEquals("javascript:window.Leoma.CallBack(\"cb1\",{\"status\":{\"code\":0},"
                + "\"data\":{\"name\":\"Li Lei\",\"phoneNumbers\":[\"138 0013 8000\",\"010-1234 5678\"]}})", run.awaitCallback("cb1"));

        // permission given: the next call opens the picker at once; backing out of it is Cancel
        run.invoke(String.format(CONTACTS, "cb2"));
        pick(Activity.RESULT_CANCELED, null);
        assertEquals("javascript:window.Leoma.CallBack(\"cb2\",{\"status\":{\"code\":3}})", run.awaitCallback("cb2"));
    }

    @Test
    public void deniedPermissionAnswersDenyAndIsNotAskedAgain() throws Exception {
        run.invoke(String.format(CONTACTS, "cb1"));
        run.answerPermissions(false);
        assertEquals("javascript:window.Leoma.CallBack(\"cb1\",{\"status\":{\"code\":4}})", run.awaitCallback("cb1"));

        run.invoke(String.format(CONTACTS, "cb2"));
        assertEquals("javascript:window.Leoma.CallBack(\"cb2\",{\"status\":{\"code\":4}})", run.awaitCallback("cb2"));
    }
}
