/*
 * Abstract dialog that cannot be cancelled and explains why a permission is needed. Subclasses
 * pass the title, description, icon and two button labels through the constructor. The hosting
 * context must implement PermissionRationaleListener. Each button reports the subclass's
 * getPermission value to it as confirmed or rejected, then dismisses the dialog.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bighouseapps.vtex.walmart.R;

public abstract class PermissionRationaleDialog extends AlertDialog {

    abstract String getPermission();

    protected PermissionRationaleDialog(Context context, int titleRes, int descriptionRes, int confirmRes, int rejectRes, int iconRes) {
        // Resolves the description resource to text and delegates, so both constructors share one
        // build path.
        this(context, titleRes, context.getString(descriptionRes), confirmRes, rejectRes, iconRes);
    }

    protected PermissionRationaleDialog(Context context, int titleRes, String description, int confirmRes, int rejectRes, int iconRes) {
        super(context);

        // Checked up front, so a host without the listener fails when the dialog is created rather
        // than on the first tap.
        if (!(context instanceof PermissionRationaleListener)) {
            throw new ClassCastException("Hosting context must implement PermissionRationaleDialog.Listener interface.");
        }

        PermissionRationaleListener callback = (PermissionRationaleListener) context;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.permissions_rationale_dialog, null);

        TextView titleView = dialogView.findViewById(R.id.permissions_rationale_dialog_title);
        TextView descriptionView = dialogView.findViewById(R.id.permissions_rationale_dialog_description);
        ImageView iconView = dialogView.findViewById(R.id.permissions_rationale_dialog_icon);
        TextView rejectView = dialogView.findViewById(R.id.permissions_rationale_dialog_reject);
        TextView confirmView = dialogView.findViewById(R.id.permissions_rationale_dialog_confirm);

        titleView.setText(titleRes);
        descriptionView.setText(description);
        iconView.setImageResource(iconRes);
        rejectView.setText(rejectRes);
        rejectView.setOnClickListener(view -> handleReject(callback, view));
        confirmView.setText(confirmRes);
        confirmView.setOnClickListener(view -> handleConfirm(callback, view));

        // Back presses and outside taps cannot close it, so the user can leave it only through one
        // of the two buttons.
        setCancelable(false);

        setView(dialogView);
    }

    private void handleReject(PermissionRationaleListener callback, View view) {
        // The listener is called before dismiss, with the permission name supplied by the
        // subclass.
        callback.onRationaleRejected(getPermission());
        dismiss();
    }

    private void handleConfirm(PermissionRationaleListener callback, View view) {
        callback.onRationaleConfirmed(getPermission());
        dismiss();
    }

    public interface PermissionRationaleListener {

        void onRationaleConfirmed(String permission);
        void onRationaleRejected(String permission);
    }
}
