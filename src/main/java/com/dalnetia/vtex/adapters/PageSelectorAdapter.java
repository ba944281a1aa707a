/*
 * Shows page numbers from 1 to itemCount; the page numbers are 1-based while adapter positions are
 * 0-based. Each row is told its number, whether it is the selected page and whether it is the last
 * page. setSelectedPosition updates only the old and new pages with a Boolean payload.
 * setItemCountAndSelection redraws everything.
 */
package com.dalnetia.vtex.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetia.vtex.holders.ViewGroupViewHolder;

import java.util.List;

public class PageSelectorAdapter extends RecyclerView.Adapter<ViewGroupViewHolder> {

    private int itemCount;
    private int selectedPage;
    private OnPageClickListener listener;

    public interface OnPageClickListener {
        void onPageClick(int page);
    }

    public PageSelectorAdapter(OnPageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewGroupViewHolder holder, int position) {
        // Position 0 is page 1, position 4 is page 5.
        int pageNumber = position + 1;
        // With itemCount 5, position 4 gives page 5, which is flagged as the last page.
        holder.bind(pageNumber, pageNumber == selectedPage, pageNumber == itemCount, listener);
    }

    @Override
    public void onBindViewHolder(ViewGroupViewHolder holder, int position, List<Object> payloads) {
        // Payloads carry the new selected state of the page
        for (Object obj:payloads) {
            holder.setActive((Boolean)obj);
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public ViewGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewGroupViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Moving from page 3 to page 5 changes position 2 with payload false and position 4 with
     * payload true; no other row is rebound.
     */
    public void setSelectedPosition(int newPage) {
        int current = selectedPage;
        selectedPage = newPage;
        notifyItemChanged(current - 1, false);
        notifyItemChanged(newPage - 1, true);
    }

    /**
     * Changes the count and selection together and redraws every row, because rows may be added or
     * removed.
     */
    public void setItemCountAndSelection(int itemCount, int newPage) {
        this.itemCount = itemCount;
        selectedPage = newPage;
        notifyDataSetChanged();
    }

}
