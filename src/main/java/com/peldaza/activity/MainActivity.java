/*
 * Opens the editor or runs the camera flow. The flow asks for the storage permission if needed,
 * chooses a fresh file under the pictures folder, and lets the camera write to it. On success it
 * hands that file's path to DisplayPhotoActivity under the "photoPath" extra. The static
 * lockedClick flag is shared with DisplayPhotoActivity and is set from the moment takePhoto runs,
 * so capture taps are ignored until one of the two screens clears it. photoFile carries the chosen
 * path from takePhoto to onActivityResult.
 */
package com.peldaza.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.peldaza.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The start screen: opens the gallery editor, or takes a photo with the system camera and shows
 * it on the photo screen.
 */
public class MainActivity extends CMSActivity implements View.OnClickListener {

    /**
     * Passed to the camera's startActivityForResult and matched in onActivityResult, which ignores
     * results carrying any other code.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Passed with the permission request; onRequestPermissionsResult does not compare it and acts
     * on the first grant result it receives.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    /**
     * Set while the camera is open, so a second tap starts nothing. DisplayPhotoActivity clears it
     * when it opens, and a cancelled camera clears it here.
     */
    public static boolean lockedClick = false;

    /**
     * Set in takePhoto before the camera starts and read back in onActivityResult. The camera
     * result itself is not read for a path, because the camera was told where to write.
     */
    File photoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.button_gallery).setOnClickListener(this);
        findViewById(R.id.button_capture).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_gallery:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
            case R.id.button_capture:
                // The gallery button has no such guard; only the capture path is locked.
                if (!lockedClick) checkPermissionAndRun();
                break;
        }
    }

    public void checkPermissionAndRun() {
        // Without the grant, only the request is made, and the camera starts from
        // onRequestPermissionsResult. A denial starts nothing and leaves lockedClick false.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as from an interrupted request, is treated like a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    /**
     * The camera writes the photo to Pictures/<app_name>/Picture_<date>.com.peldaza.jpg.
     */
    private void takePhoto() {
        // Locked before the camera opens, so taps while it is open are ignored.
        lockedClick = true;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        // The mkdirs result is ignored; a folder that already exists is fine.
        dir.mkdirs();
        String date = new SimpleDateFormat(getString(R.string.dateFormat)).format(new Date());
        photoFile = new File(dir, "Picture_" + date + ".com.peldaza.jpg");

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to photoFile instead of returning it
        // in the result intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                Intent displayIntent = new Intent(this, DisplayPhotoActivity.class);
                // The lock stays set here; DisplayPhotoActivity clears it when it opens.
                displayIntent.putExtra("photoPath", photoFile.getPath());
                startActivity(displayIntent);
            } else {
                // Any result other than RESULT_OK, such as a cancelled camera, unlocks the capture
                // button.
                lockedClick = false;
            }
        }
    }
}
