/*
 * Stand-in for the analytics collector that com.ctrip.ubt uploads to over TCP (not the real host).
 * It listens on 127.0.0.1 at the stand-in's port+2, where the setting crec.server points the SDK's
 * collector list. Each frame is int32 1, int32 length and a MobData whose data is the Package,
 * gzip-compressed and then encrypted as AESCipherUtil does. It decrypts and unzips the Package,
 * keeps the records, and answers each frame in one write: int32 1, int32 2 and "OK" (an ack, so
 * the SDK deletes the sent rows), or int32 1, int32 0 for a frame it cannot read (not an ack).
 */
package standin;

import com.ctrip.ubt.mobile.util.AESCipherUtil;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.MobData;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class UbtCollector implements StandInServer.Module {

    private static final byte[] ACK = {0, 0, 0, 1, 0, 0, 0, 2, 'O', 'K'};
    private static final byte[] NOT_READ = {0, 0, 0, 1, 0, 0, 0, 0};

    private final List<Package.SubPack> parts = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final Wire wire = new Wire();
    private ServerSocket serverSocket;

    @Override
    public void install(StandInServer server) throws IOException {
        serverSocket = new ServerSocket(server.port + 2, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "ubt-collector");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    public void stop() {
        close(serverSocket);
        for (Socket client : clients) {
            close(client);
        }
    }

    /** Every record part received, in arrival order, each with its common block. */
    public List<Package.SubPack> parts() {
        return new ArrayList<>(parts);
    }

    public List<PageView> pageViews() {
        return records(part -> part.pv);
    }

    public List<UserAction> actions() {
        return records(part -> part.action);
    }

    public List<UserMetric> metrics() {
        return records(part -> part.metric);
    }

    public List<UserTrace> traces() {
        return records(part -> part.trace);
    }

    public List<UserTrace> privateTraces() {
        return records(part -> part.privateTrace);
    }

    public List<Monitor> monitors() {
        return records(part -> part.monitor);
    }

    public List<Hybrid> hybrids() {
        return records(part -> part.hybrid);
    }

    public List<Malfunction> malfunctions() {
        return records(part -> part.malfunction);
    }

    private <T> List<T> records(Function<Package.SubPack, List<T>> list) {
        List<T> out = new ArrayList<>();
        for (Package.SubPack part : parts) {
            out.addAll(list.apply(part));
        }
        return out;
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                clients.add(client);
                Thread reader = new Thread(() -> serve(client), "ubt-collector-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (DataInputStream in = new DataInputStream(client.getInputStream());
             OutputStream out = client.getOutputStream()) {
            while (true) {
                in.readInt();
                int length = in.readInt();
                byte[] frame = new byte[length];
                in.readFully(frame);
                out.write(keep(frame) ? ACK : NOT_READ);
                out.flush();
            }
        } catch (EOFException e) {
            // the SDK closed the connection
        } catch (IOException e) {
            // the connection broke or the collector stopped
        } finally {
            clients.remove(client);
            close(client);
        }
    }

    private boolean keep(byte[] frame) {
        try {
            MobData mobData = wire.parseFrom(frame, MobData.class);
            Cipher cipher = Cipher.getInstance(AESCipherUtil.TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(AESCipherUtil.KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(AESCipherUtil.IV.getBytes(StandardCharsets.US_ASCII)));
            byte[] zipped = cipher.doFinal(mobData.data.toByteArray());
            byte[] packed;
            try (InputStream unzip = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                packed = unzip.readAllBytes();
            }
            parts.addAll(wire.parseFrom(packed, Package.class).part);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }
}
