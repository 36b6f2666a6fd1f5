/*
 * Stand-in for the SMTP server EmailSender sends through (not the real host): SMTP over implicit
 * TLS on port+3 with the certificate of Tls. It speaks EHLO/HELO, AUTH LOGIN against the accounts
 * it is given, MAIL FROM (the signed-in sender only), RCPT TO, DATA (dot-unstuffed), RSET, NOOP
 * and QUIT, and keeps each message it accepts.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Mail implements StandInServer.Module {

    /** One accepted message. */
    public static final class Message {
        public final String from;
        public final List<String> to;
        /** The header fields, by name as sent. */
        public final Map<String, String> headers;
        public final String body;

        Message(String from, List<String> to, Map<String, String> headers, String body) {
            this.from = from;
            this.to = to;
            this.headers = headers;
            this.body = body;
        }
    }

    /** The accounts (address to password) that may sign in. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();

    private final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket socket;

    @Override
    public void install(StandInServer server) throws IOException {
        try {
            socket = Tls.serverContext().getServerSocketFactory()
                    .createServerSocket(server.port + 3, 50, InetAddress.getByName("127.0.0.1"));
            Tls.trustInThisJvm();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread session = new Thread(() -> session(client), "standin-smtp-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    // closed by stop(), or a failed handshake of one client
                }
            }
        }, "standin-smtp");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public List<Message> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    private void session(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            reply(out, "220 127.0.0.1 ESMTP stand-in");
            String user = null;
            String from = null;
            List<String> to = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                String command = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
                if (command.equals("EHLO") && line.length() > 5) {
                    reply(out, "250-127.0.0.1\r\n250-AUTH LOGIN\r\n250 8BITMIME");
                } else if (command.equals("HELO") && line.length() > 5) {
                    reply(out, "250 127.0.0.1");
                } else if (line.equalsIgnoreCase("AUTH LOGIN")) {
                    reply(out, "334 " + base64("Username:"));
                    String name = decode(in.readLine());
                    reply(out, "334 " + base64("Password:"));
                    String password = decode(in.readLine());
                    if (name != null && password != null && password.equals(accounts.get(name))) {
                        user = name;
                        reply(out, "235 2.7.0 Authentication successful");
                    } else {
                        reply(out, "535 5.7.8 Authentication failed");
                    }
                } else if (command.equals("MAIL") && line.toUpperCase().startsWith("MAIL FROM:")) {
                    String address = address(line.substring(10));
                    if (user == null) {
                        reply(out, "530 5.7.0 Authentication required");
                    } else if (!user.equalsIgnoreCase(address)) {
                        reply(out, "553 5.7.1 Sender must be the signed-in user");
                    } else {
                        from = address;
                        to.clear();
                        reply(out, "250 2.1.0 Ok");
                    }
                } else if (command.equals("RCPT") && line.toUpperCase().startsWith("RCPT TO:")) {
                    String address = address(line.substring(8));
                    if (from == null) {
                        reply(out, "503 5.5.1 Need MAIL first");
                    } else if (!address.contains("@")) {
                        reply(out, "501 5.1.3 Bad recipient address");
                    } else {
                        to.add(address);
                        reply(out, "250 2.1.5 Ok");
                    }
                } else if (line.equalsIgnoreCase("DATA")) {
                    if (to.isEmpty()) {
                        reply(out, "503 5.5.1 Need RCPT first");
                        continue;
                    }
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    if (!receive(in, from, to)) {
                        return;
                    }
                    reply(out, "250 2.0.0 Ok: queued as " + messages.size());
                    from = null;
                    to = new ArrayList<>();
                } else if (line.equalsIgnoreCase("RSET")) {
                    from = null;
                    to.clear();
                    reply(out, "250 2.0.0 Ok");
                } else if (line.equalsIgnoreCase("NOOP")) {
                    reply(out, "250 2.0.0 Ok");
                } else if (line.equalsIgnoreCase("QUIT")) {
                    reply(out, "221 2.0.0 Bye");
                    return;
                } else {
                    reply(out, "500 5.5.2 Command not recognized");
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Reads the message up to the line holding a single dot; false when the stream ends first. */
    private boolean receive(BufferedReader in, String from, List<String> to) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        StringBuilder body = new StringBuilder();
        boolean inHeaders = true;
        String line;
        while ((line = in.readLine()) != null) {
            if (line.equals(".")) {
                messages.add(new Message(from, new ArrayList<>(to), headers, body.toString()));
                return true;
            }
            if (line.startsWith(".")) {
                line = line.substring(1);
            }
            if (inHeaders && line.isEmpty()) {
                inHeaders = false;
            } else if (inHeaders && line.indexOf(':') > 0) {
                headers.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1).trim());
            } else {
                inHeaders = false;
                body.append(body.length() == 0 ? "" : "\r\n").append(line);
            }
        }
        return false;
    }

    private static String address(String argument) {
        String a = argument.trim();
        int open = a.indexOf('<');
        int close = a.indexOf('>', open + 1);
        return open >= 0 && close > open ? a.substring(open + 1, close) : a;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String line) {
        try {
            return line == null ? null : new String(Base64.getDecoder().decode(line.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
