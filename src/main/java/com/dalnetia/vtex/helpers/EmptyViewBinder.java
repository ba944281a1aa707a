package com.dalnetia.vtex.helpers;

import android.view.View;

/**
 * Blank ViewBinder to make an empty view.
 */
public class EmptyViewBinder extends ViewBinder {

    public EmptyViewBinder(BindListener bindListener) {
        super(bindListener);
    }

    /**
     * Does nothing on purpose, so the view stays empty.
     */
    @Override
    public void bind(View rootView) {

    }

}
