package tv.accedo.nbcu.activities.base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Class that abstracts the locking of the orientation of the activities.
 * Locks the orientation depending on if the app is running on a handset or a tablet.
 */
public abstract class OrientationLockActivity extends BaseCastActivity {

    /**
     * Tablets are held in landscape and phones in portrait. The sensor variants still let the
     * device flip between the two directions of that orientation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
