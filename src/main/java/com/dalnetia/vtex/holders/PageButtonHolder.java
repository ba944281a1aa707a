/*
 * Shows one numbered page button and styles it active or inactive. bind sets the number and the
 * styling, and attaches a click listener that reports that page number to the PageSelectorAdapter
 * listener.
 */
package com.dalnetia.vtex.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.adapters.PageSelectorAdapter;

public class PageButtonHolder extends RecyclerView.ViewHolder {

    protected TextView pagerText;

    /**
     * Protected, so only this package and subclasses create holders; the layout is inflated
     * unattached because RecyclerView adds it itself.
     */
    protected PageButtonHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.sublayout_page, parent, false));
        this.pagerText = itemView.findViewById(R.id.pager_text);
    }

    /**
     * page is both the label and the value passed to the listener. The listener is replaced on every
     * bind, so a reused holder reports only its current page.
     */
    public void bind(final int page, boolean isActive, boolean isLast, final PageSelectorAdapter.OnPageClickListener listener) {
        this.pagerText.setText(String.valueOf(page));
        setActive(isActive);
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPageClick(page);
            }
        });
    }

    /**
     * Active pages get the button_page_active background and the pageButtonActiveText color,
     * others button_page and pageTextColor. It can also be called alone to move the highlight
     * without a rebind.
     */
    public void setActive(boolean active) {
        this.pagerText.setBackgroundResource(active ?
                R.drawable.button_page_active :
                R.drawable.button_page);

        this.pagerText.setTextColor(this.itemView.getContext().getResources().getColor(active ?
                R.color.pageButtonActiveText :
                R.color.pageTextColor));
    }
}
