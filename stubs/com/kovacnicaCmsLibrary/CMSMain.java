// Stand-in for the ad service: no ad is ever ready, back is never taken, and an ad view is blank.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CMSMain {

    public static void showInterstitialForActionID(Activity activity, String actionId) {
    }

    public static void showStickeeForActionID(Activity activity, String actionId) {
    }

    public static boolean isADreadyForActionID(Activity activity, String actionId) {
        return false;
    }

    public static boolean onBackPressed() {
        return false;
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionId) {
        return new FrameLayout(activity);
    }

    public static ViewGroup stickyViewForActionID(Activity activity, String actionId) {
        return new FrameLayout(activity);
    }
}
