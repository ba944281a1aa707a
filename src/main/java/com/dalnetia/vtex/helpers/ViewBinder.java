/*
 * Abstract binder with one bind(View) method; the constructor ignores its listener.
 */
package com.dalnetia.vtex.helpers;

import android.view.View;

public abstract class ViewBinder {
    public abstract void bind(View v);

    public interface BindListener {

    }

    protected ViewBinder(BindListener listener) {}
}
