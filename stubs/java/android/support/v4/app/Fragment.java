/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * The AndroidX Fragment cannot be extended here, since its final getActivity() returns the
 * AndroidX activity type; so this one only knows the activity that hosts it and delegates to it.
 */
package android.support.v4.app;

import android.content.Intent;

public class Fragment {
    private final FragmentActivity mActivity;

    /** Makes a fragment hosted by the given activity. */
    public Fragment(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Never null here, unlike the support library Fragment before it is attached.
     */
    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    /** Starts the activity for a result, which comes back to the hosting activity. */
    @SuppressWarnings("deprecation")
    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
    }
}
