/*
 * Sends one analytics event as a fire-and-forget HTTP GET that carries the shared device id, the
 * event code and an optional raw query fragment; every failure is silently dropped.
 */
package com.norvenia.photoroulette;

import android.text.TextUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class AnalyticsEventTask implements Runnable {
    final String eventExtra;
    final int eventCode;

    AnalyticsEventTask(String eventExtra, int eventCode) {
        this.eventExtra = eventExtra;
        this.eventCode = eventCode;
    }

    @Override
    public void run() {
        String param = "";

        if (!TextUtils.isEmpty(eventExtra)) {
            // With extra "widget_installed=1" and code 3, the query ends in
            // "&event=3&widget_installed=1".
            param = "&" + eventExtra;
        }

        try {
            HttpClient httpClient = new DefaultHttpClient();
            String uri = "http://analytics-host.example/add-event?imei=" + AnalyticsTracker.deviceId + "&event=" + eventCode + param;
            try {
                httpClient.execute(new HttpGet(uri));
            } finally {
                // Shutting down the connection manager releases the per-call client whether or not
                // the request threw.
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Throwable e) {
        }
    }
}
