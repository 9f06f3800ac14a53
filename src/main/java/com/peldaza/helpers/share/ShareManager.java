package com.peldaza.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.peldaza.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a bitmap with the system chooser. The screen that starts a share is also told how it
 * ended: at once on a failure, and on its next resume after the chooser.
 */
public class ShareManager {

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage);
    }

    private static ShareManager instance;

    private Activity activity;
    private Bitmap bitmap;
    private String link;
    private String message;
    private String title;
    private boolean chooserStarted = false;

    public static ShareManager getInstance() {
        if (instance == null)
            instance = new ShareManager();
        return instance;
    }

    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    /**
     * Writes the bitmap to the share file, Pictures/<app_name>/.share.com.peldaza.jpg, and offers
     * it with the title, message and link.
     */
    public void shareViaSocialNetworks() {
        IShareTaskStatus status = (IShareTaskStatus) activity;
        if (bitmap == null) {
            status.onShareTaskFinished(false, activity.getString(R.string.shareFailed));
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        File shareFile = new File(dir, ".share.com.peldaza.jpg");
        try {
            dir.mkdirs();
            FileOutputStream ostream = new FileOutputStream(shareFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
            ostream.close();
        } catch (IOException e) {
            status.onShareTaskFinished(false, activity.getString(R.string.shareFailed));
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        chooserStarted = true;
        activity.startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * Reports success once, on the first resume after the chooser was started.
     */
    public void onResume() {
        if (chooserStarted) {
            chooserStarted = false;
            ((IShareTaskStatus) activity).onShareTaskFinished(true, activity.getString(R.string.shareDone));
        }
    }
}
