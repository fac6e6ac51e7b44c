/*
 * Runs PhotoProcessingService on real image data against a stub server on ports 80 and 443, so
 * uploads never leave the machine. photo() writes a JPEG that is either a gradient or one flat
 * colour, and run() starts the service and blocks until its background task is done. The results
 * are then read from the buffer folder, the ImagePool, the default preferences and the broadcasts
 * the app recorded. tearDown stops the server, so each test gets a fresh one.
 */
package com.norvenia.photoroulette.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.norvenia.photoroulette.Device;
import com.norvenia.photoroulette.HostRunner;
import com.norvenia.photoroulette.ImagePool;
import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.model.FrameCategory;
import com.norvenia.photoroulette.model.PhotoFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class ProcessingTest {
    private StubServer server;
    private Application app;
    private SharedPreferences prefs;
    private ImagePool pool;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(80, 443);
        app = Device.setUp();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        pool = new ImagePool(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File photo(boolean flat) throws Exception {
        // A 64 by 48 picture: small, yet large enough to decode and to scale.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                // Shifts bind looser than multiplication and tighter than OR, so x = 10, y = 3
                // gives red 40 and green 15, written as 40 << 16 | 15 << 8; a flat photo is
                // 0x336699 everywhere.
                image.setRGB(x, y, flat ? 0x336699 : x * 4 << 16 | y * 5 << 8);
            }
        }
        File file = new File(app.getCacheDir(), "photo.jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Starts the service as Android does and waits until onHandleIntent and its task have ended. */
    private PhotoProcessingService run(Intent intent) throws Exception {
        ServiceController<PhotoProcessingService> c =
                Robolectric.buildService(PhotoProcessingService.class, intent).create().startCommand(0, 1);
        // Waits at most 400 times 50 ms, 20 s, until the service has stopped itself and its task
        // no longer reports busy.
        for (int i = 0; i < 400 && (!shadowOf(c.get()).isStoppedBySelf() || PhotoProcessingService.isBusy()); i++) {
            Thread.sleep(50);
        }
        assertFalse("task still running", PhotoProcessingService.isBusy());
        // Broadcasts sent from the task are delivered to receivers only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private List<Integer> errorCodes() {
        List<Integer> codes = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.norvenia.photoroulette.message.exception".equals(i.getAction())) {
                // A code of -1 marks an exception broadcast that carried no code.
                codes.add(i.getIntExtra("code", -1));
            }
        }
        return codes;
    }

    private File[] buffer() throws Exception {
        return pool.getBufferDir().listFiles();
    }

    @Test
    public void chosenPhotoFillsBufferWithProcessedImagesAndOneBecomesCurrent() throws Exception {
        run(new Intent().setData(Uri.fromFile(photo(false))));

        File[] files = buffer();
        // Processing makes one buffered image per featured frame.
        assertEquals(FrameCategory.featuredFrames.length, files.length);
        for (File f : files) {
            BufferedImage result = ImageIO.read(f);
            // Every output is scaled so that its longer side is 470 px, whatever its orientation.
            assertEquals(470, Math.max(result.getWidth(), result.getHeight()));
        }
        File current = pool.getCurrent();
        assertTrue(Arrays.asList(files).contains(current));
        Intent shown = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.norvenia.photoroulette.message.next_selected".equals(i.getAction())) {
                shown = i;
            }
        }
        // The last next_selected broadcast carries the current file's URI, the one the screen is
        // told to show.
        assertEquals(Uri.fromFile(current), shown.getData());
        assertTrue(prefs.getString("last_server_uri", "").startsWith("https://upload-host.example/images/"));
        assertFalse(errorCodes().contains(R.string.error_network));
    }

    @Test
    public void oneColourPhotoSetsNoFace() throws Exception {
        run(new Intent().setData(Uri.fromFile(photo(true))));

        assertTrue(pool.isNoFace());
        assertEquals(0, buffer().length);
    }

    @Test
    public void undecodablePhotoBroadcastsBadImage() throws Exception {
        File junk = new File(app.getCacheDir(), "junk.jpg");
        Files.write(junk.toPath(), "not an image at all".getBytes());
        run(new Intent().setData(Uri.fromFile(junk)));

        assertTrue(errorCodes().contains(R.string.error_bad_image));
        assertEquals(0, buffer().length);
    }

    @Test
    public void noNetworkBroadcastsNetworkErrorAndStartsNothing() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        run(new Intent().setData(Uri.fromFile(photo(false))));

        // Only the last error code is checked, since other codes may be sent before the network
        // error.
        assertEquals(R.string.error_network, (int) errorCodes().get(errorCodes().size() - 1));
        // A failed attempt leaves the server URI empty, not null.
        assertEquals("", prefs.getString("last_server_uri", null));
        assertEquals(0, buffer().length);
    }

    @Test
    public void startWithoutUriAndNoServerUriReuploadsLastLocalPhoto() throws Exception {
        // An empty server URI with a stored local path makes a bare start upload that path again.
        prefs.edit().putString("last_local_uri", photo(false).getPath()).putString("last_server_uri", "")
                .putBoolean("show_starter", false).commit();
        run(new Intent());

        assertTrue(prefs.getString("last_server_uri", "").startsWith("https://upload-host.example/images/"));
        assertEquals(8, buffer().length);
    }

    private static Set<String> titles(boolean withFaces, int... categories) {
        Set<String> result = new HashSet<>();
        for (int c : categories) {
            for (PhotoFrame f : FrameCategory.categories[c].frames) {
                // Featured frames count only when faces are allowed; the no-face case below leaves
                // them out.
                if (withFaces || !f.featured) {
                    result.add(f.title);
                }
            }
        }
        return result;
    }

    @Test
    public void effectNamesFollowCategorySwitchesAndNoFace() throws Exception {
        // a start with nothing stored sets up the service's pool and starts no task
        PhotoProcessingService service = run(new Intent());

        // more than the catalogue holds: every allowed name comes back
        assertEquals(titles(true, 0), new HashSet<>(Arrays.asList(service.getEffectNames(1000))));
        // Turning on the category_man switch adds category 1's titles to category 0's.
        prefs.edit().putBoolean("category_man", true).commit();
        assertEquals(titles(true, 0, 1), new HashSet<>(Arrays.asList(service.getEffectNames(1000))));
        pool.setNoFace(true);
        // No face removes the featured frames of both categories while keeping their other titles.
        assertEquals(titles(false, 0, 1), new HashSet<>(Arrays.asList(service.getEffectNames(1000))));
    }
}
