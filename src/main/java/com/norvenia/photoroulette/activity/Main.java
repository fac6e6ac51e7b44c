/*
 * Main screen that shows the current roulette image and its controls. onResume registers the
 * receiver, then does one of three things: opens ChoosePhoto when no source photo exists, shows
 * the full layout with the pool's current image, or shows a stub with the original photo. It then
 * asks the pool to start processing if a network exists. contentState records which layout fills
 * main_content, and imageView and nextButton are re-bound on each swap. Dialogs, share counting
 * and error labels are handled here too.
 */
package com.norvenia.photoroulette.activity;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.norvenia.photoroulette.AnalyticsTracker;
import com.norvenia.photoroulette.ImagePool;
import com.norvenia.photoroulette.PhotoUtils;
import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.loader.PicassoHelper;
import com.norvenia.photoroulette.receiver.WidgetProvider;
import com.norvenia.photoroulette.service.PhotoProcessingService;

import java.io.File;
import java.io.IOException;

public class Main extends BugSenseActivity implements View.OnClickListener {

	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts reach it only while the
	 * screen is in front.
	 */
	private final BroadcastReceiver receiver = new MainMessageReceiver(this);
	private final View.OnClickListener galleryListener = new OpenHistoryListener(this);
	private final View.OnClickListener nextListener = new NextImageClickListener(this);

	private ImageView imageView;
	private Button nextButton;
	
	ImagePool imageStore;
	/**
	 * Number of processed images waiting in the pool, shown as text on the next button.
	 */
	int pendingCount;

