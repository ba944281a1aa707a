package com.dalnetia.vtex.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetia.vtex.holders.CouponTagHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Horizontal row of coupon tags with their counts; at most one tag is selected. Selecting a tag
 * asks the callback to filter again.
 */
public class CouponTagAdapter extends RecyclerView.Adapter<CouponTagHolder> implements CouponTagHolder.TagSelectListener {

    private final List<String> tags = new ArrayList<>();
    private final HashMap<String, Integer> counts = new HashMap<>();
    private final FilterCallback callback;
    private String selectedTag;

    public CouponTagAdapter(FilterCallback callback) {
        this.callback = callback;
    }

    /**
     * Replaces the tags and counts. The "act" tag is listed first; a selected tag that is no
     * longer present is dropped, so no tag is selected then.
     */
    public void fillFilters(HashMap<String, Integer> tagCounts) {
        tags.clear();
        counts.clear();
        // The entries are copied, so later changes to the caller's map do not show until
        // fillFilters runs again.
        counts.putAll(tagCounts);
        if (tagCounts.containsKey("act")) {
            tags.add("act");
        }
        // HashMap iteration has no fixed order. Apart from "act", which stays first, the tags may
        // come in any order.
        for (String tag : tagCounts.keySet()) {
            if (!"act".equals(tag)) {
                tags.add(tag);
            }
        }
        // A selected tag that is still present keeps its selection across refills.
        if (selectedTag != null && !counts.containsKey(selectedTag)) {
            selectedTag = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Null when no tag is selected.
     */
    public String getSelectedTag() {
        return selectedTag;
    }

    @Override
    public void onTagSelected(String tag) {
        selectedTag = tag;
        // Both the old and the new selected rows change, so the whole row rebinds.
        notifyDataSetChanged();
        callback.onFilterChanged();
    }

    @Override
    public CouponTagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponTagHolder(parent, this);
    }

    @Override
    public void onBindViewHolder(CouponTagHolder holder, int position) {
        String tag = tags.get(position);
        // Every tag in the list was taken from the same map as counts, so its count is always
        // there.
        holder.bind(tag, counts.get(tag), tag.equals(selectedTag));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public interface FilterCallback {
        void onFilterChanged();
    }
}
