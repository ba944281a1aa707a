package com.dalnetia.vtex.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetia.vtex.callbacks.CouponListener;
import com.dalnetia.vtex.holders.CouponViewHolder;
import com.dalnetia.vtex.holders.CouponsHeaderHolder;
import com.dalnetia.vtex.holders.CouponsStatusHolder;
import com.dalnetia.vtex.models.Coupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Coupon grid: position 0 is the account header, position 1 the status row (counts, search,
 * status buttons, tags and print switch), and every later position one coupon that passes the
 * current filter.
 */
public class CouponsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CouponsStatusHolder.CouponFilterListener {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_STATUS = 1;
    private static final int TYPE_COUPON = 2;
    /**
     * This is the same as the two nulls that filterRows adds and positions 0 and 1 in
     * getItemViewType. Change all three together.
     */
    private static final int HEADER_ROWS = 2;

    private final List<Coupon> coupons = new ArrayList<>();
    /**
     * One entry per adapter position, the two header rows being null. The coupon holders share
     * this list and report a coupon by its index in it, so that index is also the position the
     * listener passes back to notifyItemChanged.
     */
    private final List<Coupon> rows = new ArrayList<>();
    private final CouponListener listener;
    private CouponsStatusHolder statusHolder;
    private boolean printable;

    /**
     * An empty query applies no text filter.
     */
    private String query = "";
    private boolean activeSelected;
    private boolean inactiveSelected;

    public CouponsAdapter(List<Coupon> coupons, CouponListener listener, boolean isPrintable) {
        this.listener = listener;
        this.printable = isPrintable;
        this.coupons.addAll(coupons);
        filterRows();
    }

    /**
     * The fragment passes its error flag as isPrintable when it binds an empty list, so an empty
     * list with the flag set shows the connection error.
     */
    public void update(List<Coupon> coupons, boolean isPrintable) {
        this.coupons.clear();
        this.coupons.addAll(coupons);
        this.printable = isPrintable;
        filterRows();
        // Both the status row and the coupon rows may change, so everything rebinds.
        notifyDataSetChanged();
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
        // Only the status row shows the print switch and the error, so only position 1 rebinds.
        notifyItemChanged(1);
    }

    /**
     * Keeps the coupons matching the query (in any title, ignoring case) and the status buttons:
     * when exactly one of active or inactive is selected, only coupons in that state remain.
     * Coupons carry no tags; the only tag, "act", stands for every coupon of the chosen state.
     */
    private void filterRows() {
        rows.clear();
        rows.add(null);
        rows.add(null);
        // The query and the titles are lowercased with the same default locale, so the comparison
        // matches.
        String text = query.toLowerCase(Locale.getDefault());
        for (Coupon coupon : coupons) {
            // If both buttons or neither are selected, every coupon passes. If only active is
            // selected (true, false), coupons whose getEnabled() is false are skipped.
            if (activeSelected != inactiveSelected && coupon.getEnabled() != activeSelected) {
                continue;
            }
            if (!text.isEmpty() && !matches(coupon, text)) {
                continue;
            }
            rows.add(coupon);
        }
    }

    private boolean matches(Coupon coupon, String text) {
        for (String title : coupon.getTitles()) {
            // Null titles never match.
            if (title != null && title.toLowerCase(Locale.getDefault()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFilterChanged(String query, boolean activeSelected, boolean inactiveSelected, String tagFilter) {
        // A null query counts as empty, so filterRows can lowercase it.
        this.query = query == null ? "" : query;
        this.activeSelected = activeSelected;
        this.inactiveSelected = inactiveSelected;

        // This is read before filterRows refills rows. For example, 7 rows means 5 coupons removed
        // from position 2.
        int oldCount = rows.size() - HEADER_ROWS;
        filterRows();
        // Only the coupon rows change, so the status row keeps its search field and focus.
        notifyItemRangeRemoved(HEADER_ROWS, oldCount);
        notifyItemRangeInserted(HEADER_ROWS, rows.size() - HEADER_ROWS);

        if (statusHolder != null) {
            statusHolder.fillFilterMap(new HashMap<>());
            // The empty-filter message shows only when coupons exist but none pass. With no
            // coupons at all, the connection-error state applies.
            statusHolder.showEmptyFilter(!coupons.isEmpty() && rows.size() == HEADER_ROWS);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return position == 1 ? TYPE_STATUS : TYPE_COUPON;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return new CouponsHeaderHolder(parent, listener);
            case TYPE_STATUS:
                // A reference is kept so that filter changes and count updates reach the status
                // row without a rebind.
                statusHolder = new CouponsStatusHolder(parent, listener, this);
                return statusHolder;
            default:
                // The holders get rows itself. Rows is final and only cleared and refilled, so
                // their reference stays current.
                return new CouponViewHolder(parent, rows, listener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CouponsStatusHolder) {
            CouponsStatusHolder status = (CouponsStatusHolder) holder;
            // The error shows only when the flag is set and the list is empty.
            status.setConnectionError(printable && coupons.isEmpty());
            status.bind(coupons, new HashMap<>(), printable, activeSelected, inactiveSelected);
            status.fillFilterMap(new HashMap<>());
            if (!coupons.isEmpty()) {
                status.showEmptyFilter(rows.size() == HEADER_ROWS);
            }
        } else if (holder instanceof CouponViewHolder) {
            ((CouponViewHolder) holder).bind(rows.get(position), position);
            // A toggled coupon is reported only by rebinding its row, so the counts follow here.
            if (statusHolder != null) {
                // The counts come from every coupon, not from the filtered rows.
                statusHolder.updateCounts(coupons);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
