/*
 * Reports UI actions on two channels: a lazily built tracker object shared process-wide, and a
 * custom HTTP event that AnalyticsEventTask sends from a fresh thread. initTracking should run
 * first, because it fills deviceId, which each HTTP event embeds; until then the URL carries
 * "imei=null". The track, init and stop methods catch tracker-side exceptions.
 */
package com.norvenia.photoroulette;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.n;

public class AnalyticsTracker {
    /**
     * Double-checked lazy init: volatile makes the object built under the class lock visible to
     * threads that read it without locking.
     */
    private static volatile n tracker;
    static String deviceId = null;

    public static n getTracker(Context context) {
        n t = tracker;
        if (t == null) {
            synchronized (AnalyticsTracker.class) {
                t = tracker;
                if (t == null) {
                    tracker = t = c.a(context).a(R.xml.analytics_tracker);
                }
            }
        }
        return t;
    }

    /**
     * A new thread per event keeps the network call off the caller's thread; nothing joins it.
     */
    private static void sendEvent(int eventId, String eventExtra) {
        new Thread(new AnalyticsEventTask(eventExtra, eventId)).start();
    }

    public static void initTracking(Activity activity) {
        try {
            c instance = c.a((Context) activity);
            instance.a(false);
            instance.a(activity.getApplication());
            instance.a(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Fetched only while empty, so a stored id, including the fallback, is kept.
            if (TextUtils.isEmpty(deviceId)) {
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }
        } catch (Throwable e) {
            // Any failure, including a null service, leaves "unknown", so events still go out.
            deviceId = "unknown";
        }
    }

    public static void trackMainWindowShown(Context context, int widgetCount) {
        try {
            getTracker(context).a(new g().a("ui_action").b("MainWindowShown").c(String.valueOf(widgetCount)).a());
        } catch (Exception e) {
        }
        // widgetCount 0 sends "widget_installed=2" and a positive count sends "=1"; a negative
        // count also gives "2".
        sendEvent(3, "widget_installed=" + (widgetCount > 0 ? "1" : "2"));
    }

    public static void stopTracking(Activity activity) {
        try {
            c.a((Context) activity).c(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackProcessing(Context context) {
        try {
            getTracker(context).a(new g().a("ui_action").b("Processing").a());
        } catch (Exception e) {
        }
        sendEvent(1, null);
    }

    public static void trackNextImage(Context context) {
        try {
            getTracker(context).a(new g().a("ui_action").b("NextImage").a());
        } catch (Exception e) {
        }
        sendEvent(2, null);
    }

    /**
     * Unlike the processing and next-image events, this method and trackNewImageSelected send no
     * HTTP event.
     */
    public static void trackWidgetAdded(Context context) {
        try {
            getTracker(context).a(new g().a("ui_action").b("WidgetAdded").a());
        } catch (Exception e) {
        }
    }

    public static void trackNewImageSelected(Context context) {
        try {
            getTracker(context).a(new g().a("ui_action").b("NewImageSelected").a());
        } catch (Exception e) {
        }
    }
}
