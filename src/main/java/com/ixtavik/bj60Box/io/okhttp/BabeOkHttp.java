/*
 * Wraps an OkHttpClient so that requests share one configured client. setTrustrCertificates
 * replaces the shared base client with one that trusts only the given certificates. builder()
 * captures whichever base is current, so wrappers made earlier keep the old trust. getReq sends an
 * asynchronous GET and sorts the outcome into HttpCallback's success or failure, parsing the body
 * as a JSON object.
 */
package com.ixtavik.bj60Box.io.okhttp;

import com.ixtavik.bj60Box.io.HttpCallback;
import com.ixtavik.cbox.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client over OkHttp. After setTrustrCertificates, every client that builder() gives trusts
 * exactly the certificates read from that stream, for HTTPS and WSS alike.
 */
public class BabeOkHttp {
    private static final String TAG = BabeOkHttp.class.getSimpleName();
    /**
     * Volatile so a builder() call on another thread sees the client set by setTrustrCertificates;
     * before that it is a default client.
     */
    private static volatile OkHttpClient baseClient = new OkHttpClient();

    private final OkHttpClient client;

    private BabeOkHttp(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Every X.509 certificate in the stream goes into an empty in-memory key store, and a trust
     * manager over those certificates becomes the base. The stream is always closed. A certificate
     * or TLS error comes out as an IOException and leaves the base unchanged.
     */
    public static void setTrustrCertificates(InputStream in) throws IOException {
        try {
            Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509").generateCertificates(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null gives an empty store, so no certificates are trusted besides the
            // ones added below.
            keyStore.load(null, null);
            int index = 0;
            for (Certificate certificate : certificates) {
                // Aliases only need to be distinct: 0, 1, 2 in stream order.
                keyStore.setCertificateEntry(Integer.toString(index++), certificate);
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            // OkHttp's sslSocketFactory takes the trust manager together with the factory, so the
            // same manager is kept for both.
            X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            // A fresh builder, so apart from TLS the new base has OkHttp's default settings.
            baseClient = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .build();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    public static BabeOkHttp builder() {
        return new BabeOkHttp(baseClient);
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Runs the GET on OkHttp's threads. A body that is no JSON object, a status other than 2xx or
     * no answer at all (status 0) ends in onFailure.
     */
    public void getReq(final String tag, final String url, final HttpCallback<JSONObject> callback) {
        Request request = new Request.Builder().url(url).tag(tag).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "get", url, "failed:", e);
                callback.onFailure(tag, 0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                // try-with-resources closes the body on every path. The body is read before the
                // status check so that error bodies reach onFailure.
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? null : responseBody.string();
                }
                if (!response.isSuccessful() || body == null) {
                    callback.onFailure(tag, response.code(), body);
                    return;
                }
                JSONObject json;
                try {
                    // A 2xx body that is a JSON array or plain text throws here and is reported
                    // through onFailure with its status code.
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    callback.onFailure(tag, response.code(), body);
                    return;
                }
                callback.onSuccess(tag, response.code(), body, json);
            }
        });
    }
}
