/*
 * Overlay layout holding a search input. showSearch reveals it, then focuses the input and raises
 * the keyboard. The keyboard's done action submits the text to the listener and empties the field.
 * Tapping the overlay background clears and hides the layout and reports completion. Submit and
 * clear both use the listener from setSearchBarListener, so it must be set before the user
 * interacts. Subclasses may pass their own layout resource, which must contain the same view ids.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.MessageListener;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.helpers.AppUtils;

class SearchOverlayLayout extends RelativeLayout {

    protected MessageListener searchListener;
    protected EditText searchInput;

    protected SearchOverlayLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, R.layout.search_overlay);
    }

    protected SearchOverlayLayout(Context context, AttributeSet attrs, int defStyle, int resource) {
        super(context, attrs, defStyle);

        // Inflates into this layout itself, so the ids below are looked up among the inflated
        // children.
        inflate(context, resource, this);

        this.searchInput = findViewById(R.id.searchbarSearchInput);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Other editor actions return false, leaving them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchListener.onSearchSubmitted(textView.getText().toString());
                    searchInput.setText("");
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.searchOverlay).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                clearSearch();
            }
        });
    }

    /**
     * The text is cleared before hiding, so reopening starts empty, and onDone is sent only after
     * the view is hidden.
     */
    public void clearSearch() {
        searchInput.getText().clear();
        AppUtils.hideView(this);
        searchListener.onDone();
    }

    public void showSearch() {
        AppUtils.showView(findViewById(R.id.search_overlay), new ResultCallback2() {

            @Override
            public void run(Object data) {
                // Runs from showView's callback, so focus and the keyboard request come after the
                // overlay is shown.
                searchInput.requestFocus();
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } catch (NullPointerException e) {
                    // No input method service available; keyboard is not shown
                }
            }

            @Override
            public void run(Object object1, Object object2) {

            }
        });
    }

    public void setSearchBarListener(MessageListener listener) {
        this.searchListener = listener;
    }
}
