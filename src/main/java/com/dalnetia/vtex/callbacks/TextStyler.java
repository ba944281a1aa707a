/*
 * Applies styling to the given TextView in a single call.
 */
package com.dalnetia.vtex.callbacks;

import android.widget.TextView;

public interface TextStyler {

    void apply(TextView textView);

}
