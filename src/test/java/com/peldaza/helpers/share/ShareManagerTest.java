/*
 * Checks how the shared ShareManager reports the end of a share to the screen that started it. A
 * test screen implements the status callback and records each report. A share is prepared with
 * initShareManager and started with shareViaSocialNetworks. A good share is reported only when
 * onResume runs after the chooser, while a missing bitmap gives one failure report and opens no
 * chooser.
 */
package com.peldaza.helpers.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.peldaza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    /** A screen that shares, recording how each share ended. */
    public static class SharingActivity extends Activity implements ShareManager.IShareTaskStatus {
        /**
         * Each entry is the status and message joined by a space, such as "true " followed by the
         * shareDone text.
         */
        final List<String> reports = new ArrayList<>();

        @Override
        public void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage) {
            reports.add(shareProcessStatus + " " + shareProcessMessage);
        }
    }

    @Test
    public void successIsReportedOnceOnReturnFromTheChooser() {
        SharingActivity screen = Robolectric.setupActivity(SharingActivity.class);
        // Every call goes through getInstance to one shared object, so the screen and bitmap given
        // here are what the later calls use.
        ShareManager.getInstance().onResume();
        ShareManager.getInstance().initShareManager(screen, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "link", "message", "title");

        ShareManager.getInstance().shareViaSocialNetworks();
        // Nothing is reported while the chooser is still open.
        assertEquals(0, screen.reports.size());

        // Two resumes yield exactly one report: success is sent on the first return and not
        // repeated.
        ShareManager.getInstance().onResume();
        ShareManager.getInstance().onResume();
        assertEquals(1, screen.reports.size());
        assertEquals("true " + screen.getString(R.string.shareDone), screen.reports.get(0));
    }

    @Test
    public void missingBitmapFailsAtOnceWithoutAChooser() {
        SharingActivity screen = Robolectric.setupActivity(SharingActivity.class);
        ShareManager.getInstance().onResume();
        ShareManager.getInstance().initShareManager(screen, null, "link", "message", "title");

        ShareManager.getInstance().shareViaSocialNetworks();
        ShareManager.getInstance().onResume();

        assertEquals("false " + screen.getString(R.string.shareFailed), screen.reports.get(0));
        assertEquals(1, screen.reports.size());
        // No chooser or other activity was started for the null bitmap.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
