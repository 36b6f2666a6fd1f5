package com.selvetix.htkjtrip.model.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.provider.Settings;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.ui.activity.BaseCorpActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import standin.DeviceApi;

/**
 * Jobs on the phone's own data, as the page calls them: Business.system_contacts (permission,
 * the system's contact picker, the picked contact), Business.sms_content (the code of an incoming
 * SMS) and the device number the app sends.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneJobsTest {
    private static final String CALL = "{\"handler\":\"Business.%s\",\"interAction\":2,\"callBack\":\"%s\"}";
    private static final String ANSWER = "javascript:window.Leoma.CallBack(\"%s\",{\"status\":{\"code\":%s}%s})";

    private AppRun run;

    /** The phone's contacts: contact 7 with two numbers and an empty phone row. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPathSegments().get(0).equals("contacts")) {
                MatrixCursor contact = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
                contact.addRow(new Object[]{ContentUris.parseId(uri), "Li Lei"});
                return contact;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
            if (uri.equals(Phone.CONTENT_URI) && "7".equals(args[0])) {
                phones.addRow(new Object[]{7, "138 0013 8000"});
                phones.addRow(new Object[]{7, ""});
                phones.addRow(new Object[]{7, "010-1234 5678"});
            }
            return phones;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void stop() throws Exception {
        if (run != null) run.stop();
    }

    /** The user picks in the system's contact picker the web screen started (or backs out of it). */
    private void pick(Activity web, int resultCode, Intent result) throws Exception {
        ShadowActivity.IntentForResult picker;
        do { // past the permission request, which has the same code
            picker = run.awaitStartedForResult(web, BaseCorpActivity.REQUEST_DEVICE_CONTACTS);
        } while (!Intent.ACTION_PICK.equals(picker.intent.getAction()));
        assertEquals(Contacts.CONTENT_URI, picker.intent.getData());
        shadowOf(web).receiveResult(picker.intent, resultCode, result);
        run.idle();
    }

    @Test
    public void systemContactsAnswersThePickedContactOrCancel() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity web = run.screen();
        run.invoke(String.format(CALL, "system_contacts", "c1"));
        run.answerPermissions(true);
        pick(web, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 7)));
        assertEquals(String.format(ANSWER, "c1", 0, ",\"data\":{\"name\":\"Li Lei\",\"phoneNumbers\":[\"138 0013 8000\",\"010-1234 5678\"]}"),
                run.awaitCallback("c1"));

        // permission given: the next call opens the picker at once; backing out of it is Cancel
        run.invoke(String.format(CALL, "system_contacts", "c2"));
        pick(web, Activity.RESULT_CANCELED, null);
        assertEquals(String.format(ANSWER, "c2", 3, ""), run.awaitCallback("c2"));
    }

    @Test
    public void systemContactsRefusedAnswersDenyAndIsNotAskedAgain() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        run.invoke(String.format(CALL, "system_contacts", "c1"));
        run.answerPermissions(false);
        assertEquals(String.format(ANSWER, "c1", 4, ""), run.awaitCallback("c1"));
        run.invoke(String.format(CALL, "system_contacts", "c2"));
        assertEquals(String.format(ANSWER, "c2", 4, ""), run.awaitCallback("c2"));
    }

    /** An SMS_RECEIVED broadcast as the phone sends it: one SMS-DELIVER PDU (UCS-2 text). */
    private static Intent sms(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no SMSC, DELIVER, sender 10690000, PID 0, UCS-2, time stamp, length
        pdu.write(new byte[]{0, 4, 8, (byte) 0x81, 0x01, (byte) 0x96, 0, 0, 0, 8, 0x62, 0x21, 0x71, 0x12, 0x34, 0, 0, (byte) body.length}, 0, 18);
        pdu.write(body, 0, body.length);
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void smsContentAnswersTheCodeOfTheNextSms() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        run.invoke(String.format(CALL, "sms_content", "s1"));
        run.answerPermissions(true);
        run.app.sendBroadcast(sms("Hello"));
        run.app.sendBroadcast(sms("Your code: 482913, valid 5 minutes"));
        run.idle();
        assertEquals(String.format(ANSWER, "s1", 0, ",\"data\":\"482913\""), run.awaitCallback("s1"));

        // no SMS within five minutes: Cancel
        run.invoke(String.format(CALL, "sms_content", "s2"));
        run.advance(5 * 60 * 1000);
        assertEquals(String.format(ANSWER, "s2", 3, ""), run.awaitCallback("s2"));
    }

    @Test
    public void deviceNumberIsThePhonesIdAndIsSent() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT, (r, screen) -> Settings.Secure.putString(
                screen.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a0e7d21b486"));
        assertEquals("5f3c9a0e7d21b486", CorpConfig.GLOBAL_DEVICE_NO);
        assertEquals("0", CorpConfig.GLOBAL_DEVICE_NO_TYPE); // no MSA device-id service here

        run.invoke("{\"handler\":\"DeviceApp.bind_device\",\"data\":\"U-1\",\"interAction\":2,\"callBack\":\"d1\"}");
        assertNotNull(run.await(() -> run.server.module(DeviceApi.class).binding("5f3c9a0e7d21b486")));
    }
}