	/**
	 * Converts density-independent pixels with the system display metrics. The cast truncates, so
	 * 10 dp at density 1.5 gives 15 px and 3 dp gives 4 px, not 4.5.
	 */
	public static int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				Resources.getSystem().getDisplayMetrics());
	}

	private void showImage(File file) {
		// Cancelling any request still bound to the view stops an older, slower load from
		// overwriting this file.
		Picasso.with(this.getApplicationContext()).cancelRequest(imageView);

		PicassoHelper.loadImage(this, Uri.fromFile(file)).into(imageView);
	}

	/**
	 * A null name shows the pool's current image and refreshes the pending count. A name switches
	 * to the full layout and shows that history file with a fade-in. Either way, the no-face alert
	 * button is then shown or hidden from preferences.
	 */
	void loadBitmap(String historyFileName) {
		if (historyFileName == null) {
            try {
                setPendingCount(imageStore.getAvailableCount());
                File file;
                try {
                    file = imageStore.getCurrent();
                } catch (IOException e) {
                    Log.w("Roulette.Main", "recovering current image");
                    file = imageStore.nextFromBuffer();
                }

                showImage(file);

            } catch (Throwable e) {
                Log.e("Roulette.Main", "could not current bitmap", e);
                setErrorLabel(this, R.string.error_file);
            }

        } else {

			showFullContent();

			// animate showing main image
			Animation animation = AnimationUtils.loadAnimation(
					this,
					android.R.anim.fade_in);
			imageView.startAnimation(animation);
			try {
				showImage(new File(historyFileName));
			} catch (Throwable e) {
				Log.e("Roulette.Main", "could not load bitmap", e);
			}

		}
		// The alert is visible only when no_face is set and suppress_no_face_warning is not. Both
		// default to false, so with neither stored it stays hidden.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		findViewById(R.id.alertButton).setVisibility(
				prefs.getBoolean("suppress_no_face_warning", false) == false &&
						prefs.getBoolean("no_face", false) ? View.VISIBLE : View.GONE);

	}

	void setPendingCount(int count) {
		// The stub layout has no next button, so in that state the count is not stored either.
		if (nextButton == null) return;

		this.pendingCount = count;
		
        // A positive count, such as 3, shows the reload icon with "3". Zero or less shows the wait
        // icon with no text.
        if (this.pendingCount > 0) {
            nextButton.setBackgroundResource(R.drawable.i_app_reload_selector);
            nextButton.setText(String.valueOf(count));
        } else {
            nextButton.setBackgroundResource(R.drawable.i_app_wait_selector);
            nextButton.setText(null);
        }
	}
	
	/**
	 * resId 0 hides the error text. Any other id goes into the label, or into a toast when the
	 * current layout has no label. error_bad_image also shows a toast and reopens the photo
	 * chooser under request 2, where a cancelled choice finishes this screen. Errors are logged,
	 * not thrown.
	 */
	void setErrorLabel(Activity act, int resId) {
		try {
			if (resId == 0) {
				act.findViewById(R.id.errorText).setVisibility(View.GONE);
			} else {
                TextView errorLabel = (TextView) act.findViewById(R.id.errorText);
                if(errorLabel == null) {
                    Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
                } else {
                    errorLabel.setVisibility(View.VISIBLE);
                    errorLabel.setText(resId);
                }

                if(resId == R.string.error_bad_image) {
                    Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
                    startActivityForResult(new Intent(act, ChoosePhoto.class), 2);
                }
			}
		} catch (Throwable e) {
			Log.e(
					"Roulette.Main",
					"setErrorLabel",
					e);
		}
	}

	/**
	 * Which layout fills main_content: 0 none yet, 1 stub, 2 full.
	 */
	private int contentState = 0; // 0 - init, 1 - stub, 2 - full

	private void setContentLayout(int layoutId) {
		ViewGroup contentPane = (ViewGroup) findViewById(R.id.main_content);
		// Clears the previous layout so the two never stack up inside the content pane.
		contentPane.removeAllViews();
		getLayoutInflater().inflate(layoutId, contentPane, true);
	}

	private void showFullContent() {
		Log.i("Roulette.Main", "contentFull");

		// Already full, so the bound views and listeners are kept as they are.
		if (contentState == 2) {
			return;
		}

		setContentLayout(R.layout.main_full);
		imageView = (ImageView) findViewById(android.R.id.primary);
        nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(nextListener);
        findViewById(R.id.galleryButton).setOnClickListener(galleryListener);

		findViewById(R.id.settingsButton).setOnClickListener(this);
		findViewById(R.id.shareButton).setOnClickListener(this);
        findViewById(R.id.alertButton).setOnClickListener(this);
        findViewById(R.id.getProButton).setOnClickListener(this);

		contentState = 2;
	}

	/**
	 * Unlike the full layout, the stub shows the original photo again on every call, even when it
	 * is already inflated.
	 */
	final void showStubContent() {
		Log.i("Roulette.Main", "contentStub");

		if (contentState != 1) {
			setContentLayout(R.layout.main_stub);
		    findViewById(R.id.galleryButton).setOnClickListener(galleryListener);
			imageView = (ImageView) findViewById(android.R.id.primary);
			// Clearing nextButton turns setPendingCount into a no-op while the stub is shown.
			nextButton = null;
			
			contentState = 1;
		}

		showImage(ChoosePhoto.getOriginalFile(this));

        // When the processing service is idle, the pool moves to its next buffered image. The
        // returned file is not used here, and failures are only logged.
        if(!PhotoProcessingService.isBusy()) {
            try {
                imageStore.nextFromBuffer();
            } catch (Throwable e) {
                Log.w("Roulette.Main", "recovering current image failed");
            }
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
		// Request 2 is the photo chooser: without RESULT_OK there is no source photo, so the
		// screen closes. Request 1001 counts shares and may offer the rating dialog.
		switch (requestCode) {
			case 2: {
				final boolean isPhotoChosen = resultCode == Activity.RESULT_OK;
				if (!isPhotoChosen) {
					finish();
				}
			}
			break;
			case 1001: {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				int count = prefs.getInt("share_counter", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("share_counter", count + 1);
				editor.commit();

				// The check uses the count from before this increment. The rating dialog therefore
				// appears on the 1st, 4th and 7th share, and so on, until dont_show_rate is set.
				if (!prefs.getBoolean("dont_show_rate", false) && count % 3 == 0) {
					showDialog(1001);
				}
			}
		}
	}

    @Override
    public void onClick(View view) {
		switch (view.getId()) {
			case R.id.settingsButton:
				startActivity(new Intent(this.getApplicationContext(), Preferences.class));
				break;
            case R.id.getProButton:
                showDialog(101);
                break;
            case R.id.alertButton:
                showDialog(0);
                break;
			case R.id.shareButton:
				try {
					PhotoUtils.sharePhoto(this, imageStore.getCurrent());
				} catch (IOException e) {
					Log.e("Roulette.Main", "nothing to share", e);
				}
				break;
			default:
				// Only the four buttons bound to this in showFullContent may reach here; any other
				// id throws.
				throw new IllegalStateException("id");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

        // Analytics are reported only on a fresh start, not on recreation, together with the
        // number of home screen widgets placed.
        if (savedInstanceState == null) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
            int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(this, WidgetProvider.class));
            AnalyticsTracker.trackMainWindowShown(getApplicationContext(), widgetIds.length);
        }

        if(imageStore == null) {
            imageStore = new ImagePool(this.getApplicationContext());
        }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog ids: 0 is the no-face warning, 1001 the rating prompt and 101 the upgrade offer.
		// Any other id, including 1 from onResume, goes to the base class.
		switch (id) {
			case 0:
				dialog = new Dialog(
						this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.no_face_dialog);
				dialog.setOnCancelListener(new NoFaceWarningCancelListener(this, dialog));
				dialog.findViewById(android.R.id.button1).setOnClickListener(new NoFaceChoosePhotoClickListener(
						this,
						dialog));
				break;
			case 1001: {
				dialog = new Dialog(
						this);
				dialog.setTitle(R.string.rate_title);
				dialog.setContentView(R.layout.rate_us_dialog);
				dialog.findViewById(android.R.id.button1).setOnClickListener(new RateAppClickListener(
						this,
						dialog));
				dialog.findViewById(android.R.id.button2).setOnClickListener(new DismissDialogListener(
						this,
						dialog));
				dialog.findViewById(android.R.id.closeButton).setOnClickListener(new DontShowRateClickListener(
						this,
						dialog));
			}
			break;
            case 101: {
                dialog = new Dialog(
                        this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.go_pro_dialog);
                dialog.findViewById(android.R.id.button1).setOnClickListener(new GoProClickListener(this));
                break;
            }
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		try {
			// Unregistering a receiver that is not registered throws, for example when
			// registration in onResume failed. That case is logged and the pause continues.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			Log.e(
					"Roulette.Main",
					"onPause",
					e);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			IntentFilter indFilter = new IntentFilter();
			indFilter.addAction("com.norvenia.photoroulette.message.indicator_update");
			indFilter.addAction("com.norvenia.photoroulette.message.exception");
			registerReceiver(
					receiver,
					indFilter);
		} catch (Exception e) {
			Log.e(
					"Roulette.Main",
					"IntentFilter can't be registered",
					e);
		}

		try {
			// This filter matches only intents that carry an image MIME type, so it is registered
			// separately from the two untyped actions above.
			IntentFilter nextFilter = new IntentFilter();
			nextFilter.addAction("com.norvenia.photoroulette.message.next_selected");
			nextFilter.addDataType("image/*");
			registerReceiver(
					receiver,
					nextFilter);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			Log.e(
					"Roulette.Main",
					"IntentFilter can't be registered",
					e);
		}

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With background data off, only the dialog is shown; no content is loaded and no
		// processing is requested.
		if (!cm.getBackgroundDataSetting()) {
			showDialog(1);
		} else {
			final Context appCtx = getApplicationContext();

			// With no source photo yet, the chooser opens with the HIDE_NAVI_BACK action and this
			// method stops. onActivityResult closes the screen if the user does not pick a photo.
			if (!ChoosePhoto.getOriginalFile(appCtx).exists()) {
				Intent chooseIntent = new Intent(appCtx, ChoosePhoto.class);
                chooseIntent.setAction("HIDE_NAVI_BACK");
				startActivityForResult(chooseIntent, 2);
				return;
			}
			if (imageStore.hasCurrent()) {
				// only if has image
				showFullContent();
				loadBitmap(null);
			} else {
				showStubContent();
			}
			NetworkInfo nfo = cm.getActiveNetworkInfo();
			// With no active network, the error label is shown and no processing is requested.
			if (nfo == null) {
				setErrorLabel(
						this,
						R.string.no_networks_available);
			} else {
				try {
					// After a successful request, the error label is cleared by passing 0.
					imageStore.requestProcessing();
					setErrorLabel(
							this,
							0);
				} catch (IOException e) {
					Log.e(
							"Roulette.Main",
							"OnResume",
							e);
					setErrorLabel(
							this,
							R.string.error_file);
				}
			}
		}
	}
}
