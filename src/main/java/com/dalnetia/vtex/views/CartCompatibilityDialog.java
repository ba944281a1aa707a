/*
 * Alert dialog that shows a cart compatibility notice from its own layout. The constructor flag
 * chooses the single-product or several-products wording, and the only button just dismisses the
 * dialog.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bighouseapps.vtex.walmart.R;

public class CartCompatibilityDialog extends AlertDialog {

	public CartCompatibilityDialog(Context context, boolean singleProduct) {
		super(context);

		View dialogView = LayoutInflater.from(context).inflate(R.layout.cart_compatibility_alert_dialog, null);

		TextView bodyText = dialogView.findViewById(R.id.cart_compatibility_dialog_text);
		// true selects the single-product message and false the some-products one.
		bodyText.setText(
			singleProduct ? R.string.cart_compatibility_text_single_product : R.string.cart_compatibility_text_some_products
		);

		dialogView.findViewById(R.id.cart_compatibility_dialog_button)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		setView(dialogView);
	}
}
