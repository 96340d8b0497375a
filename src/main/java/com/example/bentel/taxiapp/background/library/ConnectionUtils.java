package com.example.bentel.taxiapp.background.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.bentel.taxiapp.background.ws.Urls;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Network checks made before each server call.
 */
public class ConnectionUtils {

    private static final int PING_TIMEOUT = 1500;

    /**
     * A cached pool gives each connect its own thread, so one still hanging after the wait does
     * not hold up the next ping.
     */
    private static final ExecutorService pingExecutor = Executors.newCachedThreadPool();

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Connected, and the server of {@link Urls#API} answers a TCP connect. Screens call it on the
     * main thread, so the connect runs on a worker and is waited for at most PING_TIMEOUT ms.
     */
    public static boolean isConnectedPing(Context context) {
        if (!isConnected(context)) {
            return false;
        }
        try {
            URI uri = URI.create(Urls.API);
            int port = uri.getPort() != -1 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
            return pingExecutor.submit(() -> {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(uri.getHost(), port), PING_TIMEOUT);
                    return true;
                }
            }).get(PING_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        }
    }
}
