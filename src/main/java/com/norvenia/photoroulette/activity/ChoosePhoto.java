/*
 * Lets the user take a photo or pick one from the gallery, hands it to ChosePhotoConfirm with
 * original.jpg as the target path, then starts PhotoProcessingService on that file and finishes
 * with RESULT_OK. onActivityResult routes three request codes: camera (1) and gallery (2) both
 * open the confirm screen under code 0, and an OK result for code 0 calls finishWithPhoto.
 * cameraFile links launchCamera to the camera result and is saved in instance state so it survives
 * recreation. When opened for a widget, the widget id is echoed back in the result.
 */
package com.norvenia.photoroulette.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvenia.photoroulette.AnalyticsTracker;
import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.loader.PicassoHelper;
import com.norvenia.photoroulette.service.PhotoProcessingService;

import java.io.File;

public class ChoosePhoto extends BugSenseActivity {

    /**
     * Static so other code can find the same shared file; every path that reads or writes the
     * chosen photo goes through here.
     */
    public static File getOriginalFile(Context context) {
        return new File(context.getExternalFilesDir(""), "original.jpg");
    }

    private ImageView previewView;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries a widget id, which decides
     * whether finishWithPhoto adds it to the result.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    final void pickFromGallery(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickIntent, 2);
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }catch (Throwable e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private File originalFile() {
        return getOriginalFile(getApplicationContext());
    }

    private void loadPreview(File file) {
        try {
            PicassoHelper.loadImage(this, Uri.fromFile(file))
                    .into(this.previewView);
        } catch (Throwable e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The network check only warns; the service is started whether or not a connection exists.
     */
    private void finishWithPhoto(File file, int selectedFrom) {
        Uri uri = Uri.fromFile(file);

        loadPreview(file);

        ConnectivityManager connman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connman.getActiveNetworkInfo() == null || !connman.getBackgroundDataSetting()) {
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
        }

        Intent intent = new Intent(this, PhotoProcessingService.class);
        intent.setData(uri).putExtra("selectedFrom", selectedFrom);
        startService(intent);

        Intent outputIntent = new Intent();
        // A widget host expects RESULT_OK together with EXTRA_APPWIDGET_ID, so the id is added
        // only when this screen was opened for a widget.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            outputIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            AnalyticsTracker.trackWidgetAdded(getApplicationContext());
        }

        setResult(Activity.RESULT_OK, outputIntent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored and the screen stays open.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 0: confirmed copy, 1: camera shot, 2: gallery pick
        switch (requestCode) {
            // selectedFrom receives requestCode, which is always 0 in this branch.
            case 0:
                try {
                    File file = originalFile();
                    finishWithPhoto(file, requestCode);
                } catch(Exception e) {
                    Log.e("ChoosePhoto", "could not create a copy", e);
                } catch(Throwable e) {
                    Log.e("ChoosePhoto", "Confirm", e);
                }
                break;
            case 2:
            case 1: {
                Uri selectedImage;
                // The camera was told to write into cameraFile, so its result is read from that
                // file rather than from data.
                if (requestCode == 2) {
                    selectedImage = data.getData();
                } else {
                    // Null if the activity was recreated without a saved path; the result is then
                    // dropped.
                    if (cameraFile == null) {
                        Log.e("ChoosePhoto", "camera file is null");
                        return;
                    }
                    selectedImage = Uri.fromFile(cameraFile);
                }
                Intent intent = new Intent(this, ChosePhotoConfirm.class);
                intent.setData(selectedImage);
                // This is the same original.jpg that the code-0 branch later passes to
                // finishWithPhoto.
                intent.putExtra("target_path", originalFile().getAbsolutePath());
                startActivityForResult(intent, 0);
                break;
            }
            default:
                throw new IllegalArgumentException("requestCode");
        }
    }

    private final View.OnClickListener clickListener = new ChoosePhotoClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_photo);

        final Toolbar toolbar = findToolbar();
        if (toolbar != null) {
            // Must run after setContentView, because the base class sets the up icon there.
            if (getIntent() != null && "HIDE_NAVI_BACK".equals(getIntent().getAction())) {
                toolbar.setNavigationIcon(null);
            }
        }

        this.previewView = (ImageView) findViewById(android.R.id.primary);
        if (hasCamera()) {
            findViewById(R.id.cameraButton).setOnClickListener(clickListener);
        } else {
            findViewById(R.id.cameraButton).setVisibility(View.GONE);
        }
        findViewById(R.id.galleryButton).setOnClickListener(clickListener);
        if (savedInstanceState != null) {
            String cameraFilePath = savedInstanceState.getString("cameraFile");
            if (!TextUtils.isEmpty(cameraFilePath))
                cameraFile = new File(cameraFilePath);
        }
        // For a widget launch, a missing id finishes at once. If original.jpg already exists, it
        // returns OK with the launching intent, which holds the widget id, and skips picking
        // entirely.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }

            if (originalFile().exists()) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    }

    private File cameraFile;

    /**
     * From API 17 this accepts any camera, including front-only devices; earlier versions check
     * only for the back camera feature.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean hasCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        else
            return this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * The name uses the last six digits of the millisecond clock, so a value ending in 901234
     * gives photolab901234.jpg; names repeat every 1000 seconds.
     */
    private File createCameraFile() {
        int currentTime = (int) (System.currentTimeMillis() % 1000000);
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "photolab" + currentTime + ".jpg");
        cameraFile = file;
        return file;
    }

    /**
     * cameraFile is set before the camera starts so that the request-code-1 result can find the
     * output.
     */
    void launchCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = createCameraFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 1);
        } catch(Throwable e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (cameraFile != null)
            outState.putString("cameraFile", cameraFile.getAbsolutePath());

        super.onSaveInstanceState(outState);
    }

    /**
     * Reloads the preview from original.jpg each time the screen becomes visible, so a photo
     * chosen earlier shows up again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        File file = originalFile();
        if (file != null) {
            loadPreview(file);
        }
    }
}
