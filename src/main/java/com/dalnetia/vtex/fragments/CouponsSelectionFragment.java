/*
 * Lists the user's coupons in a two-column grid and handles the actions its adapter reports
 * through CouponListener. Each resume either loads coupons for the card held in CouponStorage or,
 * with no card, first looks one up from the stored ci and saves the first result's client number.
 * Coupon toggles, the terms dialog and link taps go straight to the service or to the shopping
 * actions, while onEmpty opens a confirm dialog that flips the physical-print setting. bindCoupons
 * builds the adapter and grid on its first call and only updates them afterwards, and the empty
 * states reuse it with an empty list.
 */
package com.dalnetia.vtex.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.adapters.CouponsAdapter;
import com.dalnetia.vtex.callbacks.CouponListener;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.data.CouponsService;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.CouponStorage;
import com.dalnetia.vtex.models.Coupon;
import com.dalnetia.vtex.service.response.CIResponse;
import com.dalnetia.vtex.service.response.CouponToggleResponse;
import com.dalnetia.vtex.views.CouponTermsDialog;
import com.dalnetia.vtex.views.CustomAlertDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CouponsSelectionFragment extends RecyclerBaseFragment implements CouponListener {

    /**
     * Built once in onViewCreated and shown by onEmpty; its accept button sends the print change.
     */
    private CustomAlertDialog dialog;
    private RecyclerView recyclerView;
    private CouponsAdapter couponAdapter;
    /**
     * False until a print change succeeds; every later rebind of coupons passes it to the adapter.
     */
    private boolean physicalPrint; // The print setting last sent successfully.

    /**
     * Matches the span lookup in bindCoupons: position 0 gets no offsets, position 1 only bottom
     * spacing, and each half-width cell from position 2 on gets lateral offsets on both sides plus
     * bottom spacing.
     */
    public class CouponItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view without an adapter position reports RecyclerView.NO_POSITION (-1) and gets no
            // offsets.
            if (parent.getChildAdapterPosition(view) > 1) {
                outRect.left = (int)  getActivity().getResources().getDimension(R.dimen.coupon_lateral_offset);
                outRect.right = (int)  getActivity().getResources().getDimension(R.dimen.coupon_lateral_offset);
                outRect.bottom = (int) getActivity().getResources().getDimension(R.dimen.coupon_vertical_spacing);
            }else if(parent.getChildAdapterPosition(view) == 1){
                outRect.bottom = (int) getActivity().getResources().getDimension(R.dimen.coupon_vertical_spacing);
            }
        }

    }

    private void fetchCiResponses(String ci) {
        CouponsService.getInstance(getActivity()).fetchCards(ci, new ResponseCallback<List<CIResponse>>() {
            @Override
            public void onResponse(List<CIResponse> response) {
                // Only the first card is used; setCard stores it before loadCoupons reads it back
                // through getCard. An empty list is shown as the no-error empty state.
                if (response.size() > 0) {
                    CIResponse cardResponse = response.get(0);
                    CouponStorage.getInstance(getActivity()).setCard(cardResponse.getClientNumber());
                    loadCoupons();
                } else {
                    showNoCoupons();
                }
            }

            @Override
            public void onError(String error) {
                // A failed request binds the empty list with the error flag set; onUnauthorized
                // uses the plain empty state.
                showEmptyState(true);
            }

            @Override
            public void onUnauthorized() {
                showNoCoupons();
            }
        });
    }

    private void loadCoupons() {
        CouponsService.getInstance(getActivity()).fetchCoupons(CouponStorage.getInstance(getActivity()).getCard(), new ResponseCallback<List<Coupon>>() {
            @Override
            public void onResponse(List<Coupon> response) {
                showCoupons(response);
                viewListener.onHideProgress();
            }

            @Override
            public void onError(String error) {
                showEmptyState(true);
            }

            @Override
            public void onUnauthorized() {
                showNoCoupons();
            }
        });
    }

    private void showCoupons(List<Coupon> coupons) {
        bindCoupons(coupons, physicalPrint);
    }

    /**
     * The layout manager, decoration and adapter are set up once; later calls only update the
     * adapter, so the decoration offsets are never added twice.
     */
    private void bindCoupons(List<Coupon> coupons, boolean isPrintable) {
        if (couponAdapter != null) {
            couponAdapter.update(coupons, isPrintable);
        } else {
            couponAdapter = new CouponsAdapter(coupons, this, isPrintable);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

            // The first two items span the full width of the grid
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions 0 and 1 take both spans each; from position 2 each item takes one,
                    // so two coupons share a row.
                    boolean isFullWidth = position < 2;
                    return isFullWidth ? 2 : 1;
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);

            CouponItemDecoration decoration = new CouponItemDecoration();
            recyclerView.addItemDecoration(decoration);
            recyclerView.setAdapter(couponAdapter);
        }
    }

    private void showNoCoupons() {
        showEmptyState(false);
    }

    private void showEmptyState(boolean hasError) {
        List<Coupon> emptyList = new ArrayList<>();
        // hasError goes to the adapter as its printable flag: true after a failed request, false
        // when there are no coupons.
        bindCoupons(emptyList, hasError);
        viewListener.onHideProgress();
    }

    @Override
    public void onCouponSelected(Coupon coupon) {
        CouponTermsDialog couponDialog = new CouponTermsDialog(getActivity(), coupon);
        couponDialog.show();
    }

    @Override
    public void onLoaded() {
        viewListener.onShowInstructions();
    }

    @Override
    public void onCouponsLoaded(String couponCode, int position, List<Coupon> coupons) {
        // The coupon object is taken from the adapter's list and changed in place, so
        // notifyItemChanged below rebinds it.
        final Coupon selectedCoupon = coupons.get(position);

        // Requests the opposite of the current state; the local flag flips only when the server
        // answers, and errors or unauthorized replies leave the coupon as it was, with no message.
        CouponsService.getInstance(getActivity()).toggleCoupon(CouponStorage.getInstance(getActivity()).getCard(), couponCode, !selectedCoupon.getEnabled(), new ResponseCallback<CouponToggleResponse>() {
            @Override
            public void onResponse(CouponToggleResponse response) {
                selectedCoupon.setEnabled(!selectedCoupon.getEnabled());
                
                if (selectedCoupon.getEnabled()) {
                    // Only an activated coupon takes the code from the response; deactivating
                    // keeps the code it had.
                    selectedCoupon.setCouponCode(response.getCouponCode());
                }

                int couponMessage = selectedCoupon.getEnabled() ? R.string.coupons_cartel_activated : R.string.coupons_cartel_deactivated;

                viewListener.onShowMessage(couponMessage);
                couponAdapter.notifyItemChanged(position);
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onUnauthorized() {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupons_recycler_view, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a stored card, the card is first looked up from the ci, and fetchCiResponses
        // then calls loadCoupons itself.
        if (CouponStorage.getInstance(getActivity()).hasCard()) {
            loadCoupons();
        } else {
            fetchCiResponses(CouponStorage.getInstance(getActivity()).getCi());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.coupons_grid);
        dialog = new CustomAlertDialog(getActivity());
        dialog.setAcceptButton(R.string.accept, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress is shown before the request and every callback hides it; only success
                // changes the print state.
                viewListener.onShowProgress();
                dialog.dismiss();

                String card = CouponStorage.getInstance(getActivity()).getCard();

                CouponsService.getInstance(getActivity()).sendPhysicalPrint(card, !couponAdapter.isPrintable(), new ResponseCallback<CouponToggleResponse>() {
                    @Override
                    public void onResponse(CouponToggleResponse response) {
                        // The adapter still holds the old value here, so this negation equals the
                        // value that was sent. Example: adapter false, request true, then
                        // physicalPrint becomes true and is reused on later rebinds.
                        physicalPrint = !couponAdapter.isPrintable();
                        couponAdapter.setPrintable(physicalPrint);
                        viewListener.onHideProgress();
                    }

                    @Override
                    public void onError(String error) {
                        viewListener.onHideProgress();
                    }

                    @Override
                    public void onUnauthorized() {
                        viewListener.onHideProgress();
                    }
                });
            }
        });
        dialog.setCancelText(R.string.cancel);
    }

    @Override
    public void onCouponLinkClicked(String pageLink) {
        try {
            URL couponURL = new URL(pageLink);
            String url = couponURL.getPath();

            // A path ending in "/p", such as "/some-item/p", opens as a product link; otherwise a
            // non-empty query goes to onOpenUrl, and a link with neither does nothing. The host is
            // never used.
            if (url.endsWith("/p")) {
                shoppingActions.onOpenLink(url);
            } else if(!AppUtils.isNullOrEmpty(couponURL.getQuery())) {
                shoppingActions.onOpenUrl(couponURL.getQuery(), null);
            }

        } catch (MalformedURLException error) {
            AppLogger.error("CouponsSelection", "An exception was caught when opening coupon link.", error);
        }
    }

    @Override
    public void onEmpty() {
        int printable = R.string.coupons_enable_physical_print;
        int nonPrintable = R.string.coupons_disable_physical_print;

        // The dialog offers the opposite of the current state: a non-printable adapter shows the
        // enable text, a printable one the disable text.
        int stringRes = !couponAdapter.isPrintable() ? printable : nonPrintable;

        dialog.setDescription(stringRes);
        dialog.show();
    }

}
