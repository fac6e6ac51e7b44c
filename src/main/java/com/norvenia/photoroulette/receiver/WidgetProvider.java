/*
 * Drives the home-screen widget. It builds RemoteViews from widget_layout, sets the frame to open
 * Main and the counter text to send ACTION_NEXT_IMAGE to WidgetAction, then fills in a preview, an
 * available-image count and a status line. onUpdate does a full update from ImagePool's current
 * image and count. onReceive turns the app's next_selected, indicator_update and exception
 * broadcasts into partial updates, then passes every intent to the base class. Previews load
 * through Picasso straight into the RemoteViews for all widget ids.
 */
package com.norvenia.photoroulette.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.activity.Main;
import com.norvenia.photoroulette.ImagePool;
import com.norvenia.photoroulette.loader.ScreenSize;
import com.norvenia.photoroulette.loader.PicassoHelper;
import com.norvenia.photoroulette.service.WidgetAction;

import java.io.File;
import java.io.IOException;

public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Uses request code 0 and no flags, so every call matches the same service intent and returns
	 * an equal PendingIntent.
	 */
	private PendingIntent nextImageIntent(Context context) {
		Intent nextImage = new Intent(context, WidgetAction.class);
		nextImage.setAction("ACTION_NEXT_IMAGE");
		return PendingIntent.getService(context, 0, nextImage, 0);
	}

	/**
	 * A count below one shows the icon and hides the number; otherwise the number replaces the
	 * icon, e.g. 3 shows the text "3".
	 */
	private static void setIndicator(int numImages, RemoteViews views) {
		if(numImages <1 ) {
			views.setViewVisibility(android.R.id.icon1, View.VISIBLE);
			views.setViewVisibility(android.R.id.text1, View.GONE);
		} else {
			views.setViewVisibility(android.R.id.icon1, View.GONE);
			views.setViewVisibility(android.R.id.text1, View.VISIBLE);
			views.setTextViewText(android.R.id.text1, String.valueOf(numImages));
		}
	}

	/**
	 * Ids below one, including the 0 default for a missing code extra, show the waiting text
	 * instead of a resource lookup.
	 */
	private static void setStatusText(Context context, int messageId, RemoteViews views) {
		if(messageId < 1) {
			views.setTextViewText(android.R.id.text2, context.getResources().getString(R.string.waiting));
		} else {
			views.setTextViewText(android.R.id.text2, context.getResources().getString(messageId));
		}
	}

	private void resetIndicator(Context context, RemoteViews views) {
		setIndicator(0, views);
	}

	/**
	 * Any Picasso request still in flight for the same view is cancelled first, so an earlier load
	 * cannot land after this one. The image is sized to ScreenSize.minSize and pushed to every
	 * widget id given. A null path throws, which the callers' catch blocks log.
	 */
	private static void loadPreview(Context ctx, String path, RemoteViews views, int[] widgets) {
		if(path == null) throw new IllegalArgumentException("path");
		int previewSize = ScreenSize.minSize;
		Picasso.with(ctx.getApplicationContext()).cancelRequest(views, android.R.id.content);
		PicassoHelper.loadImageSized(ctx.getApplicationContext(),
				Uri.fromFile(new File(path)), previewSize).into(views, android.R.id.content, widgets);
	}

	@Override
	public void onEnabled (Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v("WidgetProvider", action);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Every instance of this provider receives the same views.
		int[] widgets = manager.getAppWidgetIds(new ComponentName(context, getClass()));
		// Views are rebuilt on every broadcast and merged into the widget as a partial update, so
		// what a broadcast does not set, such as the preview or the count, stays as it was.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		try {
			Intent mainIntent = new Intent(context, Main.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			views.setOnClickPendingIntent(android.R.id.widget_frame, PendingIntent.getActivity(context, 0, mainIntent, 0));
			// Tapping the counter asks for the next image, while the rest of the frame opens Main.
			views.setOnClickPendingIntent(android.R.id.text1, nextImageIntent(context));
			if("com.norvenia.photoroulette.message.next_selected".equals(action)) {
				Uri uri = intent.getData();
				if(uri != null) {
					loadPreview(context, uri.getPath(), views, widgets);
				}
			} else if("com.norvenia.photoroulette.message.indicator_update".equals(action)) {
				setIndicator(intent.getIntExtra("size", 0), views);
				// If getCurrent throws IOException, the catch resets the indicator to the icon,
				// overriding the count set on the previous line.
				loadPreview(context, new ImagePool(context.getApplicationContext()).getCurrent().getPath(), views, widgets);
			} else if("com.norvenia.photoroulette.message.exception".equals(action)) {
				setStatusText(context, intent.getIntExtra("code", 0), views);
			}
		} catch (IOException e) {
			// An IOException from ImagePool leaves the widget in its empty-state icon.
			resetIndicator(context, views);
		} catch (Exception e) {
			Log.e("WidgetProvider", "onReceive", e);
		} finally {
			// Runs even after an exception, so whatever was set before the failure is still
			// applied.
			for (int widgetId : widgets) {
				manager.partiallyUpdateAppWidget(widgetId, views);
			}
			// Lets AppWidgetProvider dispatch the standard widget actions, including update to
			// onUpdate.
			super.onReceive(context, intent);
		}
	}

	/**
	 * A full update replaces the whole view tree, so both click handlers are set again here.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] widgets) {
		Intent intent = new Intent(context, Main.class);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		views.setOnClickPendingIntent(android.R.id.widget_frame, pending);
		views.setOnClickPendingIntent(android.R.id.text1, nextImageIntent(context));
		try {
			ImagePool pool = new ImagePool(context.getApplicationContext());
			loadPreview(context, pool.getCurrent().getPath(), views, widgets);
			// Runs only after the preview has been queued; if getCurrent fails, the count is never
			// read and the icon is shown instead.
			setIndicator(pool.getAvailableCount(), views);
		} catch (IOException e) {
			resetIndicator(context, views);
		} catch (Exception e) {
			Log.e("WidgetProvider", "onUpdate", e);
		} finally {
			for (int widgetId : widgets) {
				manager.updateAppWidget(widgetId, views);
			}
		}
	}
}
