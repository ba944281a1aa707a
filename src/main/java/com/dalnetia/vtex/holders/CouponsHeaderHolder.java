/*
 * Shows the coupons list header with a change-account button; tapping it hides the button's
 * wrapper and then runs the supplied SimpleAction.
 */
package com.dalnetia.vtex.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.SimpleAction;

public class CouponsHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private LinearLayout wrapperView;
    private SimpleAction callback;

    public CouponsHeaderHolder(ViewGroup parent, SimpleAction callback) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sublayout_coupons_header, parent, false));

        this.callback = callback;

        wrapperView = itemView.findViewById(R.id.coupons_change_account_wrapper);
        // The wrapper is made visible only here, so once a click hides it, it stays hidden for the
        // life of this holder.
        wrapperView.setVisibility(View.VISIBLE);

        TextView buttonView = itemView.findViewById(R.id.coupons_change_account_button);
        buttonView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The wrapper is hidden before the callback runs, so its button cannot be tapped again
        // through this view.
        wrapperView.setVisibility(View.GONE);
        callback.execute();
    }
}
