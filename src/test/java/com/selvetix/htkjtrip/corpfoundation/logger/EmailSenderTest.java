package com.selvetix.htkjtrip.corpfoundation.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvetix.htkjtrip.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import standin.Mail;

/** Mail sent through EmailSender (SMTP over TLS, AUTH LOGIN) arrives at the mail server the setting names. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EmailSenderTest {

    private AppRun run;

    @After
    public void stop() throws Exception {
        EmailSender.configure("", "");
        run.stop();
    }

    private String send(String subject, String content) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        EmailSender.sendEmailAsync("support@example.test", subject, content,
                (success, message) -> result.set(success + " " + message));
        return run.await(result::get);
    }

    @Test
    public void mailArrivesAtTheServerAndAWrongAuthCodeIsRefused() throws Exception {
        run = AppRun.start(AppRun.Launch.FIRST);
        Mail server = run.server.module(Mail.class);
        server.accounts.put("trip-log@example.test", "auth-17");

        EmailSender.configure("trip-log@example.test", "auth-17");
        assertEquals("true 发送成功", send("App logs", "line 1\r\nline 2"));

        Mail.Message mail = server.messages().get(0);
        assertEquals("trip-log@example.test", mail.from);
        assertEquals(Collections.singletonList("support@example.test"), mail.to);
        assertEquals("App logs", mail.headers.get("Subject"));
        assertEquals("line 1\r\nline 2", mail.body);
        // a line holding only a dot does not end the mail
        assertEquals("true 发送成功", send("Dots", "line 1\r\n.\r\nline 3"));
        assertEquals("line 1\r\n.\r\nline 3", server.messages().get(1).body);

        EmailSender.configure("trip-log@example.test", "wrong");
        String refused = send("Again", "text");
        assertTrue(refused, refused.startsWith("false 发送失败: 密码验证失败: 535"));
        assertEquals(2, server.messages().size());
    }
}
