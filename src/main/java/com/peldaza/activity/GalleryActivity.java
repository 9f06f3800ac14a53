/*
 * Lets the user pick an image from the gallery, show it in a GPUImageView, apply filters or
 * textures chosen from horizontal lists, set their strength with a seek bar, and save or share the
 * rendered result. onCreate opens the picker, and onActivityResult loads the picked image or
 * finishes. A chosen filter goes through applyFilter and switchFilterTo, which keep the current
 * filter and the FilterAdjuster that the seek bar drives. Save and share both pass through
 * checkPermissionAndRun, whose stored isForShare flag tells the later permission callbacks which
 * action to run. currentShown records which panel is open, so back presses close panels before
 * leaving, and the CMS callbacks fill the banner and sticky views.
 */
package com.peldaza.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.peldaza.R;
import com.peldaza.customComponents.CustomDialog;
import com.peldaza.customComponents.HorizontalListView;
import com.peldaza.helpers.share.ShareManager;
import com.peldaza.utils.GPUImageFilterTools;
import com.peldaza.utils.GPUImageFilterTools.OnGpuImageFilterChosenListener;
import com.peldaza.utils.GPUImageFilterTools.OnGpuImageTextureChosenListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageView.OnPictureSavedListener;

/**
 * The activity is its own seek bar listener, the click listener for the three buttons and the
 * receiver of ShareManager status through onShareTaskFinished; its own OnPictureSavedListener
 * method is empty because saveImage passes a separate listener.
 */
