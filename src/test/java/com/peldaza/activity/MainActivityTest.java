/*
 * Drives the app's start screen under Robolectric and checks where each button leads: gallery to
 * the editor, capture through a storage permission request to the camera, and a camera result on
 * to the photo screen. Each test gets a freshly set-up MainActivity built from the launcher
 * intent, and reads what it started through its shadow. The shared state is the capture lock, a
 * static flag on MainActivity that a camera launch sets and that a finished or cancelled capture
 * must clear.
 */
package com.peldaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.peldaza.Host;
import com.peldaza.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent launch;
    private MainActivity main;

    @Before
    public void start() {
        // Static flags outlive a single test in the same JVM, so they are cleared before each one;
        // a lock left set by an earlier capture would make the next capture click start nothing.
        MainActivity.lockedClick = false;
        DisplayPhotoActivity.photoSaved = false;
        Application app = RuntimeEnvironment.getApplication();
        // The screen is built from the package's real launch intent rather than a hand-made one,
        // so the first test can check that the launcher points at MainActivity.
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Host.registerMediaProvider();
    }

    @Test
    public void launcherStartsHereAndGalleryOpensTheEditor() {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        main.findViewById(R.id.button_gallery).performClick();

        assertEquals(GalleryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void captureAsksForStorageAndOpensTheCameraOnceGranted() {
        main.findViewById(R.id.button_capture).performClick();

        // The click first requests a permission with code 102; the camera intent is started only
        // after that request is answered as granted.
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);

        Host.answerStorageRequest(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void takenPhotoOpensThePhotoScreen() throws Exception {
        Host.grantStorage();
        main.findViewById(R.id.button_capture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        // The camera is handed a file URI in the app's pictures folder, named Picture_, eight
        // digits, an underscore, six digits, then .com.peldaza.jpg, as in
        // Picture_12345678_123456.com.peldaza.jpg.
        assertEquals(Host.appPictures(), photo.getParentFile());
        assertTrue(photo.getName().matches("Picture_\\d{8}_\\d{6}\\.com\\.peldaza\\.jpg"));

        main.findViewById(R.id.button_capture).performClick();
        // A second click while the camera result is still pending must start nothing.
        assertNull("locked while the camera is open", shadowOf(main).getNextStartedActivityForResult());

        // The photo is written blue before the result arrives, so the photo screen has a real
        // image to decode and show.
        Host.write(photo, Color.BLUE);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent display = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayPhotoActivity.class.getName(), display.getComponent().getClassName());
        assertEquals(photo.getPath(), display.getStringExtra("photoPath"));

        DisplayPhotoActivity screen = Robolectric.buildActivity(DisplayPhotoActivity.class, display).setup().get();
        // By the time the photo screen is set up, the capture lock is clear again.
        assertFalse(MainActivity.lockedClick);
        assertTrue(Host.isMostly(((BitmapDrawable) screen.photographyImageView.getDrawable()).getBitmap(), Color.BLUE));
    }

    @Test
    public void cancelledCameraUnlocksCapture() {
        Host.grantStorage();
        main.findViewById(R.id.button_capture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();

        // A cancelled result must unlock capture too, or the click below would be ignored.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);

        assertFalse(MainActivity.lockedClick);
        main.findViewById(R.id.button_capture).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
