/*
 * Configurable alert dialog for cart syncing. The constructor inflates the layout and keeps its
 * image, description and two button views, and callers fill them through the setters before
 * showing it.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bighouseapps.vtex.walmart.R;

public class CartSyncDialog extends AlertDialog {

	private ImageView imageView;
	private TextView descriptionView;
	private TextView cancelView;
	private TextView acceptView;

	public CartSyncDialog(Context context) {
		super(context);

		View dialogView = LayoutInflater.from(context).inflate(R.layout.cart_sync_alert_dialog, null);

		imageView = dialogView.findViewById(R.id.cart_sync_image);
		descriptionView = dialogView.findViewById(R.id.cart_sync_description);
		cancelView = dialogView.findViewById(R.id.cart_sync_cancel);
		acceptView = dialogView.findViewById(R.id.cart_sync_accept);

		// The default cancel action only dismisses. setCancelButton replaces it, while
		// setCancelText changes just the label and keeps it.
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setView(dialogView);
	}

	public void setImage(int drawableRes) {
		imageView.setImageResource(drawableRes);
	}

	/**
	 * The accept button has no action until this is called, and the given listener must call
	 * dismiss itself if accepting should close the dialog.
	 */
	public void setAcceptButton(int titleRes, View.OnClickListener listener) {
		acceptView.setText(titleRes);
		acceptView.setOnClickListener(listener);
	}

	public void setCancelText(int titleRes) {
		cancelView.setText(titleRes);
	}

	public void setCancelButton(int titleRes, View.OnClickListener listener) {
		cancelView.setText(titleRes);
		cancelView.setOnClickListener(listener);
	}

	public void setDescription(int textRes) {
		descriptionView.setText(textRes);
	}
}
