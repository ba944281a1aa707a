/*
 * Two-button alert dialog whose description and button labels are set through the setters by
 * string resource id. The ids are resolved with the context kept at construction. Cancel dismisses
 * by default, while accept does nothing until setAcceptButton gives it a label and a listener.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bighouseapps.vtex.walmart.R;

public class CustomAlertDialog extends AlertDialog {

    private final Context context;
    private final TextView descriptionView;
    private final TextView cancelView;
    private final TextView acceptView;

    public CustomAlertDialog(Context context) {
        super(context);

        this.context = context;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);

        descriptionView = dialogView.findViewById(R.id.alert_dialog_description);
        cancelView = dialogView.findViewById(R.id.alert_dialog_cancel);
        acceptView = dialogView.findViewById(R.id.alert_dialog_accept);

        // This is the default cancel action, and setCancelText changes only the label, so the
        // dismissal stays.
        cancelView.setOnClickListener(this::onCancelClicked);

        // Transparent window background, so only the inflated layout's shape is visible.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(dialogView.getResources().getDrawable(R.drawable.transparent));
        }

        setView(dialogView);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    /**
     * Nothing else closes the dialog on accept, so the listener must call dismiss if accepting
     * should close it.
     */
    public void setAcceptButton(int titleRes, View.OnClickListener listener) {
        acceptView.setText(context.getString(titleRes));
        acceptView.setOnClickListener(listener);
    }

    public void setCancelText(int titleRes) {
        cancelView.setText(context.getString(titleRes));
    }

    public void setDescription(int textRes) {
        descriptionView.setText(context.getString(textRes));
    }
}
