// Stand-in for the ad service's base screen: no ad service is here, so its callbacks do nothing.
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CMSActivity extends Activity {

    public void bannerAvaiableForActionID(String actionId) {
    }

    public void bannerUnavaibleForActionID(String actionId) {
    }

    public void stickeeAvaiableForActionID(String actionId) {
    }

    public void stickeeViewAvaiableForActionID(String actionId) {
    }
}
