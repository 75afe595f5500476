/*
 * Replaces the process-wide defaults of HttpsURLConnection with a TLS context whose trust manager
 * accepts every certificate chain and a host name verifier that accepts every host. Connections
 * that use those defaults then finish their handshake without either check. If building the
 * context fails, the error is logged and the defaults stay as they were.
 */
package com.evleren.app.Libraries.Others;

import android.annotation.SuppressLint;
import android.util.Log;

import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Lets the app's HTTPS connections complete their handshake with any server certificate and
 * host name.
 */
public class ssl_handler {

    @SuppressLint({"TrustAllX509TrustManager", "BadHostnameVerifier"})
    public void handleSSLHandshake() {
        try {
            // The check methods return normally, which is how a trust manager accepts a chain, and
            // the empty array names no accepted issuers.
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }};

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            // Only connections created after this call pick up the new factory and verifier.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            Log.e("ssl_handler", e.toString());
        }
    }

}
