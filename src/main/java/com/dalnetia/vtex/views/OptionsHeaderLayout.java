package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.PageListener;

/**
 * Header of a selectable list. It shows either the title with a select button, or the options
 * for the selection: cancel, add to cart and delete. <br />
 *
 * Buttons only report to the listener (select: onSelectClicked, cancel: onCancelClicked, add to cart:
 * onAddToCartClicked, delete: onDeleteClicked); the owner switches the header with toggleOptions.
 */
public class OptionsHeaderLayout extends LinearLayout implements View.OnClickListener {

    private final View titleWrapper;
    private final View optionsWrapper;
    private final TextView titleView;
    private PageListener listener;

    public OptionsHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before inflating so the inflated children are laid out vertically.
        setOrientation(VERTICAL);

        // Inflated with this as root, so the header's views become children of this layout.
        inflate(context, R.layout.options_header_layout, this);

        titleWrapper = findViewById(R.id.options_header_title_wrapper);
        optionsWrapper = findViewById(R.id.options_header_options);
        titleView = findViewById(R.id.options_header_title);

        findViewById(R.id.options_header_select).setOnClickListener(this);
        findViewById(R.id.options_header_cancel).setOnClickListener(this);
        findViewById(R.id.options_header_add_to_cart).setOnClickListener(this);
        findViewById(R.id.options_header_delete).setOnClickListener(this);
    }

    /**
     * titleRes is a string resource id.
     */
    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    /** Switches between the title and the selection options */
    public void toggleOptions() {
        // Anything not VISIBLE, INVISIBLE included, counts as hidden and shows the options. The
        // two wrappers always end in opposite states, whatever they were before.
        boolean showOptions = optionsWrapper.getVisibility() != VISIBLE;
        optionsWrapper.setVisibility(showOptions ? VISIBLE : GONE);
        titleWrapper.setVisibility(showOptions ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The listener must be set before any button is clicked; it is not null-checked.
        switch (v.getId()) {
            case R.id.options_header_select:
                listener.onSelectClicked();
                break;
            case R.id.options_header_cancel:
                listener.onCancelClicked();
                break;
            case R.id.options_header_add_to_cart:
                listener.onAddToCartClicked();
                break;
            case R.id.options_header_delete:
                listener.onDeleteClicked();
                break;
        }
    }
}
