/*
 * Stand-in TLS material (no host's real certificate): a self-signed certificate for 127.0.0.1,
 * made at run time by the JDK's keytool in a temporary key store (no key is committed), one per
 * JVM. The stand-in's HTTPS (port+1) and SMTP (port+3) serve it. trustInThisJvm() is the host
 * side: it adds the certificate to this JVM's default trust (the javax.net.ssl.trustStore
 * properties and SSLContext's default), beside the JDK's own authorities, so the app run beside
 * the stand-in accepts it through its own, unchanged checks.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class Tls {

    /** JVM-wide (system properties outlive Robolectric's class loaders): the key store's path. */
    private static final String KEY_STORE_PATH = "standin.tls.keyStore";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final String ALIAS = "standin";

    private Tls() {
    }

    /** The key store holding the stand-in's key and certificate, made on the first call. */
    public static synchronized KeyStore keyStore() throws IOException, GeneralSecurityException {
        String path = System.getProperty(KEY_STORE_PATH);
        if (path == null || !new File(path).isFile()) {
            File dir = java.nio.file.Files.createTempDirectory("standin-tls").toFile();
            File file = new File(dir, "standin.p12");
            Process keytool = new ProcessBuilder(
                    new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", ALIAS, "-keyalg", "EC", "-groupname", "secp256r1",
                    "-sigalg", "SHA256withECDSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
            try {
                if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0 || !file.isFile()) {
                    throw new IOException("keytool could not make the stand-in's certificate");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            file.deleteOnExit();
            dir.deleteOnExit();
            path = file.getPath();
            System.setProperty(KEY_STORE_PATH, path);
        }
        return load(path);
    }

    /**
     * A server-side context that presents the stand-in's certificate. It takes the first provider
     * that serves TLS, as the app's side does (under Robolectric that is Conscrypt, beside which
     * the JDK's own TLS fails to start).
     */
    public static SSLContext serverContext() throws IOException, GeneralSecurityException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Host side: this JVM's default trust (javax.net.ssl.trustStore, read by every
     * TrustManagerFactory initialised with no key store, and SSLContext's default, used by
     * SSLSocketFactory.getDefault()) takes the stand-in's certificate beside what it trusted.
     */
    public static synchronized void trustInThisJvm() throws IOException, GeneralSecurityException {
        Certificate certificate = keyStore().getCertificate(ALIAS);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        int n = 0;
        for (X509Certificate issuer : defaultTrustManager().getAcceptedIssuers()) {
            if (issuer.equals(certificate)) {
                return;
            }
            trusted.setCertificateEntry("ca" + n++, issuer);
        }
        trusted.setCertificateEntry(ALIAS, certificate);
        File file = File.createTempFile("standin-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        SSLContext.setDefault(context);
    }

    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("no X509 trust manager");
    }

    private static KeyStore load(String path) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, PASSWORD);
        }
        return store;
    }
}
