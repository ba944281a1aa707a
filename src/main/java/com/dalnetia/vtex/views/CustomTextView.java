package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of the app's layouts, such as the home footer copyright label.
 */
public class CustomTextView extends AppCompatTextView {

    /**
     * Only the two-argument constructor exists, so the view is created from layouts or with an
     * explicit AttributeSet.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
