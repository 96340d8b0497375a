/*
 * Creates Retrofit service interfaces for Urls.API_SEGURO from one static OkHttp builder and one
 * Retrofit builder shared by all callers. A call with a non-empty user name and password turns
 * them into a Basic authorization token. It then adds an AuthenticationInterceptor for that token
 * and rebuilds the shared Retrofit with a new client. Later calls without a token reuse whichever
 * Retrofit was built last.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;
import android.text.TextUtils;

import com.example.bentel.taxiapp.background.ws.CustomSSLSocketFactory;
import com.example.bentel.taxiapp.background.ws.Urls;

import java.io.IOException;
import java.security.GeneralSecurityException;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
    private static Retrofit.Builder builder = new Retrofit.Builder().baseUrl(Urls.API_SEGURO).addConverterFactory(GsonConverterFactory.create());
    private static Retrofit retrofit = builder.build();


    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null, null, null);
    }

    public static <S> S createService(Class<S> serviceClass, final String userName, final String password, Context context) {
        try {
            // Errors while loading the socket factory are swallowed, and the builder keeps its
            // previous factory. The new factory only reaches Retrofit when a client is rebuilt
            // below.
            httpClient.sslSocketFactory(CustomSSLSocketFactory.getSSLSocketFactory(context));
        } catch (IOException e) {
        } catch (GeneralSecurityException e) {
        }
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            String authToken = Credentials.basic(userName, password);
            return createService(serviceClass, authToken);
        }
        return createService(serviceClass, null);
    }

    public static <S> S createService(Class<S> serviceClass, String authToken) {
        if (!TextUtils.isEmpty(authToken)) {
            AuthenticationInterceptor interceptor =
                    new AuthenticationInterceptor(authToken);

            // contains relies on AuthenticationInterceptor's equals. When the new interceptor
            // matches one already added, neither the client nor Retrofit is rebuilt.
            if (!httpClient.interceptors().contains(interceptor)) {
                httpClient.addInterceptor(interceptor);
                builder.client(httpClient.build());
                retrofit = builder.build();
            }
        }
        return retrofit.create(serviceClass);
    }
}
