/*
 * Dialog showing a coupon's terms. The constructor builds the whole view at once by joining the
 * coupon's own terms text with a fixed general text. Both the close icon and the accept button
 * simply dismiss it.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.models.Coupon;

public class CouponTermsDialog extends AlertDialog {

    public CouponTermsDialog(Context context, Coupon coupon) {
        super(context);

        String couponTerms = coupon.getTermsAndConditions();

        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_coupons_terms_dialog, null);

        ImageView closeView = dialogView.findViewById(R.id.coupons_terms_close);
        Button acceptView = dialogView.findViewById(R.id.coupons_terms_accept);
        TextView contentView = dialogView.findViewById(R.id.coupons_terms_text);

        // A null terms string leaves just the fixed text. Otherwise a blank line separates the
        // two, so "Valid once" is followed by an empty line and then the fixed text.
        contentView.setText(
                (couponTerms != null ? (couponTerms + "\n\n") : "") + context.getResources().getString(R.string.coupons_terms_text)
        );

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(dialogView.getResources().getDrawable(R.drawable.transparent));
        }

        setView(dialogView);
    }
}
