/*
 * Builds an Apache HttpClient and an OkHttp client whose TLS context trusts one certificate
 * bundled as a raw resource. createSslContext reads that certificate and stores it in an in-memory
 * key store under its subject DN. Trust and key managers are then built from that store. Every
 * factory method catches any exception and returns null, so callers must handle a null client.
 */
package lime.taxi.key.lib.web;

import android.content.res.Resources;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.HttpClientBuilder;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.ClientApplication;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.apache.http.client.HttpClient;

public class WebClients {

    /**
     * Used for the connect timeout and socket read timeout of the Apache client only; the OkHttp
     * client keeps its library defaults.
     */
    private static int timeoutMs = 10000;
    public static HttpClient createHttpClient() {
        try {
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(timeoutMs)
                    .build();
            SocketConfig socketConfig = SocketConfig.custom()
                    .setSoTimeout(timeoutMs)
                    .build();


            return HttpClientBuilder.create()
                    .setSSLContext(createSslContext())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .setDefaultSocketConfig(socketConfig)
                    .setDefaultRequestConfig(requestConfig)
                    .disableAutomaticRetries()
                    .build();
        } catch (Exception e) {
            return null;
        }
    }

    public static SSLContext createSslContext() {
        try {

            Resources resources = ClientApplication.getInstance().getResources();
            // The stream is closed in the finally block even when certificate parsing throws.
            InputStream caInput = resources.openRawResource(R.raw.servercert);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate cert;
            try {
                cert = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            X509Certificate uwcert = (X509Certificate) cert;
            // The subject's distinguished name becomes the alias of the single key store entry.
            String certDN = uwcert.getSubjectX500Principal().getName();

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) initialises an empty store; setCertificateEntry would throw on an
            // unloaded store.
            keyStore.load(null, null);
            keyStore.setCertificateEntry(certDN, cert);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The resulting trust managers accept only chains that lead to the one bundled
            // certificate.
            tmf.init(keyStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            String kmfAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(kmfAlgorithm);
            // The store holds only a certificate entry and no private key, so these key managers
            // have no client key to present.
            kmf.init(keyStore, null);
            KeyManager[] keyManagers = kmf.getKeyManagers();

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the context use its default source.
            context.init(keyManagers, trustManagers, null);
            return context;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Limited to HTTP/1.1, with a 2 000 000-byte response cache in the app cache directory. If
     * createSslContext returns null, getSocketFactory throws, and the catch returns null.
     */
    public static OkHttpClient createOkHttpClient()
    {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1));


            return builder
                    .sslSocketFactory(createSslContext().getSocketFactory(), defaultTrustManager())
                    .cache(new Cache(ClientApplication.getInstance().getCacheDir(), 2000000))
                    .hostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Requires the platform default factory to yield exactly one X509TrustManager; otherwise it
     * throws IllegalStateException, which createOkHttpClient turns into a null result.
     */
    private static X509TrustManager defaultTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        // Passing a null KeyStore makes the factory use the system's default trusted certificates.
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:"
                    + Arrays.toString(trustManagers));
        }
        return (X509TrustManager) trustManagers[0];
    }
}
