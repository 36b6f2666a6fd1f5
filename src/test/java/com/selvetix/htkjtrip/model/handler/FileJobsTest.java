package com.selvetix.htkjtrip.model.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetix.htkjtrip.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.FileServer;

/** The page's file jobs: pick, pick and upload, upload, open, and download a file. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileJobsTest {

    private AppRun run;
    private Activity screen;
    private FileServer files;

    @Before
    public void start() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        screen = run.screen();
        files = run.server.module(FileServer.class);
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    /** The later answer of a callBack id: {"status":{"code":n},"data":...}. */
    private JsonObject answer(String callBack) throws Exception {
        String script = run.awaitCallback(callBack);
        return JsonParser.parseString(script.substring(script.indexOf("\",") + 2, script.lastIndexOf(')'))).getAsJsonObject();
    }

    private static int code(JsonObject answer) {
        return answer.getAsJsonObject("status").get("code").getAsInt();
    }

    /** The system picker the app opened, answered with a document of the given contents as Android does. */
    private IntentForResult pick(String name, byte[] contents, int resultCode) throws Exception {
        IntentForResult picker = run.awaitStartedForResult(screen, 1024);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + name);
        shadowOf(run.app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(contents));
        shadowOf(screen).receiveResult(picker.intent, resultCode, resultCode == Activity.RESULT_OK ? new Intent().setData(uri) : null);
        return picker;
    }

    @Test
    public void chooseFileAnswersEachPickedFileOrCancel() throws Exception {
        // Two picks in a row: the first one's success frees the repeat guard for the second.
        for (int i = 1; i <= 2; i++) {
            assertNull(run.invoke("{\"handler\":\"NativeComponent.choose_file\",\"data\":\"pdf;doc\","
                    + "\"interAction\":2,\"callBack\":\"pick" + i + "\"}"));
            IntentForResult picker = pick("report" + i + ".pdf", ("%PDF-" + i).getBytes(StandardCharsets.UTF_8), Activity.RESULT_OK);
            assertArrayEquals(new String[]{"application/pdf", "application/msword"},
                    picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
            JsonObject answer = answer("pick" + i);
            assertEquals(0, code(answer));
            JsonObject file = JsonParser.parseString(answer.get("data").getAsString()).getAsJsonObject();
            assertEquals("pdf", file.get("fileType").getAsString());
            assertEquals("%PDF-" + i, new String(Files.readAllBytes(new File(file.get("filePath").getAsString()).toPath()), StandardCharsets.UTF_8));
        }

        run.invoke("{\"handler\":\"NativeComponent.choose_file\",\"data\":\"pdf\",\"interAction\":2,\"callBack\":\"pick3\"}");
        pick("none.pdf", new byte[0], Activity.RESULT_CANCELED);
        assertEquals(3, code(answer("pick3")));
    }

    @Test
    public void chooseFileUploadSendsThePickAndAnswersItsUrl() throws Exception {
        run.invoke("{\"handler\":\"NativeComponent.choose_file_upload\",\"data\":{\"fileType\":\"jpg;png\",\"uploadUrl\":\""
                + run.server.baseUrl() + "/files/upload\"},\"interAction\":2,\"callBack\":\"up1\"}");
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        IntentForResult picker = pick("photo 1.jpg", photo, Activity.RESULT_OK);
        assertArrayEquals(new String[]{"image/jpeg", "image/png"}, picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        JsonObject answer = answer("up1");
        assertEquals(0, code(answer));
        FileServer.StoredFile stored = files.uploads().get(0);
        assertEquals("photo 1.jpg", stored.name);
        assertArrayEquals(photo, stored.bytes);
        assertEquals(stored.url, answer.getAsJsonObject("data").get("url").getAsString());
    }

    @Test
    public void uploadFileAnswersTheServersBodyOrTheHttpError() throws Exception {
        run.invoke("{\"handler\":\"NativeComponent.choose_file\",\"data\":\"pdf\",\"interAction\":2,\"callBack\":\"pick\"}");
        pick("ticket.pdf", "%PDF-ticket".getBytes(StandardCharsets.UTF_8), Activity.RESULT_OK);
        String ticket = JsonParser.parseString(answer("pick").get("data").getAsString()).getAsJsonObject().get("filePath").getAsString();
        String request = "{\"handler\":\"NativeComponent.upload_file\",\"data\":{\"uploadUrl\":\"%s\",\"fileType\":\"pdf\","
                + "\"filePath\":\"%s\",\"uploadParams\":\"{\\\"orderId\\\":\\\"A17\\\"}\"},"
                + "\"interAction\":2,\"callBack\":\"%s\"}";

        run.invoke(String.format(request, run.server.baseUrl() + "/files/uploadFile", ticket, "file1"));
        JsonObject answer = answer("file1");
        assertEquals(0, code(answer));
        JsonObject body = JsonParser.parseString(answer.get("data").getAsString()).getAsJsonObject();
        JsonObject response = body.getAsJsonObject("Response");
        assertEquals("pdf", response.get("fileType").getAsString());
        assertEquals("{\"orderId\":\"A17\"}", response.get("uploadParams").getAsString());
        assertEquals("%PDF-ticket", new String(files.uploads().get(0).bytes, StandardCharsets.UTF_8));
        assertEquals(files.uploads().get(0).url, response.get("url").getAsString());

        run.invoke(String.format(request, run.server.baseUrl() + "/files/closed", ticket, "file2"));
        answer = answer("file2");
        assertEquals(7, code(answer));
        JsonObject error = JsonParser.parseString(answer.get("data").getAsString()).getAsJsonObject();
        assertEquals(404, error.get("Errcode").getAsInt());
        assertEquals(false, error.get("Result").getAsBoolean());

        // The app's own files are not sent.
        File own = new File(run.app.getFilesDir(), "ticket.pdf");
        Files.write(own.toPath(), "%PDF-own".getBytes(StandardCharsets.UTF_8));
        run.invoke(String.format(request, run.server.baseUrl() + "/files/uploadFile", own.getAbsolutePath(), "file3"));
        assertEquals(5, code(answer("file3")));
        assertEquals(1, files.uploads().size());
    }

    @Test
    public void openFileHandsTheUriToTheSystem() throws Exception {
        String url = files.put("guide.pdf", "%PDF-guide".getBytes(StandardCharsets.UTF_8));
        run.invoke("{\"handler\":\"NativeComponent.open_file\",\"data\":\"" + url + "\",\"interAction\":2,\"callBack\":\"open1\"}");
        assertEquals(0, code(answer("open1")));
        Intent view = run.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void downloadFileSavesTheDownloadWhereTheUserChose() throws Exception {
        byte[] invoice = "%PDF-1.4 invoice".getBytes(StandardCharsets.UTF_8);
        String url = files.put("invoice.pdf", invoice);
        run.invoke("{\"handler\":\"NativeScene.download_file\",\"data\":{\"fileUrl\":\"" + url + "\"},"
                + "\"interAction\":2,\"callBack\":\"dl1\"}");
        IntentForResult saveAs = run.awaitStartedForResult(screen, 10087);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, saveAs.intent.getAction());
        assertEquals("application/pdf", saveAs.intent.getType());
        assertEquals("invoice.pdf", saveAs.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri chosen = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Finvoice.pdf");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(run.app.getContentResolver()).registerOutputStream(chosen, saved);
        shadowOf(screen).receiveResult(saveAs.intent, Activity.RESULT_OK, new Intent().setData(chosen));

        JsonObject answer = answer("dl1");
        assertEquals(0, code(answer));
        assertEquals(chosen.toString(), answer.getAsJsonObject("data").get("filePath").getAsString());
        assertArrayEquals(invoice, saved.toByteArray());

        // A file the server does not hold: the page is told Cancel.
        run.invoke("{\"handler\":\"NativeScene.download_file\",\"data\":{\"fileUrl\":\"" + run.server.baseUrl()
                + "/files/9/gone.pdf\"},\"interAction\":2,\"callBack\":\"dl2\"}");
        assertEquals(3, code(answer("dl2")));
    }
}
