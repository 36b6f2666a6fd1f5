/*
 * Sends a plain-text email over implicit-TLS SMTP with AUTH LOGIN, using the static host, port and
 * sender credentials set through setServer and configure. sendEmailAsync rejects empty credentials
 * at once and otherwise starts SendEmailTask. The task's doInBackground walks the SMTP dialogue
 * step by step, checks each reply code and stops at the first unexpected one, recording an error
 * message. onPostExecute then hands the boolean result and a message to the callback. Because the
 * settings are static and read when a task connects, a change affects every send that has not yet
 * connected.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

public class EmailSender {
    private static final String TAG = "EmailSender";
    private static String smtpHost = "smtp.126.com";
    private static int smtpPort = 465; // SSL端口
    private static String senderEmail = ""; // 发件人邮箱
    private static String senderAuthCode = "";

    public static String getSenderEmail() {
        return senderEmail;
    }

    /**
     * Used by the task to encode the AUTH LOGIN username and password lines.
     */
    public static String encodeBase64(String str) {
        return base64Encode(str);
    }

    public static String getSenderAuthCode() {
        return senderAuthCode;
    }

    /**
     * Points later sends at another SMTP server that speaks implicit TLS; the server setting does
     * (CorpConfig.applyServerSetting).
     */
    public static void setServer(String host, int port) {
        // Read by doInBackground at connect time, not when a task is created.
        smtpHost = host;
        smtpPort = port;
    }

    /**
     * 配置发件人邮箱和授权码
     */
    public static void configure(String email, String authCode) {
        senderEmail = email;
        senderAuthCode = authCode;
    }

    /**
     * 异步发送邮件
     *
     * @param recipientEmail 收件人邮箱
     * @param subject        邮件主题
     * @param content        邮件内容
     * @param callback       发送结果回调（UI线程）
     */
    public static void sendEmailAsync(String recipientEmail, String subject, String content, SendCallback callback) {
        // 检查配置
        if (senderEmail.isEmpty() || senderAuthCode.isEmpty()) {
            // A missing sender configuration is reported synchronously on the calling thread, and
            // no task or connection is started.
            if (callback != null) {
                callback.onResult(false, "请先配置发件人邮箱和授权码");
            }
            return;
        }

        // 启动AsyncTask
        new SendEmailTask(recipientEmail, subject, content, callback).execute();
    }

    /**
     * 发送结果回调接口
     */
    public interface SendCallback {
        void onResult(boolean success, String message);
    }

    /**
     * 异步发送邮件的AsyncTask
     */
    public static class SendEmailTask extends AsyncTask<Void, Void, Boolean> {
        private final String recipientEmail;
        private final String subject;
        private final String content;
        private final SendCallback callback;
        /**
         * Written by doInBackground on failure and read by onPostExecute; it stays empty after a
         * successful send.
         */
        private String errorMessage = "";

        public SendEmailTask(String recipientEmail, String subject, String content, SendCallback callback) {
            this.recipientEmail = recipientEmail;
            this.subject = subject;
            this.content = content;
            this.callback = callback;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            Socket socket = null;
            try {
                // 创建SSL套接字并连接SMTP服务器
                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                // createSocket with a host and port starts TLS immediately, so even the greeting
                // arrives encrypted and no STARTTLS step is needed.
                socket = sslSocketFactory.createSocket(smtpHost, smtpPort);
                // Replies are decoded with the platform default charset, while sendCommand writes
                // commands as UTF-8.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream()));
                OutputStream os = socket.getOutputStream();

                // 1. 验证服务器连接
                String response = readResponse(reader);
                // Only the first reply line's three-digit code is checked: 220 greeting, 250
                // success, 334 AUTH challenge, 235 authentication accepted, 354 ready for data.
                if (!response.startsWith("220")) {
                    errorMessage = "服务器连接失败: " + response;
                    return false;
                }

                // 2. 发送EHLO
                sendCommand(os, "EHLO " + smtpHost);
                // The EHLO argument is the server's own host name taken from smtpHost.
                response = readResponse(reader);
                if (!response.startsWith("250")) {
                    errorMessage = "EHLO失败: " + response;
                    return false;
                }

                // 3. 开始身份验证
                sendCommand(os, "AUTH LOGIN");
                // 334 is the first AUTH LOGIN prompt. The username and the password then each go
                // as one Base64 line: the username must draw another 334, and the password must
                // draw 235.
                response = readResponse(reader);
                if (!response.startsWith("334")) {
                    errorMessage = "AUTH LOGIN失败: " + response;
                    return false;
                }

                // 4. 发送用户名（邮箱地址）
                sendCommand(os, encodeBase64(getSenderEmail()));
                response = readResponse(reader);
                if (!response.startsWith("334")) {
                    errorMessage = "用户名验证失败: " + response;
                    return false;
                }

                // 5. 发送密码（授权码）
                sendCommand(os, encodeBase64(getSenderAuthCode()));
                response = readResponse(reader);
                if (!response.startsWith("235")) {
                    errorMessage = "密码验证失败: " + response;
                    return false;
                }

                // 6. 发送发件人邮箱
                sendCommand(os, "MAIL FROM:<" + getSenderEmail() + ">");
                response = readResponse(reader);
                if (!response.startsWith("250")) {
                    errorMessage = "MAIL FROM失败: " + response;
                    return false;
                }

                // 7. 发送收件人邮箱
                sendCommand(os, "RCPT TO:<" + recipientEmail + ">");
                response = readResponse(reader);
                if (!response.startsWith("250")) {
                    errorMessage = "RCPT TO失败: " + response;
                    return false;
                }

                // 8. 开始发送数据
                sendCommand(os, "DATA");
                response = readResponse(reader);
                if (!response.startsWith("354")) {
                    errorMessage = "DATA失败: " + response;
                    return false;
                }

                // 9. 发送邮件内容
                String emailHeader = "From: " + getSenderEmail() + "\r\n" +
                        "To: " + recipientEmail + "\r\n" +
                        "Subject: " + subject + "\r\n" +
                        "Content-Type: text/plain; charset=UTF-8\r\n" +
                        "MIME-Version: 1.0\r\n\r\n";
                // Any body line starting with a dot gets a second dot, so a line holding only "."
                // cannot end the DATA section early. The CRLF-dot-CRLF suffix marks the end of the
                // message, and sendCommand adds one more CRLF after it.
                sendCommand(os, emailHeader + content.replaceAll("(?m)^\\.", "..") + "\r\n.\r\n");

                // 10. 读取发送结果
                response = readResponse(reader);
                if (!response.startsWith("250")) {
                    errorMessage = "邮件发送失败: " + response;
                    return false;
                }

                // 11. 退出连接
                sendCommand(os, "QUIT");
                // The QUIT reply is read but not checked. The message was already accepted by the
                // preceding 250, so the send counts as successful.
                response = readResponse(reader);
                return true;

            } catch (Exception e) {
                // Connect, TLS and read failures all end up here. A null getMessage shows as
                // "null" in the callback text.
                errorMessage = e.getMessage();
                return false;
            } finally {
                // Runs on every return path, including the early returns after a bad reply code.
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception e) {
                    // 忽略关闭异常
                }
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // AsyncTask calls this on the main thread, so the callback may touch UI.
            if (callback != null) {
                callback.onResult(result, result ? "发送成功" : "发送失败: " + errorMessage);
            }
        }

        // 从服务器读取响应（支持多行响应）
        private String readResponse(BufferedReader reader) throws IOException {
            // Every line of a multi-line reply has "ddd-" except the last, which has "ddd ". Lines
            // are joined with newlines up to that last line, so "250-a", "250-b", "250 ok" gives
            // three lines. If the stream ends first, whatever was read is returned, possibly an
            // empty string, which fails the caller's code check.
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
                // 判断是否是最后一行响应
                if (line.length() >= 4 && line.charAt(3) == ' ') {
                    break;
                }
                response.append("\n");
            }
            return response.toString();
        }

        // 向服务器发送命令
        private void sendCommand(OutputStream os, String command) throws IOException {
            // Appends the CRLF that SMTP requires and flushes, so the server has the command
            // before the reply is awaited.
            os.write((command + "\r\n").getBytes("UTF-8"));
            os.flush();
        }
    }

    /**
     * Base64编码
     */
    private static String base64Encode(String str) {
        // NO_WRAP keeps the result on one line, as a single AUTH LOGIN line requires. If encoding
        // throws, the raw string is returned unchanged.
        try {
            return Base64.encodeToString(
                    str.getBytes("UTF-8"),
                    Base64.NO_WRAP
            );
        } catch (Exception e) {
            return str;
        }
    }
}
