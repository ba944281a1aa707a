/*
 * TextStyler whose apply leaves the given TextView unchanged.
 */
package com.dalnetia.vtex.helpers;

import android.widget.TextView;

import com.dalnetia.vtex.callbacks.TextStyler;

public class NoOpTextViewListener implements TextStyler {
    @Override
    public void apply(TextView text) {
        // ignore
    }
}
