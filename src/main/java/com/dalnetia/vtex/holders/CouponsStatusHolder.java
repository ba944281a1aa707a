/*
 * Drives the coupons status panel: active and inactive toggle buttons with counts, a debounced
 * search box, a horizontal tag list, a physical-print switch and a no-results message. Filter
 * changes from the toggles, the tag adapter, the debounce timer and the clear button end in
 * dispatchFilter. It reports the query, both toggle states and the adapter's selected tag to the
 * CouponFilterListener, so the views themselves hold the filter state. Call setConnectionError
 * before bind, because bind reads the flag to choose the no-results text.
 */
package com.dalnetia.vtex.holders;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.adapters.CouponTagAdapter;
import com.dalnetia.vtex.callbacks.CouponListener;
import com.dalnetia.vtex.models.Coupon;

import java.util.HashMap;
import java.util.List;

public class CouponsStatusHolder  extends RecyclerView.ViewHolder implements View.OnClickListener, TextWatcher, CouponTagAdapter.FilterCallback {

    private final Context context;

    private final TextView activeCountView, inactiveCountView, noResultsText;
    private final View activeButton, inactiveButton, progressBar, clearButton, searchWrapper;
    private final LinearLayout noResultsWrapper;
    private final EditText searchEditText;
    private final Switch printSwitch;
    private final CouponTagAdapter tagsAdapter;

    /**
     * Set by countCoupons and read by the count views and fillFilterMap, so they reflect the last
     * list passed to bind or updateCounts.
     */
    private int activeCount, inactiveCount;
    /**
     * Read only by bind, so a change shows nothing until the next bind.
     */
    private boolean connectionError;
    private final CouponListener couponActions;
    private final CouponFilterListener filterListener;

