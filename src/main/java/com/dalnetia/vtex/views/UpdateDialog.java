/*
 * Dialog prompting an app update, with a fixed title, description and close label. Callers supply
 * the accept button's label and action through setAcceptButton and may replace the close action
 * through setCancelListener. Until it is replaced, close only dismisses the dialog.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bighouseapps.vtex.walmart.R;

public class UpdateDialog extends AlertDialog {

    private Context context;
    private TextView titleView;
    private TextView descriptionView;
    private TextView cancelView;
    private TextView acceptView;

    public UpdateDialog(Context context) {
        super(context);

        this.context = context;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_update_dialog, null);

        titleView = dialogView.findViewById(R.id.alert_dialog_title);
        descriptionView = dialogView.findViewById(R.id.alert_dialog_description);
        cancelView = dialogView.findViewById(R.id.alert_dialog_cancel);
        acceptView = dialogView.findViewById(R.id.alert_dialog_accept);

        titleView.setText(context.getString(R.string.update_title));
        descriptionView.setText(context.getString(R.string.update_description));
        cancelView.setText(context.getString(R.string.update_close));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A transparent window background makes the custom layout's own shape the visible frame.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(dialogView.getResources().getDrawable(R.drawable.transparent));
        }

        setView(dialogView);
    }

    /**
     * Replaces the default dismissal, so a listener that should also close the dialog must call
     * dismiss itself.
     */
    public void setCancelListener(View.OnClickListener cancelListener) {
        cancelView.setOnClickListener(cancelListener);
    }

    /**
     * The accept button has no action until this runs. The label resource is resolved with the
     * context kept at construction.
     */
    public void setAcceptButton(int titleRes, View.OnClickListener listener) {
        acceptView.setText(context.getString(titleRes));
        acceptView.setOnClickListener(listener);
    }
}