public class GalleryActivity extends CMSActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, OnPictureSavedListener, ShareManager.IShareTaskStatus {
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Static, so it outlives any one instance of this activity and is not reset in onCreate;
     * onBackPressed reads it and clears it before discarding.
     */
    public static boolean discarded = false;
    public int requestCode = 0;
    /**
     * Toggled only by the choose-filter button, separately from currentShown, which showOrHide and
     * onBackPressed also change.
     */
    boolean shownList = false;
    /**
     * Set on the first share tap and cleared only in saveImage's share callback, so further share
     * taps are ignored until that callback runs.
     */
    boolean shareTap = false;
    /**
     * Panel state as used by showOrHide and onBackPressed: 0 none, 1 filter list, 2 seek bar, 3
     * texture list.
     */
    int currentShown = 0;
    /**
     * Last seek bar value; each new FilterAdjuster is adjusted to it, so a newly chosen filter
     * starts at the current strength.
     */
    public int progressSeekBar = 0;
    public RelativeLayout BannerLayout;
    boolean cmsShouldExit = false;
    File savedFile;
    /**
     * Filter now on the view; switchFilterTo compares its class with a newly chosen filter.
     */
    private GPUImageFilter filter;
    /**
     * Null until the first filter is chosen, so seek bar moves before that only request a render.
     */
    private GPUImageFilterTools.FilterAdjuster filterAdjuster;
    private GPUImageView gpuImageView;
    private HorizontalListView listOfFilters;
    private HorizontalListView listOfTextures;
    /**
     * Set only by savePhotoFromGallery and read by discardPhoto to delete that file.
     */
    private String filePath;
    /**
     * Set by a non-share save; when true, a back press with no panel open finishes without the
     * dialog.
     */
    private boolean photoSaved;
    /**
     * Holds the requested action across the asynchronous permission request, for
     * onRequestPermissionsResult and the return from the settings screen.
     */
    boolean isForShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        // Views are bound before the picker starts, so gpuImageView exists when the picked image
        // comes back.
        initViews();
        BannerLayout = findViewById(R.id.adsdkContent);
        // Any image type may be picked; the result comes back under REQUEST_PICK_IMAGE.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
    }

    private void initViews() {
        ((SeekBar) findViewById(R.id.seekBar)).setOnSeekBarChangeListener(this);
        findViewById(R.id.button_choose_filter).setOnClickListener(this);
        findViewById(R.id.button_save).setOnClickListener(this);
        findViewById(R.id.button_share).setOnClickListener(this);

        gpuImageView = findViewById(R.id.gpuimage);

        // fill the filter HorizontalListView with filters
        listOfFilters = findViewById(R.id.FilterListView);
        listOfTextures = findViewById(R.id.textureListView);
        // createFilterList takes the found list view and returns the one kept in listOfFilters;
        // its callback applies the filter, then asks GPUImageFilterTools which panel that filter
        // type needs and passes the answer to showOrHide.
        listOfFilters = GPUImageFilterTools.createFilterList(this, new OnGpuImageFilterChosenListener() {
            @Override
            public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
                applyFilter(filter);
                showOrHide(GPUImageFilterTools.getFilterTypeAdjustOrTexture());
            }

        }, listOfFilters);

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The URI is checked by fully decoding it; on failure a toast is shown and the
                    // activity finishes, so it never stays open without an image.
                    if (checkIfUriIsImage(data.getData()))
                        handleImage(data.getData());
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // A cancelled picker also closes the activity.
                    finish();
                }
                break;

            // Results under request code 3 only show the click interstitial.
            case 3:
                CMSMain.showInterstitialForActionID(this, getString(R.string.cms_click));
                break;

            // The settings screen opened from onRequestPermissionsResult returns here with the
            // storage request code; no grant result comes back, so the permission is checked again
            // before saving.
            case DisplayPhotoActivity.REQUEST_EXTERNAL_STORAGE_CODE:
                if (ContextCompat.checkSelfPermission(GalleryActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveImage(isForShare);
                }
                // falls through to the default handling
            default:
                super.onActivityResult(requestCode,resultCode,data);
                break;
        }
    }

    /**
     * Decodes the whole bitmap only to test it and drops it; returns true only for a non-null
     * bitmap, and false when the file is missing or cannot be read.
     */
    protected boolean checkIfUriIsImage(Uri data) {
        boolean isImage = false;
        Bitmap bmp = null;
        try {
            bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), data);
            if (bmp != null) isImage = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isImage;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_choose_filter:
                // Hiding closes all three panels and resets currentShown to 0; showing opens only
                // the filter list and sets it to 1.
                if (shownList) {
                    findViewById(R.id.filterListLinLayout).setVisibility(View.GONE);
                    findViewById(R.id.seekbarLinLayout).setVisibility(View.GONE);
                    findViewById(R.id.textureListLinLayout).setVisibility(View.GONE);
                    currentShown = 0;
                    shownList = false;
                } else {
                    findViewById(R.id.filterListLinLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.seekbarLinLayout).setVisibility(View.GONE);
                    findViewById(R.id.textureListLinLayout).setVisibility(View.GONE);
                    currentShown = 1;
                    shownList = true;
                }
                // The interstitial is shown on each toggle, but only when the ad is already
                // loaded.
                if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_click)))
                    CMSMain.showInterstitialForActionID(this, getString(R.string.cms_click));
                break;

            case R.id.button_share:
                // The flag is set even while the permission request is pending, so later taps wait
                // for the share callback.
                if (!shareTap) checkPermissionAndRun(true);
                shareTap = true;
                break;

            case R.id.button_save:
                // Save has no guard: each tap writes a new file under a new timestamp name.
                checkPermissionAndRun(false);
                break;
        }
    }

    public void checkPermissionAndRun(Boolean forShare) {
        // Stored before the permission check so the asynchronous grant path knows whether to save
        // or share.
        isForShare = forShare;
        if (ContextCompat.checkSelfPermission(GalleryActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(GalleryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    DisplayPhotoActivity.REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            saveImage(forShare);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, leaves everything unchanged.
        if (grantResults.length > 0) {
            // Only the first entry is read, since each request here asks for the one storage
            // permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage(isForShare);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // True when the user denied without choosing never to be asked again, so the
                // dialog offers to ask once more.
                if (ActivityCompat.shouldShowRequestPermissionRationale(GalleryActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder permissionStorage = new AlertDialog.Builder(GalleryActivity.this);
                    permissionStorage.setTitle(getString(R.string.permission_denied));
                    permissionStorage.setMessage(getString(R.string.permission_storage_save));

                    permissionStorage.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(GalleryActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    DisplayPhotoActivity.REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    permissionStorage.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    permissionStorage.show();
                } else {
                    AlertDialog.Builder permissionStorage = new AlertDialog.Builder(GalleryActivity.this);
                    permissionStorage.setTitle(getString(R.string.permission_denied));
                    permissionStorage.setMessage(getString(R.string.permission_storage_save_settings));

                    permissionStorage.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, DisplayPhotoActivity.REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    permissionStorage.setNegativeButton(getString(R.string.cancel), null);
                    permissionStorage.show();
                }
            }
        }
    }

    /**
     * saveImage gives gpuImageView its own listener, so the share and save handling live there
     * instead.
     */
    @Override
    public void onPictureSaved(final Uri uri) {

    }

    /**
     * Makes the Pictures/<app name> folder if needed, creates an empty file there (the stream is
     * opened and closed with no writes), records its path in filePath and asks the media scanner
     * to index it. Share mode reuses one fixed name starting with a dot, so it is overwritten each
     * time; save mode names the file from the resource date format. Returns null when the folder
     * cannot be made or file creation throws.
     */
    private File savePhotoFromGallery(boolean forShare) {
        photoSaved = true;
        File file = null;
        File sdDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.app_name));
        // The folder is created only when it does not already exist; failure shows a toast and
        // returns null.
        if (!sdDir.exists() && !sdDir.mkdirs()) {
            Log.d("PhotoHandler",
                    "Can't create directory to save image.");
            Toast.makeText(this,
                    "Can't create directory to save image.",
                    Toast.LENGTH_LONG).show();
        } else {
            SimpleDateFormat pictureTimeFormatter = new SimpleDateFormat(
                    getString(R.string.dateFormat));
            String pictureTime = pictureTimeFormatter.format(new Date());
            try {
                if (forShare) {
                    savedFile = new File(sdDir.getPath()
                            + File.separator + ".share.com.peldaza.jpg");
                } else {
                    savedFile = new File(sdDir.getPath()
                            + File.separator + "Picture_"
                            + pictureTime + ".com.peldaza.jpg");
                }

                FileOutputStream ostream = new FileOutputStream(savedFile);
                ostream.close();
                filePath = savedFile.getPath();
                MediaScannerConnection.scanFile(
                        this,
                        new String[]{savedFile.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(
                                    String path, Uri uri) {
                                Log.v("SavePhotoFromGallery",
                                        "PictureSaved");
                            }
                        });
                file = savedFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private void applyFilter(final GPUImageFilter filter) {
        switchFilterTo(filter);
        // The view is rendered again so the new filter shows at once.
        gpuImageView.requestRender();
        if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_click)))
            CMSMain.showInterstitialForActionID(this, getString(R.string.cms_click));
    }

    /**
     * i comes from GPUImageFilterTools.getFilterTypeAdjustOrTexture. Case 2 shows the seek bar and
     * leaves the filter list as it is. Case 3 rebuilds the texture list on each call, and its
     * callback switches the filter with no interstitial. Any other value changes no visibility but
     * is still stored in currentShown.
     */
    private void showOrHide(final int i) {
        switch (i) {
            case 1:
                findViewById(R.id.seekbarLinLayout).setVisibility(View.GONE);
                findViewById(R.id.textureListLinLayout).setVisibility(View.GONE);
                findViewById(R.id.filterListLinLayout).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.seekbarLinLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.textureListLinLayout).setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.seekbarLinLayout).setVisibility(View.GONE);
                findViewById(R.id.filterListLinLayout).setVisibility(View.GONE);
                findViewById(R.id.textureListLinLayout).setVisibility(View.VISIBLE);
                listOfTextures = GPUImageFilterTools.setTexturesList(this, new OnGpuImageTextureChosenListener() {

                    @Override
                    public void onGpuImageTextureChosenListener(GPUImageFilter textureFilter) {
                        switchFilterTo(textureFilter);
                        gpuImageView.requestRender();
                    }
                }, listOfTextures);
                break;
        }
        currentShown = i;
    }

    /**
     * Share mode uses one fixed name, so each share overwrites the last shared image; save mode
     * marks the photo saved before the asynchronous write.
     */
    private void saveImage(final boolean forShare) {
        String fileName;
        if (forShare) {
            fileName = ".share.com.peldaza.jpg";
        } else {
            photoSaved = true;
            // Each save gets a new name from the current millisecond count, for example
            // 1234567890123.com.peldaza.jpg.
            fileName = System.currentTimeMillis() + ".com.peldaza.jpg";
        }

        // saveToPictures writes the rendered image with its filter into Pictures/<app name> and
        // reports the saved URI through this listener.
        gpuImageView.saveToPictures(getString(R.string.app_name), fileName,
                new OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(final Uri uri) {
                        if (forShare) {
                            try {
                                // The saved image is read back from its URI and handed to
                                // ShareManager with the store link, message and title, then the
                                // share flow starts.
                                ShareManager.getInstance().initShareManager(GalleryActivity.this,
                                        MediaStore.Images.Media.getBitmap(getContentResolver(), uri),
                                        "http://play.google.com/store/apps/details?id=" + getPackageName(),
                                        getString(R.string.message),
                                        getString(R.string.title));

                                ShareManager.getInstance().shareViaSocialNetworks();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Cleared whether or not the bitmap could be read, so the share button
                            // works again.
                            shareTap = false;
                        } else {
                            Toast.makeText(GalleryActivity.this, getString(R.string.imageSaved), Toast.LENGTH_SHORT)
                                    .show();
                            // Saving shows this interstitial here; sharing shows it in
                            // onShareTaskFinished.
                            CMSMain.showInterstitialForActionID(GalleryActivity.this, getString(R.string.cms_save_or_share));
                        }
                    }
                });
    }

    /**
     * Without a blend filter selected, the filter is replaced only when none is set yet or the new
     * one has a different class: choosing the same filter type twice keeps the first instance and
     * its adjuster. With a blend filter selected, any non-null filter replaces the current one,
     * even one of the same class.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (!GPUImageFilterTools.isBlendFilterSelected()) {
            if (this.filter == null
                    || (filter != null && !this.filter.getClass().equals(
                    filter.getClass()))) {
                this.filter = filter;
                gpuImageView.setFilter(this.filter);
                filterAdjuster = new GPUImageFilterTools.FilterAdjuster(this.filter);
                // The new adjuster starts at the stored strength: with the seek bar at 70, a newly
                // chosen filter is adjusted to 70 right away.
                filterAdjuster.adjust(progressSeekBar);
            }
        } else {
            if (this.filter == null || filter != null) {
                this.filter = filter;
                gpuImageView.setFilter(this.filter);
                filterAdjuster = new GPUImageFilterTools.FilterAdjuster(this.filter);
                filterAdjuster.adjust(progressSeekBar);
            }
        }

    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress,
                                  final boolean fromUser) {
        // Progress is stored only when an adjuster exists, but a render is requested either way.
        if (filterAdjuster != null) {
            filterAdjuster.adjust(progress);
            progressSeekBar = progress;
        }
        gpuImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }

    private void handleImage(final Uri selectedImage) {
        // The image loads into the view, and whatever filter the view already holds applies to it.
        gpuImageView.setImage(selectedImage);
    }

    @Override
    public void onBackPressed() {
        // True means the CMS library used the back press; the activity then closes only if
        // cmsShouldExit is set.
        if (CMSMain.onBackPressed()) {
            if (cmsShouldExit) finish();
        } else {

            // Back steps out of panels: the filter list or seek bar closes everything and sets 0,
            // and the texture list returns to the filter list and sets 2. With the texture list
            // open, the first press shows the filter list, the second hides all, and the third
            // reaches the exit handling.
            switch (currentShown) {
                case 1:
                    findViewById(R.id.seekbarLinLayout).setVisibility(View.GONE);
                    findViewById(R.id.textureListLinLayout).setVisibility(View.GONE);
                    findViewById(R.id.filterListLinLayout).setVisibility(View.GONE);
                    currentShown = 0;
                    break;
                case 2:
                    findViewById(R.id.seekbarLinLayout).setVisibility(View.GONE);
                    findViewById(R.id.textureListLinLayout).setVisibility(View.GONE);
                    findViewById(R.id.filterListLinLayout).setVisibility(View.GONE);
                    currentShown = 0;
                    break;
                case 3:
                    findViewById(R.id.seekbarLinLayout).setVisibility(View.GONE);
                    findViewById(R.id.textureListLinLayout).setVisibility(View.GONE);
                    findViewById(R.id.filterListLinLayout).setVisibility(View.VISIBLE);
                    currentShown = 2;
                    break;
                default:
                    // show() returns at once, so the discarded flag read below reflects the state
                    // before this press.
                    if (!photoSaved) {
                        new CustomDialog(this).show();
                    }

                    if (discarded) {
                        discarded = false;
                        photoSaved = false;
                        // Deletes the file recorded in filePath and its media store row before
                        // closing.
                        exitWithoutSaving();
                        finish();
                    } else if (photoSaved)
                        finish();
            }
        }

    }

    public void exitWithoutSaving() {
        discardPhoto();
    }

    /**
     * Acts only when savePhotoFromGallery recorded a path and the file still exists; the media
     * store row is removed before the file itself.
     */
    public void discardPhoto() {
        if (filePath != null) {
            File fdelete = new File(filePath);
            if (fdelete.exists()) {
                deleteFileFromMediaStore(fdelete);
                fdelete.delete();
            }
        }
    }

    /**
     * The media store matches rows on the DATA path column. The canonical path is tried first,
     * falling back to the absolute path if canonicalization throws. When no row is deleted and the
     * absolute path differs, as with linked storage folders, the delete is tried again with the
     * absolute path.
     */
    public void deleteFileFromMediaStore(File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        Uri uri;
        // Above API 10 the generic files table is used; older versions use the images table.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            uri = MediaStore.Files.getContentUri("external");
        } else {
            uri = MediaStore.Images.Media.getContentUri("external");
        }
        int result = this.getContentResolver()
                .delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{canonicalPath});
        // The discarded message is shown whatever the delete and the absolute-path retry return.
        Toast.makeText(this, getString(R.string.photoDiscardedMsg), Toast.LENGTH_SHORT).show();
        if (result == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                this.getContentResolver().delete(
                        uri,
                        MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{absolutePath});
            }
        }
    }

    @Override
    public void bannerAvaiableForActionID(String actionId) {
        // The actionId argument is not used; the banner always comes from the cms_banner action.
        ViewGroup viewGroup = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
        if (viewGroup != null) {
            // Earlier views are removed first, so only one banner is shown at a time.
            BannerLayout.removeAllViews();
            BannerLayout.addView(viewGroup);
            BannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionId) {
        // Checked because BannerLayout stays null until onCreate looks it up.
        if (BannerLayout != null)
            BannerLayout.setVisibility(View.GONE);
    }

    @Override
    public void stickeeAvaiableForActionID(String actionId) {
        // The parent gets the stickeez action ID rather than the actionId argument.
        super.stickeeAvaiableForActionID(getString(R.string.cms_stickeez));
        try {
            // Any exception while showing the stickee is caught and ignored.
            CMSMain.showStickeeForActionID(this, getString(R.string.cms_stickeez));
        } catch (Exception e) {

        }

    }

    @Override
    public void stickeeViewAvaiableForActionID(String actionId) {
        super.stickeeViewAvaiableForActionID(actionId);
        RelativeLayout stickyR = findViewById(R.id.stickyR);

        // Sticky views go only into a stickyR container that the layout actually has.
        if (stickyR != null) {
            ViewGroup viewGroup = CMSMain.stickyViewForActionID(this, getString(R.string.cms_stickeez));
            if (viewGroup != null) {
                stickyR.removeAllViews();
                stickyR.addView(viewGroup);
            }
        }
    }

    @Override
    public void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage) {
        // Only a failed share shows its message; the interstitial follows whether the share
        // succeeded or failed.
        if (!shareProcessStatus)
            Toast.makeText(this, shareProcessMessage, Toast.LENGTH_SHORT).show();

        CMSMain.showInterstitialForActionID(GalleryActivity.this, getString(R.string.cms_save_or_share));
    }

    @Override
    public void onResume() {
        super.onResume();
        // ShareManager is told of each resume, since the share flow started in saveImage leaves
        // this activity and comes back to it.
        ShareManager.getInstance().onResume();
    }
}
