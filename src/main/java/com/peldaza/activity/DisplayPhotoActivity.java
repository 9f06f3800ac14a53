/*
 * Shows one photo whose path arrives in the "photoPath" intent extra, decoded once in onCreate and
 * kept in photo, and offers save and share buttons. Save goes through a storage-permission check.
 * On denial it shows a dialog that either asks again or opens the app's settings page, and
 * onActivityResult retries after the settings return. Share hands the bitmap to the ShareManager
 * singleton, and its outcome returns through onShareTaskFinished. Back presses are steered by the
 * static photoSaved and discarded flags, and discarding removes both the file and its MediaStore
 * row. The CMSActivity callbacks place banner and sticky views into layout containers.
 */
package com.peldaza.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.peldaza.R;
import com.peldaza.customComponents.CustomDialog;
import com.peldaza.helpers.share.ShareManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DisplayPhotoActivity
        extends CMSActivity
        implements View.OnClickListener, ShareManager.IShareTaskStatus {

    /**
     * Used both for the runtime permission request and for the settings screen started for result,
     * so onActivityResult can recheck the permission when the user comes back from settings.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    public ImageView photographyImageView;

    public ImageView shareImageView;

    public ImageView saveImageView;

    File savedFile;

    public int requestCode = 0;

    /**
     * Static, so these flags outlive a single instance of the activity; onBackPressed resets both
     * to false before it finishes, so the next photo screen starts clean.
     */
    public static boolean photoSaved = false;
    public static boolean discarded = false;

    /**
     * Starts as the intent extra. savePhotoFromGallery repoints it at the file it creates, and
     * alertUserPhotoSaved and discardPhoto act on whatever path it holds at that moment.
     */
    String filePath;
    Bitmap photo;

    /**
     * When CMSMain consumes the back press, the activity finishes only if this flag is true.
     */
    boolean cmsShouldExit = false;
    private RelativeLayout BannerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_display);
        MainActivity.lockedClick = false;
        initViews();
        BannerLayout = findViewById(R.id.adsdkContent);

        filePath = getIntent().getStringExtra("photoPath");
        // A missing extra makes new File(null) throw, which loadPhotoFromFile catches, so photo
        // becomes null and the view below shows nothing.
        photo = loadPhotoFromFile(filePath);

        photographyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photographyImageView.setImageBitmap(photo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A share is reported only while storage write permission is held, as the share file
        // needs it. Without it, the photo stays shown and saving asks for it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ShareManager.getInstance().onResume();
        }
    }

    public void initViews() {
        photographyImageView = findViewById(R.id.photographyImageView);
        shareImageView = findViewById(R.id.shareImageView);
        saveImageView = findViewById(R.id.saveImageView);
        shareImageView.setOnClickListener(this);
        saveImageView.setOnClickListener(this);
        // Clears any image until onCreate sets the decoded photo.
        photographyImageView.setImageBitmap(null);
    }

    /**
     * The interstitial is requested on every call. Only the first save while photoSaved is false
     * reports and scans the file; later calls just toast that it is already saved.
     */
    private void saveImageAs() {

        CMSMain.showInterstitialForActionID(DisplayPhotoActivity.this, getString(R.string.cms_save_or_share));
        if (photoSaved == false) {
            alertUserPhotoSaved();
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.imageAlreadySaved), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.saveImageView):
                checkPermissionAndRun();
                break;
            case (R.id.shareImageView):
                // Shares the bitmap decoded at creation, not a file reread from disk; the outcome
                // arrives later in onShareTaskFinished.
                ShareManager.getInstance().initShareManager(this, getShareBitmap(), "http://play.google.com/store/apps/details?id=" + this.getPackageName(), getString(R.string.message), getString(R.string.title));
                ShareManager.getInstance().shareViaSocialNetworks();
                break;
        }
    }

    /**
     * When the permission is already held it saves at once; otherwise the answer comes back
     * asynchronously in onRequestPermissionsResult.
     */
    public void checkPermissionAndRun() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            saveImageAs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which happens when the request is interrupted, does nothing. Only
        // the first entry is read because a single permission is requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImageAs();
            } else {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // True means the user denied but may still be asked again, so the dialog
                    // offers a new request. False after a denial means the system will not show
                    // the prompt again, so only the settings page can grant it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder permissionDenied = new AlertDialog.Builder(this);
                        permissionDenied.setTitle(getString(R.string.permission_denied));
                        permissionDenied.setMessage(getString(R.string.permission_storage_save));
                        permissionDenied.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(DisplayPhotoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        permissionDenied.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        permissionDenied.show();
                    } else {
                        AlertDialog.Builder permissionDenied = new AlertDialog.Builder(this);
                        permissionDenied.setTitle(getString(R.string.permission_denied));
                        permissionDenied.setMessage(getString(R.string.permission_storage_save_settings));
                        permissionDenied.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Started for result with the same request code, so
                                // onActivityResult saves if the permission was granted in
                                // settings.
                                startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        permissionDenied.setNegativeButton(getString(R.string.cancel), null);
                        permissionDenied.show();
                    }
                }
            }
        }
    }

    public Bitmap getShareBitmap() {
        return photo;
    }

    /**
     * Marks the photo saved before anything can fail, so a null return still leaves photoSaved
     * true. Files go to Pictures/<app_name>; a share uses one fixed hidden name that each share
     * reuses, and a save uses a name stamped with the dateFormat resource.
     */
    private File savePhotoFromGallery(boolean forShare) {
        photoSaved = true;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.d("PhotoHandler", "Can't create directory to save image.");
                Toast.makeText(this, getString(R.string.cantCreateDirectory),
                        Toast.LENGTH_LONG).show();
                return null;
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.dateFormat));

        String date = dateFormat.format(new Date());

        FileOutputStream ostream;
        try {

            if (forShare) {
                savedFile = new File(dir.getPath() + File.separator
                        + ".share.com.peldaza.jpg");
            } else {
                savedFile = new File(dir.getPath() + File.separator
                        + "Picture_" + date + ".com.peldaza.jpg");
            }

            ostream = new FileOutputStream(savedFile);

            ostream.close();

            // Repoints filePath so a later report or discard targets this new file instead of the
            // original extra.
            filePath = savedFile.getPath();

            MediaScannerConnection.scanFile(this,
                    new String[]{savedFile.toString()}, null,
                    new OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.v("SavePhotoFromGallery", "PictureSaved");
                        }
                    }
            );

            return savedFile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes nothing itself: it takes the photo as already on disk at filePath, shows that path,
     * and asks the media scanner to index it so gallery apps list it. The scan callback only logs.
     */
    private void alertUserPhotoSaved() {
        photoSaved = true;
        Toast.makeText(this, getString(R.string.savedToPrefix) + filePath
                , Toast.LENGTH_SHORT).show();
        savedFile = new File(filePath);
        MediaScannerConnection.scanFile(this,
                new String[]{savedFile.toString()}, null,
                new OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.v("PhotoHandler",
                                "MergeDone PictureSaved");
                    }
                });
    }

    /**
     * ARGB_8888 keeps full colour at four bytes per pixel. decodeFile returns null for an
     * unreadable or non-image file, and any exception is logged, so callers must expect null.
     */
    public Bitmap loadPhotoFromFile(String fileUri) {
        Bitmap photo = null;

        try {
            File pictureFile = new File(fileUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            photo = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);


        } catch (Exception e) {
            Log.e("loadPhotoFromFile", "Error while loading photo..." + e.toString());
        }

        return photo;
    }

    /**
     * Removes the MediaStore row whose DATA column matches the file. It tries the canonical path
     * first, which resolves links, and falls back to the absolute path when canonicalisation
     * throws. If nothing was deleted and the two paths differ, for example when storage is reached
     * through a linked mount, it retries with the absolute path. The toast appears whatever the
     * result.
     */
    public void deleteFileFromMediaStore(File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri;
        // GINGERBREAD_MR1 is API 10; the generic Files table exists only from API 11, so older
        // devices query the Images table.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            uri = MediaStore.Files.getContentUri("external");
        } else {
            uri = MediaStore.Images.Media.getContentUri("external");
        }
        int result = getContentResolver().delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        Toast.makeText(this, getString(R.string.photoDiscardedMsg), Toast.LENGTH_SHORT).show();
        if (result == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                getContentResolver().delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {

            CMSMain.showInterstitialForActionID(DisplayPhotoActivity.this, getString(R.string.cms_save_or_share));

            requestCode = 0;
        }
        // Reached on return from the app settings screen; the save is retried only if the
        // permission is now held.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveImageAs();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When CMSMain does not consume the press: an unsaved photo shows CustomDialog, then the
        // flags are read in this same call, before the user can answer the dialog. Discarded
        // deletes the file and finishes, saved just finishes, and neither keeps the screen open.
        if (CMSMain.onBackPressed() == false) {
            if (!photoSaved) {
                new CustomDialog(this).show();
            }


            if (discarded) {
                discarded = false;
                photoSaved = false;
                exitWithoutSaving();
                finish();
            } else if (photoSaved) {
                discarded = false;
                photoSaved = false;
                finish();
            }
        } else {
            if (cmsShouldExit) {
                finish();
            }
        }

    }

    public void exitWithoutSaving() {
        discardPhoto();
    }

    /**
     * A null path or a file that no longer exists is skipped; the MediaStore row is removed before
     * the file itself is deleted.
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
     * The container is refilled only when CMSMain returns a view; removeAllViews keeps repeated
     * callbacks from stacking banners.
     */
    @Override
    public void bannerAvaiableForActionID(String actionId) {
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
        if (banner != null) {
            BannerLayout.removeAllViews();
            BannerLayout.addView(banner);
            BannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionId) {
        if (BannerLayout != null) {
            BannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the fixed stickeez action ID whatever actionId was passed, and any exception while
     * showing the sticky is swallowed.
     */
    @Override
    public void stickeeAvaiableForActionID(String actionId) {
        super.stickeeAvaiableForActionID(getString(R.string.cms_stickeez));
        try {
            CMSMain.showStickeeForActionID(this, getString(R.string.cms_stickeez));
        } catch (Exception e) {
        }
    }

    @Override
    public void stickeeViewAvaiableForActionID(String actionId) {
        super.stickeeViewAvaiableForActionID(actionId);
        // The sticky container may be absent from the layout, so it is null-checked before the
        // sticky view is inserted.
        RelativeLayout stickyR = findViewById(R.id.stickyR);
        if (stickyR != null) {
            ViewGroup sticky = CMSMain.stickyViewForActionID(this, getString(R.string.cms_stickeez));
            if (sticky != null) {
                stickyR.removeAllViews();
                stickyR.addView(sticky);
            }
        }
    }

    /**
     * A failure message is shown to the user, and the interstitial is requested whether or not the
     * share succeeded.
     */
    @Override
    public void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage) {
        if (!shareProcessStatus) {
            Toast.makeText(this, shareProcessMessage, Toast.LENGTH_SHORT).show();
        }
        CMSMain.showInterstitialForActionID(this, getString(R.string.cms_save_or_share));
    }
}