    public CouponsStatusHolder(ViewGroup parent, CouponListener couponActions, CouponFilterListener filterListener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sublayout_coupons_status, parent, false));
        context = parent.getContext();
        this.filterListener = filterListener;
        this.couponActions = couponActions;

        noResultsWrapper = itemView.findViewById(R.id.coupons_no_coupons_results);
        noResultsText = itemView.findViewById(R.id.coupons_no_coupons_results_text);

        activeCountView = itemView.findViewById(R.id.coupons_activated);
        activeButton = itemView.findViewById(R.id.coupons_active_button);
        activeButton.setOnClickListener(this);

        inactiveCountView = itemView.findViewById(R.id.coupons_deactivated);
        inactiveButton = itemView.findViewById(R.id.coupons_inactive_button);
        inactiveButton.setOnClickListener(this);

        progressBar = itemView.findViewById(R.id.coupons_progress_bar);

        clearButton = itemView.findViewById(R.id.coupons_search_text_clear);
        clearButton.setOnClickListener(this);
        searchWrapper = itemView.findViewById(R.id.coupons_search_text_wrapper);
        searchEditText = itemView.findViewById(R.id.coupons_search_text);
        searchEditText.addTextChangedListener(this);

        View instructionsButton = itemView.findViewById(R.id.coupons_instructions_text);
        instructionsButton.setOnClickListener(this);

        printSwitch = itemView.findViewById(R.id.coupons_physical_print);
        // Taps on the switch itself are turned off; the wrapper's click handler reacts instead,
        // and only bind changes the checked state.
        printSwitch.setClickable(false);
        View printSwitchButton = itemView.findViewById(R.id.coupons_physical_print_wrapper);
        printSwitchButton.setOnClickListener(this);

        RecyclerView tagsView = itemView.findViewById(R.id.coupons_tags);
        tagsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // The adapter calls back into this holder's onFilterChanged when the tag selection
        // changes.
        tagsAdapter = new CouponTagAdapter(this);
        tagsView.setAdapter(tagsAdapter);

    }

    /**
     * Reads the current search text, so toggle and tag changes keep the typed query, even while
     * the debounce timer is still running.
     */
    private void notifyFilterChanged() {
        String query = searchEditText.getText().toString();
        dispatchFilter(query);
    }

    private void dispatchFilter(String query) {
        filterListener.onFilterChanged(
                query,
                activeButton.isActivated(),
                inactiveButton.isActivated(),
                tagsAdapter.getSelectedTag()
        );
    }

    @Override
    public void onFilterChanged() {
        notifyFilterChanged();
    }
    /**
     * Splits the list by getEnabled: three enabled and two disabled coupons give 3 and 2, and an
     * empty list gives 0 and 0.
     */
    private void countCoupons(List<Coupon> coupons){
        activeCount = 0;
        inactiveCount = 0;

        for (Coupon coupon : coupons) {
            if (coupon.getEnabled()){
                activeCount++;
            } else {
                inactiveCount++;
            }
        }
    }

    public void bind(
            List<Coupon> coupons,
            HashMap<String,
            Integer> tags,
            boolean isPhysicalPrintActive,
            boolean activeSelected,
            boolean inactiveSelected) {

        countCoupons(coupons);

        // The buttons hold the selection that the filter reads; their counts follow their state.
        activeButton.setActivated(activeSelected);
        activeCountView.setText(String.valueOf(activeCount));

        inactiveButton.setActivated(inactiveSelected);
        inactiveCountView.setText(String.valueOf(inactiveCount));

        // An empty list shows the no-results message and hides the search box; a non-empty list
        // does the reverse.
        noResultsWrapper.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
        searchWrapper.setVisibility(coupons.isEmpty() ? View.GONE : View.VISIBLE);
        printSwitch.setChecked(isPhysicalPrintActive);
        noResultsText.setText(connectionError ? R.string.coupons_connection_error : R.string.coupons_coupons_not_found);

        tagsAdapter.fillFilters(tags);

    }

    /**
     * The text is replaced only when showing, so hiding leaves the last text in place.
     */
    public void showEmptyFilter(boolean show) {
        noResultsWrapper.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            noResultsText.setText(R.string.coupons_empty_filtered_coupons);
        }
    }

    public void setConnectionError(boolean connectionError) {
        this.connectionError = connectionError;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit restarts the 1.5 second timer, so the filter runs once typing pauses;
        // meanwhile the progress bar replaces the clear button.
        clearButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        debounceTimer.cancel();
        debounceTimer.start();
    }

    /**
     * The tick interval equals the duration, so onTick has no work and only onFinish matters. As a
     * field initializer, the timer exists before the constructor body attaches the text watcher
     * that uses it.
     */
    private final CountDownTimer debounceTimer = new CountDownTimer(1500, 1500) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            progressBar.setVisibility(View.GONE);
            String query = searchEditText.getText().toString();
            // The clear button comes back only for a non-empty query.
            clearButton.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
            dispatchFilter(query);
        }
    };

    /**
     * Refreshes the two counts without touching selection, search or tags.
     */
    public void updateCounts(List<Coupon> coupons) {
        countCoupons(coupons);
        activeCountView.setText(String.valueOf(activeCount));
        inactiveCountView.setText(String.valueOf(inactiveCount));
    }

    /**
     * Adds an "act" entry only when exactly one toggle is on, using that side's count. With active
     * on, inactive off and 4 active coupons, act=4; with both on or both off, nothing is added.
     * The caller's map is modified and then passed to the tag adapter.
     */
    public void fillFilterMap(HashMap<String, Integer> filterMap) {
        if (activeButton.isActivated() != inactiveButton.isActivated()) {
            filterMap.put("act", activeButton.isActivated() ? activeCount : inactiveCount);
        }
        tagsAdapter.fillFilters(filterMap);
    }

    public interface CouponFilterListener {
        void onFilterChanged(String query, boolean activeSelected, boolean inactiveSelected, String tagFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupons_active_button:
                // Each toggle flips on its own, so both or neither can be on; the listener gets
                // both flags.
                activeButton.setActivated(!activeButton.isActivated());
                notifyFilterChanged();
                break;

            case R.id.coupons_inactive_button:
                inactiveButton.setActivated(!inactiveButton.isActivated());
                notifyFilterChanged();
                break;

            case R.id.coupons_search_text_clear:
                clearButton.setVisibility(View.GONE);

                // The watcher is detached while the text is emptied, so setText("") does not
                // restart the debounce timer or show the progress bar. The empty query is
                // dispatched directly instead, and the watcher is added again afterward.
                searchEditText.removeTextChangedListener(this);
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token is null when the view is not attached to a window; the keyboard
                // is then left as it is.
                if (inputMethodManager != null && v.getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                searchEditText.setText("");
                dispatchFilter("");
                searchEditText.addTextChangedListener(this);
                break;

            // Both remaining cases forward to CouponListener without changing this panel's views.
            case R.id.coupons_physical_print_wrapper:
                couponActions.onEmpty();
                break;

            case R.id.coupons_instructions_text:
                couponActions.onLoaded();
        }
    }
}
