package com.peldaza.customComponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.peldaza.R;
import com.peldaza.activity.DisplayPhotoActivity;
import com.peldaza.activity.GalleryActivity;

/**
 * Asks whether to leave without saving. Yes marks the opening screen as discarded and presses
 * back on it again, so that screen discards and closes. No only closes the dialog.
 */
public class CustomDialog extends AlertDialog {

    public CustomDialog(final Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.discardQuestion));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.yes), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activity instanceof GalleryActivity) {
                    GalleryActivity.discarded = true;
                } else {
                    DisplayPhotoActivity.discarded = true;
                }
                activity.onBackPressed();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.no), (OnClickListener) null);
    }
}
