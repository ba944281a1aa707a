/*
 * Hosts the coupon pages in one container and acts as their ViewListener for progress, messages,
 * instructions, cancel and the switch to coupon selection. A stored ci value makes the selection
 * page the first page shown. Cancel clears the stored ci and card and goes back to the entry page.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.activities.CouponsInstructionsActivity;
import com.dalnetia.vtex.callbacks.ViewListener;
import com.dalnetia.vtex.helpers.CouponStorage;
import com.dalnetia.vtex.views.CouponsCartelMessage;

public class CouponsFragment extends BackHandledFragment implements ViewListener {
	private RelativeLayout progressLayout;
	private CouponsCartelMessage cartelMessage;

	/**
	 * The page is built by reflection, so it needs an accessible no-argument constructor. The
	 * listener is set before the commit. A reflection failure is only printed, and the current
	 * page stays.
	 */
	private void showPage(Class coupon) {
		CouponPageFragment page;
		try {
			page = (CouponPageFragment) coupon.newInstance();
			page.setViewListener(this);
			getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out,
					R.animator.fade_out, R.animator.fade_in).replace(R.id.coupons_fragment_contents, page, "COUPONS").commit();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		}
	}

	private void clearStoredCoupons() {
		CouponStorage.getInstance(getActivity()).clearCi();
		CouponStorage.getInstance(getActivity()).clearCard();
	}

	/**
	 * A stored ID skips the entry page; onShowProgress shows the progress layout until the selection page
	 * calls onHideProgress.
	 */
	private void showInitialPage() {
		if (CouponStorage.getInstance(getActivity()).hasCi()) {
			this.onShowProgress();
			showPage(CouponsSelectionFragment.class);
		} else {
			showPage(CouponAccessFragment.class);
		}
	}

	public void showCoupons() {
		showPage(CouponsSelectionFragment.class);
	}

	@Override
	public void onShowInstructions() {
		Activity activity = getActivity();
		// The activity starts this, so the result goes to the activity's onActivityResult, not to
		// this fragment.
		activity.startActivityForResult(new Intent(activity, CouponsInstructionsActivity.class), 666);
	}

	@Override
	public void onCancel() {
		clearStoredCoupons();
		showPage(CouponAccessFragment.class);
	}

	@Override
	public void onShowCoupons() {
		showCoupons();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_coupons, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must be assigned before showInitialPage, because onShowProgress may use progressLayout
		// right away.
		progressLayout = view.findViewById(R.id.progress);
		cartelMessage = view.findViewById(R.id.coupons_cartel);
		showInitialPage();
	}

	@Override
	public void onShowMessage(int title) {
		cartelMessage.setText(title);
		cartelMessage.show();
	}

	@Override
	public void onHideProgress() {
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	public void onShowProgress() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean handlesBackPress() {
		return false;
	}
}
