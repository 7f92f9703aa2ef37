/*
 * Holds the list of TLS hosts and a config generation. start asks the native engine for a key and
 * certificate, writes the key encrypted and the certificate as text into the app's files
 * directory, and enables TLS in the engine with those two paths. It then builds an
 * SSLSocketFactory that trusts only that certificate. A non-null socketFactory means termination
 * is active, and every failure path clears it. The methods that change state are synchronized,
 * while shouldTerminate and getSocketFactory read the volatile field without a lock.
 */
package com.mireto.sdk;

import android.content.Context;

import com.mireto.cproxy.CProxyJNI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS termination by CProxy for the configured TLS hosts. The engine makes a key and certificate for
 * them; the key is kept encrypted with CryptoFactory, and connections to those hosts trust that
 * certificate. When the engine gives no keys, nothing is terminated.
 */
public class SslAccelerator {
    private final Context context;
    public SdkConfig2 config;
    private String[] tlsHosts = {};
    /**
     * Stays -1 until config is first called.
     */
    private int generation = -1;
    private volatile SSLSocketFactory socketFactory;

    public SslAccelerator(Context context) {
        this.context = context;
    }

    public final synchronized void config(int generation, String[] tlsHosts) {
        this.generation = generation;
        // A copy, so later changes to the caller's array cannot change the hosts that
        // shouldTerminate matches. A null array becomes empty.
        this.tlsHosts = tlsHosts == null ? new String[0] : tlsHosts.clone();
        // Each new configuration starts again at once.
        start();
    }

    public final void setupAccelerator(SdkConfig2 config) {
        this.config = config;
        config(config.tlsConfigGeneration, config.tlsHosts);
    }

    public final synchronized void disable() {
        socketFactory = null;
        CProxyJNI.disableSsl();
    }

    public final synchronized void start() {
        try {
            // With no hosts nothing is generated and socketFactory is left as it was, but
            // shouldTerminate still returns false because the list is empty.
            if (tlsHosts.length == 0) {
                return;
            }
            // The second argument mixes the host list's hash with the generation, so the same
            // hosts under a new generation give a different string.
            String[] keys = CProxyJNI.generateKeysAndCerts(tlsHosts, Integer.toString(Arrays.hashCode(tlsHosts) + generation),
                    "com.mireto.tls.key", "com.mireto.tls.altnames");
            // keys[0] is used as the private key and keys[1] as the certificate; fewer than two
            // entries means termination stays off.
            if (keys == null || keys.length < 2) {
                socketFactory = null;
                return;
            }
            File keyFile = new File(context.getFilesDir(), "com.mireto.tls.key");
            File certFile = new File(context.getFilesDir(), "com.mireto.tls.crt");
            try (FileOutputStream out = new FileOutputStream(keyFile)) {
                // Only the key is encrypted before it is written; the certificate at the next step
                // is written as plain text.
                out.write(CryptoFactory.create(context).encrypt(keys[0].getBytes("UTF-8")));
            }
            try (FileOutputStream out = new FileOutputStream(certFile)) {
                out.write(keys[1].getBytes("UTF-8"));
            }
            // Any nonzero result from the engine is treated as failure, and no socket factory is
            // built.
            if (CProxyJNI.enableSsl(keyFile.getPath(), certFile.getPath()) != 0) {
                socketFactory = null;
                return;
            }
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) makes an empty keystore, so the engine's certificate is the only
            // trust anchor, and the system CAs are not included.
            trusted.load(null, null);
            trusted.setCertificateEntry("cproxy", CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(keys[1].getBytes("UTF-8"))));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext ssl = SSLContext.getInstance("TLS");
            // Null key managers and the default SecureRandom, since only server trust is
            // customised.
            ssl.init(null, tmf.getTrustManagers(), null);
            socketFactory = ssl.getSocketFactory();
        } catch (Exception e) {
            socketFactory = null;
            SdkCore.getInstance().reportError(getClass(), e);
        }
    }

    public final boolean shouldTerminate(String host) {
        // Only the given host is lowercased, while configured hosts are compared as stored, so
        // "secure.example" matches "SECURE.example" but a configured "Secure.example" never
        // matches.
        return socketFactory != null && host != null && Arrays.asList(tlsHosts).contains(host.toLowerCase());
    }

    public final SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }
}
