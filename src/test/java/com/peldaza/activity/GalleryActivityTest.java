/*
 * Robolectric tests of the gallery editor, reached through the start screen's gallery button. When
 * set up, the editor asks for an image; pick answers that request with a red JPEG. The tests cover
 * filter and texture taps, panel visibility, the seekbar, back navigation with the discard dialog,
 * saving, sharing, the storage permission flow and ad slots. Filter positions tapped here follow
 * the FilterType order in GPUImageFilterTools.
 */
package com.peldaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.peldaza.Host;
import com.peldaza.R;
import com.peldaza.customComponents.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private GalleryActivity gallery;
    /**
     * The image request the editor started during setup; pick and the cancel test answer it.
     */
    private ShadowActivity.IntentForResult picker;

    /** Opens the editor from the start screen, as a person would. */
    @Before
    public void openEditorFromStart() {
        // The flag is static, so a value set in an earlier test would otherwise still hold.
        GalleryActivity.discarded = false;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.button_gallery).performClick();
        // Builds the editor from the intent the gallery button actually started, so the tests also
        // cover that routing.
        gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        picker = shadowOf(gallery).getNextStartedActivityForResult();
    }

    private void pick() throws Exception {
        // The image is written in the cache folder, outside Pictures/<app_name>, so the save
        // test's folder listing sees only the saved file.
        File image = Host.write(new File(gallery.getCacheDir(), "picked.jpg"), Color.RED);
        shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    private GPUImageFilter shownFilter() {
        // The filter currently applied to the image view.
        return ((GPUImageView) gallery.findViewById(R.id.gpuimage)).getFilter();
    }

    /**
     * Child 0 is the inner row that HorizontalListView adds in its constructor. That row's
     * children are the item views in adapter order.
     */
    private void tap(int listId, int position) {
        ((ViewGroup) ((ViewGroup) gallery.findViewById(listId)).getChildAt(0)).getChildAt(position).performClick();
    }

    private boolean shown(int id) {
        return gallery.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pickedImageShowsInTheEditor() throws Exception {
        // The picker asks for an image of any type.
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        pick();

        GPUImageView view = (GPUImageView) gallery.findViewById(R.id.gpuimage);
        // The picked red image is what the editor displays.
        assertTrue(Host.isMostly(((BitmapDrawable) view.getDrawable()).getBitmap(), Color.RED));
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void cancelledPickClosesTheEditor() {
        // A cancelled pick finishes the editor.
        shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        assertTrue(gallery.isFinishing());
    }

    @Test
    public void filterButtonShowsAndHidesTheFilterList() throws Exception {
        pick();
        // The filter button toggles the filter list: the first tap shows it and the second hides
        // it.
        gallery.findViewById(R.id.button_choose_filter).performClick();
        assertTrue(shown(R.id.filterListLinLayout));

        gallery.findViewById(R.id.button_choose_filter).performClick();
        assertFalse(shown(R.id.filterListLinLayout));
    }

    @Test
    public void eachKindOfFilterReachesTheImageWithItsPanel() throws Exception {
        pick();
        gallery.findViewById(R.id.button_choose_filter).performClick();

        // Position 0 is grayscale, a plain filter, so the filter list stays and no seekbar
        // appears.
        tap(R.id.FilterListView, 0);
        assertTrue(shownFilter() instanceof GPUImageGrayscaleFilter);
        assertTrue(shown(R.id.filterListLinLayout));
        assertFalse(shown(R.id.seekbarLinLayout));

        // Position 2 is contrast, an adjustable filter, so the seekbar panel appears.
        tap(R.id.FilterListView, 2);
        GPUImageContrastFilter contrast = (GPUImageContrastFilter) shownFilter();
        assertTrue(shown(R.id.seekbarLinLayout));
        ((SeekBar) gallery.findViewById(R.id.seekBar)).setProgress(50);
        // Progress 50 maps to 1 + (4 − 1) × 50 / 100 = 2.5.
        assertEquals(2.5f, contrast.getContrast(), 0.001f);

        tap(R.id.FilterListView, 3);
        // Brightness at position 3 starts at the seekbar's current 50, which maps to 0 + 1 × 0.5 =
        // 0.5.
        assertEquals("a new filter starts at the seekbar's strength",
                0.5f, ((GPUImageBrightnessFilter) shownFilter()).getBrightness(), 0.001f);

        // Position 5 is multiply, a blend, so the texture list replaces the filter list.
        tap(R.id.FilterListView, 5);
        GPUImageMultiplyBlendFilter blend = (GPUImageMultiplyBlendFilter) shownFilter();
        assertTrue(shown(R.id.textureListLinLayout));
        assertFalse(shown(R.id.filterListLinLayout));

        // Position 1 is the second texture. The shown blend is a new multiply instance whose
        // texture's centre is near rgb(30, 90, 200).
        tap(R.id.textureListView, 1);
        GPUImageMultiplyBlendFilter textured = (GPUImageMultiplyBlendFilter) shownFilter();
        assertNotSame("a texture tap replaces a blend of the same class", blend, textured);
        assertTrue(Host.isMostly(textured.getBitmap(), Color.rgb(30, 90, 200)));
    }

    @Test
    public void samePlainFilterIsKeptButAnotherBlendReplaces() throws Exception {
        pick();
        // GPUImageFilterTools builds a new filter on every tap. The same instance after a second
        // tap on position 0 shows the editor keeps a shown filter of the same plain kind.
        tap(R.id.FilterListView, 0);
        GPUImageFilter first = shownFilter();
        tap(R.id.FilterListView, 0);
        assertSame(first, shownFilter());

        // Position 4 is overlay; position 1 after it is invert, a plain filter.
        tap(R.id.FilterListView, 4);
        assertTrue(shownFilter() instanceof GPUImageOverlayBlendFilter);
        tap(R.id.FilterListView, 1);
        assertFalse("a plain filter after a blend ends the blend", shown(R.id.textureListLinLayout));
    }

    @Test
    public void backWalksThePanelsThenAsksAndYesCloses() throws Exception {
        pick();
        gallery.findViewById(R.id.button_choose_filter).performClick();
        // Picking overlay opens the texture list, the deepest panel.
        tap(R.id.FilterListView, 4);

        // Back steps out one panel at a time: from textures to filters, then filters hidden with
        // no dialog. Only the next back asks.
        gallery.onBackPressed();
        assertTrue("texture list goes back to the filter list", shown(R.id.filterListLinLayout));
        assertFalse(shown(R.id.textureListLinLayout));

        gallery.onBackPressed();
        assertFalse(shown(R.id.filterListLinLayout));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        gallery.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof CustomDialog);
        Host.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(gallery.isFinishing());

        // Yes finishes the editor, and the discarded flag it set is false again afterwards.
        gallery.onBackPressed();
        Host.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(gallery.isFinishing());
        assertFalse(GalleryActivity.discarded);
    }

    @Test
    public void saveWritesTheImageUnderPictures() throws Exception {
        // Granted before the pick, so save needs no prompt.
        Host.grantStorage();
        pick();

        gallery.findViewById(R.id.button_save).performClick();
        // Idling runs the work the save queued on the main looper, before the toast and file
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(gallery.getString(R.string.imageSaved), ShadowToast.getTextOfLatestToast());
        File[] saved = Host.appPictures().listFiles();
        assertEquals(1, saved.length);
        // Saved edits are named with digits only before .com.peldaza.jpg, unlike camera photos
        // with their Picture_ prefix.
        assertTrue(saved[0].getName().matches("\\d+\\.com\\.peldaza\\.jpg"));
        assertTrue(Host.isMostly(BitmapFactory.decodeFile(saved[0].getPath()), Color.RED));

        // After a save, back finishes at once with no dialog.
        gallery.onBackPressed();
        assertTrue("saved, so back closes", gallery.isFinishing());
    }

    @Test
    public void shareSavesTheShareFileAndOffersIt() throws Exception {
        Host.grantStorage();
        pick();

        gallery.findViewById(R.id.button_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share file is the fixed .share.com.peldaza.jpg in the app folder, the same path
        // ShareManager writes.
        assertEquals(new File(Host.appPictures(), ".share.com.peldaza.jpg"),
                new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));

        // A second share, made right after the first, still starts a chooser.
        gallery.findViewById(R.id.button_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("a share can follow the last one", shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void deniedStorageIsAskedAgainOrLeadsToSettingsAndSavesOnReturn() throws Exception {
        // Storage is not granted in this test, so save asks for it with code 102.
        pick();
        gallery.findViewById(R.id.button_save).performClick();
        assertEquals(102, shadowOf(gallery).getLastRequestedPermission().requestCode);

        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // Unlike the photo screen test, the editor is not paused and resumed around the answer.
        Host.answerStorageRequest(gallery, PackageManager.PERMISSION_DENIED);
        assertEquals(gallery.getString(R.string.permission_storage_save),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Yes on the rationale dialog leads to the next request, which the following
        // answerStorageRequest consumes.
        Host.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        Host.answerStorageRequest(gallery, PackageManager.PERMISSION_DENIED);
        Host.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Once granted, a cancelled result from settings still completes the save, after the
        // looper runs the queued work.
        Host.grantStorage();
        shadowOf(gallery).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.imageSaved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adCallbacksFillAndHideTheirSlots() {
        // The editor's ad slots behave like the photo screen's: one view per available callback,
        // and a hidden banner slot when unavailable.
        ViewGroup banner = (ViewGroup) gallery.findViewById(R.id.adsdkContent);
        gallery.bannerAvaiableForActionID("banner");
        assertEquals(1, banner.getChildCount());
        gallery.bannerUnavaibleForActionID("banner");
        assertEquals(View.GONE, banner.getVisibility());

        gallery.stickeeViewAvaiableForActionID("stickeez");
        assertEquals(1, ((ViewGroup) gallery.findViewById(R.id.stickyR)).getChildCount());
    }
}
