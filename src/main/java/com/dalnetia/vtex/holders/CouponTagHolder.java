/*
 * Shows one coupon filter tag as a selectable chip with its name and count, and reports a tap to a
 * TagSelectListener. The tag string is kept as itemView's tag from bind until onClick. Selection
 * lives in itemView's selected state, which bind sets and setTagSelected changes without a rebind.
 */
package com.dalnetia.vtex.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;

public class CouponTagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView nameView, quantityView;
    private final TagSelectListener tagListener;

    public CouponTagHolder(ViewGroup parent, TagSelectListener tagListener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sublayout_coupon_tag, parent, false));

        this.tagListener = tagListener;

        nameView = itemView.findViewById(R.id.coupon_tag_name);
        quantityView = itemView.findViewById(R.id.coupon_tag_quantity);

        itemView.setOnClickListener(this);
    }

    public void bind(String tag, int quantity, boolean selected) {
        itemView.setTag(tag);
        itemView.setSelected(selected);
        // The "act" key is shown with the coupon_tag_all string; any other tag is shown as its own
        // text.
        nameView.setText("act".equals(tag) ? itemView.getContext().getString(R.string.coupon_tag_all) : tag);
        quantityView.setText(String.valueOf(quantity));
    }

    public void setTagSelected(boolean selected) {
        itemView.setSelected(selected);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tag that is already selected does nothing, so the listener only hears of
        // changes.
        if (!itemView.isSelected()) {
            tagListener.onTagSelected((String) itemView.getTag());
        }
    }

    public interface TagSelectListener {
        void onTagSelected(String tag);
    }
}
