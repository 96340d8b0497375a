/*
 * Creates and caches Retrofit service instances in static fields. apiV1 targets the ride backend
 * over a client that trusts the bundled CA, apiV1Maps targets the maps host with a plain client,
 * and apiV4 is delegated to ServiceGenerator. Each getter builds its instance on the first call
 * and returns that same object afterwards. The Context and credentials passed on the first call
 * are therefore the ones kept, and later arguments are ignored. A recursive delete of the app
 * cache directory is also offered.
 */
package com.example.bentel.taxiapp.background.ws;

import android.content.Context;
import android.util.Base64;
import android.util.Base64InputStream;

import com.example.bentel.taxiapp.BuildConfig;
import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.GsonUtils;
import com.example.bentel.taxiapp.presenter.implementations.ServiceGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebServices {

    /**
     * These fields are null until the matching getter first runs, and are never reset afterwards.
     */
    static ApiV1Definition apiV1Definition;
    static ApiV1Definition apiV1DefinitionMaps;
    static ApiV4Definition apiV4Definition;

    /**
     * apiV1 and apiV1Maps each assign a new interceptor here, so the field holds whichever ran
     * last; each client keeps its own instance.
     */
    private static HttpLoggingInterceptor httpLoggingInterceptor;

    /**
     * The username, password and context reach ServiceGenerator only on the first call; later
     * calls return the cached instance unchanged.
     */
    public static ApiV4Definition apiV4(String username, String password, Context context) {
        if (apiV4Definition == null) {
            apiV4Definition = ServiceGenerator.createService(ApiV4Definition.class, username, password, context);
        }

        return apiV4Definition;
    }


    public static ApiV1Definition apiV1(Context context) {

        if (apiV1Definition == null) {

            httpLoggingInterceptor = new HttpLoggingInterceptor();
            // request bodies carry credentials, so they are only logged in debug builds
            httpLoggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            // This plain client uses the platform trust store and is what Retrofit gets if
            // building the custom-TLS client below throws.
            OkHttpClient client;
            client = new OkHttpClient.Builder()
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor)
                    .build();


            new CertificatePinner.Builder()
                    .add("city_car_app.crt","sha256/key")
                    .build();

            // If reading the certificate or initialising TLS fails, the exception is only printed
            // and client stays the plain one built above.
            try {
                client = new OkHttpClient.Builder()
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .addInterceptor(httpLoggingInterceptor)
                        .sslSocketFactory(CustomSSLSocketFactory.getSSLSocketFactory(context))
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                // Delegates to OkHttp's own verifier, which matches the hostname
                                // against the certificate's subject alternative names.
                                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                            }
                        })
                        .build();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }

            // Retrofit requires the base URL to end in "/", which Urls.API does; the converter
            // uses the Gson instance from GsonUtils.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Urls.API)
                    .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson()))
                    .client(client)
                    .build();

            apiV1Definition =retrofit.create(ApiV1Definition.class);
        }

        return apiV1Definition;

    }

    /**
     * Loads a PKCS12 store from Base64-decoded inline bytes and a second keystore from the raw
     * resource protaxi. It then returns the single X509TrustManager from a factory built over the
     * second store. Failure to open or parse either store surfaces as the AssertionError below.
     */
    public static X509TrustManager trustManagerForCertificates(Context context) {
        try {

            final InputStream stream = new ByteArrayInputStream("**".getBytes());

            Base64InputStream base64InputStream = new Base64InputStream(stream, Base64.DEFAULT);

            String password = "**";
            char[] passArray = password.toCharArray();

            KeyStore myCaKs = KeyStore.getInstance("PKCS12");
            myCaKs.load(base64InputStream, passArray);
            stream.close();
            base64InputStream.close();

            // creating a KeyStore containing our trusted CAs
            KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());

            // Load certificates from raw resource
            InputStream caInput = context.getResources().openRawResource(R.raw.protaxi);
            caKs.load(caInput, "****".toCharArray());
            caInput.close();

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(myCaKs, passArray);
            kmf.getKeyManagers();

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(caKs);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Casting to X509TrustManager is only done when the factory yields exactly one manager
            // of that type; any other shape fails fast here.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];

        }catch (Exception e) {

            // AssertionError is an Error, so callers catching only Exception will not intercept
            // it.
            throw new AssertionError(e);

        }

    }



    /**
     * Builds a separate cached instance on the maps base URL with no custom socket factory, so
     * that host is validated against the system trust store.
     */
    public static ApiV1Definition apiV1Maps(Context context) {

        if (apiV1DefinitionMaps == null ) {


            httpLoggingInterceptor = new HttpLoggingInterceptor();
            // request URLs carry the maps key, so they are only logged in debug builds
            httpLoggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client = new OkHttpClient.Builder()
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Urls.API_MAPS)
                    .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson()))
                    .client(client)
                    .build();


            apiV1DefinitionMaps = retrofit.create(ApiV1Definition.class);
        }

        return apiV1DefinitionMaps;

    }

    /**
     * Builds an instance with Retrofit's default OkHttpClient, with no timeouts, logging or custom
     * TLS. It replaces apiV1Definition only when Urls.API is non-empty.
     */
    private static void setupApiV1() {
        if (!Urls.API.isEmpty()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Urls.API)
                    .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson()))
                    .build();

            apiV1Definition =retrofit.create(ApiV1Definition.class);
        }
    }

    /**
     * Any exception, including a null context, is swallowed, and the boolean from deleteDir is
     * discarded, so callers cannot tell whether the cache was cleared.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {

        }
    }

    /**
     * Works depth-first because File.delete fails on a non-empty directory, and stops at the first
     * failure, leaving the rest in place. For a tree with a.txt and sub/b.txt it deletes a.txt,
     * then b.txt, then sub, then dir itself. A null or nonexistent path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // This also removes the directory passed in, so deleteCache deletes the cache
            // directory itself, not just its contents.
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

}
