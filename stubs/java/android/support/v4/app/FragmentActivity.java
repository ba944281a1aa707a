/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * It is the AndroidX activity under the old name.
 */
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
