/*
 * Robolectric tests of the photo screen's save, share, discard dialog, storage permission and ad
 * slot callbacks. Before each test the static flags are reset, storage is granted, and a green
 * JPEG is written into the app folder. A media provider that records deletions is also registered,
 * and then the screen is opened on that file. Tests that need other conditions reopen the screen
 * through open, which replaces both the controller and the screen.
 */
package com.peldaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.peldaza.Host;
import com.peldaza.R;
import com.peldaza.customComponents.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DisplayPhotoActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Rewritten before each test, since tests assert whether this file still exists.
     */
    private File photo;
    private ActivityController<DisplayPhotoActivity> controller;
    private DisplayPhotoActivity screen;
    /**
     * Collects the selection arguments of every delete the screen sends to the media store.
     */
    private Host.MediaProvider media;

    /** The photo screen as the start screen opens it after the camera wrote a photo. */
    @Before
    public void openWithTakenPhoto() throws Exception {
        // Both flags are static, so a value set in an earlier test would otherwise still hold.
        DisplayPhotoActivity.photoSaved = false;
        DisplayPhotoActivity.discarded = false;
        // Granted before opening, so a save in most tests runs without a prompt. The denial test
        // revokes it and reopens the screen.
        Host.grantStorage();
        // The name follows the start screen's Picture_<date>.com.peldaza.jpg pattern with a fixed
        // value, so no test depends on the clock.
        photo = Host.write(new File(Host.appPictures(), "Picture_20260801_120000.com.peldaza.jpg"), Color.GREEN);
        // Registered under MediaStore.AUTHORITY, so the screen's content resolver calls for media
        // reach this provider.
        media = Host.registerMediaProvider();
        screen = open(photo.getPath());
    }

    private DisplayPhotoActivity open(String path) {
        // Uses the same "photoPath" extra key the start screen sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayPhotoActivity.class).putExtra("photoPath", path);
        // setup runs create, start and resume. The controller is kept so tests can pause and
        // resume the screen.
        controller = Robolectric.buildActivity(DisplayPhotoActivity.class, intent).setup();
        return controller.get();
    }

    /** The system's permission prompt covers the screen while it asks. */
    private void answerStorageRequest(int result) {
        controller.pause();
        Host.answerStorageRequest(screen, result);
        controller.resume();
    }

    @Test
    public void saveReportsThePathOnceThenAlreadySaved() {
        // The first save reports savedToPrefix followed by the photo path. A second save reports
        // the already saved message instead.
        screen.saveImageView.performClick();
        assertEquals(screen.getString(R.string.savedToPrefix) + photo.getPath(), ShadowToast.getTextOfLatestToast());

        screen.saveImageView.performClick();
        assertEquals(screen.getString(R.string.imageAlreadySaved), ShadowToast.getTextOfLatestToast());

        // Once saved, back finishes at once, with no dialog, and keeps the file.
        screen.onBackPressed();
        assertTrue("saved, so back closes", screen.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(photo.exists());
    }

    @Test
    public void shareOffersThePhotoWithTheTexts() {
        screen.shareImageView.performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(screen.getString(R.string.title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(screen.getString(R.string.message)));
        // The text ends with a store link built from the package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + screen.getPackageName()));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream decodes as mostly green, so the share offers the photo itself.
        assertTrue(Host.isMostly(BitmapFactory.decodeFile(stream.getPath()), Color.GREEN));
    }

    @Test
    public void photoThatCouldNotBeLoadedReportsTheFailedShare() {
        // With a null path no photo is loaded, so share reports shareFailed and starts no chooser.
        DisplayPhotoActivity broken = open(null);

        broken.shareImageView.performClick();

        assertEquals(broken.getString(R.string.shareFailed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(broken).getNextStartedActivity());
    }

    @Test
    public void backBeforeSavingAsksAndYesDeletesThePhoto() throws Exception {
        // No keeps the screen open and the file on disk. Yes finishes the screen, deletes the
        // file, and removes its media row, keyed by the canonical path.
        screen.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof CustomDialog);
        Host.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        assertTrue(photo.exists());

        screen.onBackPressed();
        Host.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertFalse(photo.exists());
        assertEquals(photo.getCanonicalPath(), media.deletedPaths.get(0));
        // The flag the dialog set is false again once the screen has finished.
        assertFalse(DisplayPhotoActivity.discarded);
    }

    @Test
    public void deniedStorageIsAskedAgainOrLeadsToSettingsAndSavesOnReturn() {
        // Denied before reopening, so the screen starts without storage and still shows the photo.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        screen = open(photo.getPath());
        assertFalse("the photo shows without the permission", screen.isFinishing());
        screen.saveImageView.performClick();
        // The storage request uses code 102.
        assertEquals(102, shadowOf(screen).getLastRequestedPermission().requestCode);

        // While a rationale should be shown, a denial brings the permission_storage_save dialog,
        // and its Yes asks again.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.permission_storage_save),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Host.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        // Without a rationale, a denial brings the permission_storage_save_settings dialog
        // instead, and its Yes opens the app's details settings for a result.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        assertEquals(screen.getString(R.string.permission_storage_save_settings),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Host.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Pausing, granting, delivering the result and resuming mimics coming back from settings.
        // The save completes even though the result code is RESULT_CANCELED.
        controller.pause();
        Host.grantStorage();
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.savedToPrefix) + photo.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adCallbacksFillAndHideTheirSlots() {
        // A banner callback adds one view to adsdkContent, and the unavailable callback hides that
        // slot. The sticky callback adds one view to stickyR.
        ViewGroup banner = (ViewGroup) screen.findViewById(R.id.adsdkContent);
        screen.bannerAvaiableForActionID("banner");
        assertEquals(1, banner.getChildCount());
        screen.bannerUnavaibleForActionID("banner");
        assertEquals(View.GONE, banner.getVisibility());

        screen.stickeeViewAvaiableForActionID("stickeez");
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.stickyR)).getChildCount());
    }
}
