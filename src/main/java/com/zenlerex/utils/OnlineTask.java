package com.zenlerex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.zenlerex.App;

/**
 * Runs one of two tasks on the main thread: the first when the device reports a connected
 * network, the second otherwise. It makes no network call of its own.
 */
public class OnlineTask {
    private final Runnable online;
    private final Runnable offline;

    public OnlineTask(Runnable online, Runnable offline) {
        this.online = online;
        this.offline = offline;
    }

    public void execute() {
        ConnectivityManager manager = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(connected ? online : offline);
    }
}
