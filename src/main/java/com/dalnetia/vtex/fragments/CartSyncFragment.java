/*
 * Lets the user sync the local cart with a remote cart snapshot, in either direction. onCreateView
 * fetches the remote snapshot. The send and receive summaries are then shown from the local Cart
 * and from that snapshot, and updateDialogs sets up one dialog per direction. onClick picks the
 * direction from whichever dialog is showing. Sending may first clear the remote cart and then
 * upload, while receiving looks up products and adds them to the local Cart. The views, the
 * dialogs, remoteSnapshot and the loading flag are shared by the inner callbacks. remoteSnapshot
 * must be set before receiveCart runs.
 */
package com.dalnetia.vtex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.data.ShoppingListsService;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.AuthRetryHandler;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.CartSnapshot;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Sku;
import com.dalnetia.vtex.service.response.BaseResponse;
import com.dalnetia.vtex.service.response.CartSnapshotResponse;
import com.dalnetia.vtex.views.CartSyncDialog;
import com.dalnetia.vtex.views.CartSyncView;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class CartSyncFragment extends BackHandledFragment implements View.OnClickListener {

	public static CartSyncFragment newInstance() {
		return new CartSyncFragment();
	}

	/**
	 * Called when the snapshot fetch ends. On success it builds both summaries. On error it still
	 * builds the send summary, so the local cart can be sent even without a remote snapshot.
	 */
	class FetchSnapshotCallback extends CartSyncCallback<CartSnapshotResponse> {
		/**
		 * showSendSummary has to run first, since it is what makes sendView visible when the local
		 * cart has items. If neither summary is visible, only the empty state is shown; otherwise
		 * the dialogs are set up for the visible combination.
		 */
		private void refreshState() {
			showSendSummary();
			if (sendView.getVisibility() != View.VISIBLE && receiveView.getVisibility() != View.VISIBLE) {
				showEmptyState();
			} else {
				updateDialogs();
			}
		}

		FetchSnapshotCallback(Context context) {
			super(context);
		}

		/**
		 * Issues the fetch again with this same object, so a retry ends up in this handler.
		 */
		@Override
		protected void retryRequest() {
			fetchSnapshot(this);
		}

		@Override
		public void onResponse(CartSnapshotResponse result) {
			// Must be stored before showReceiveSummary reads it, and before receiveCart can use it
			// later.
			remoteSnapshot = result.getSnapshot();
			showReceiveSummary();
			refreshState();
			finishLoading();
		}

		@Override
		public void onError(final String error) {
			// The base class shows the toast, which also ends loading; refreshState then still
			// offers the local cart.
			super.onError(error);
			refreshState();
		}
	}

	/**
	 * First step of a send when a remote cart is shown. The upload starts only after the clear
	 * succeeds, and loading stays on until SendCartCallback finishes.
	 */
	class ClearRemoteCartCallback extends CartSyncCallback<BaseResponse> {
		ClearRemoteCartCallback(Context context) {
			super(context);
		}

		@Override
		protected void retryRequest() {
			clearCart(this);
		}

		@Override
		public void onResponse(BaseResponse result) {
			sendCart();
		}
	}

	/**
	 * Marks the send as done. The remote cart now matches the local one, so the receive option is
	 * hidden.
	 */
	class SendCartCallback extends CartSyncCallback<BaseResponse> {
		SendCartCallback(Context context) {
			super(context);
		}

		@Override
		protected void retryRequest() {
			uploadCartSnapshot(this);
		}

		@Override
		public void onResponse(BaseResponse result) {
			sendView.setTitle(R.string.send_cart_ok_title);
			sendView.setCompleted();
			sendView.setIcon(R.drawable.icon_check_circle_off);
			// Removing the listener stops the send dialog from being opened again for a finished
			// send.
			sendView.setOnClickListener(null);
			finishLoading();
			if (receiveView.getVisibility() == View.VISIBLE) {
				receiveView.setVisibility(View.GONE);
			}
			showStatusMessage(R.string.cart_sync_sent);
		}
	}

	/**
	 * Null until a snapshot fetch succeeds. receiveView becomes visible only after this is set,
	 * and receiveCart reads it.
	 */
	CartSnapshot remoteSnapshot;
	CartSyncView sendView;
	CartSyncView receiveView;
	/**
	 * True from startLoading until finishLoading; handlesBackPress returns it while a request
	 * runs.
	 */
	private boolean loading;
	private CartSyncDialog sendDialog;
	private CartSyncDialog receiveDialog;
	private View messageView;
	private TextView messageText;

	private void loadSnapshot() {
		fetchSnapshot(new FetchSnapshotCallback(getActivity()));
	}

	/**
	 * Sets loading before the request. The callback ends it, either through finishLoading or
	 * through the error toast.
	 */
	final void fetchSnapshot(CartSyncCallback<CartSnapshotResponse> callback) {
		startLoading();
		ShoppingListsService.getInstance(getActivity()).getCart(callback);
	}

	/**
	 * Ends loading only from inside the posted runnable, so a detached fragment (null activity)
	 * shows no toast and keeps loading set.
	 */
	private void showErrorToast(final String errorMsg) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					finishLoading();
				}
			});
		}
	}

	final void finishLoading() {
		loading = false;
		host.onLoadFinished();
	}

    /**
     * clear is true when the user replaces a non-empty local cart, and false when the remote items
     * are merged in. Product details for the snapshot's SKU list are fetched first, then every
     * product's first SKU is added with the quantity the snapshot holds for that SKU id.
     */
    private void receiveCart(final boolean clear) {
        ResponseCallback<List<Product>> productCallback = new ResponseCallback<List<Product>>() {
            @Override
            public void onResponse(final List<Product> products) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Emptying first means a replace leaves only the remote items in the local
                        // Cart.
                        if (clear) {
                            Cart.getInstance().emptyCart(getActivity());
                        }
                        for (Product product : products) {
							// Only index 0 is used, and its id is the key for the snapshot
							// quantity.
							Sku sku = product.getSku(0);
                            Cart.getInstance().addItemQuantity(sku, getActivity(), remoteSnapshot.getSkuQuantity(sku.getId()));
                        }
                        // Recounts the local cart after the merge, so the send summary shows the
                        // new total.
                        showSendSummary();
                        receiveView.setTitle(R.string.receive_cart_ok_title);
                        receiveView.setCompleted();
                        receiveView.setIcon(R.drawable.icon_check_circle_off);
                        receiveView.setOnClickListener(null);
                        showStatusMessage(R.string.cart_sync_received);
                        finishLoading();
                        host.onCartChanged();
                    }
                });
            }

			@Override
			public void onUnauthorized() {
				// Shown as an error, which also ends the loading.
				if (getActivity() != null) {
					onError(getActivity().getString(R.string.errorOccurred));
				}
			}

			@Override
			public void onError(String error) {
				showErrorToast(error);
			}
		};
        // remoteSnapshot is non-null here, because both receive paths start from a dialog that
        // opens from receiveView, which is only shown after a snapshot is fetched.
        CatalogApi.fetchProductsBySkus(getActivity(), this.remoteSnapshot.getSkuList(), productCallback);
    }

    /**
     * Shared base for this screen's requests. On auth failure it signs out and opens sign-in
     * tagged "CART_SYNC"; every other error becomes a toast that also ends loading.
     */
    abstract class CartSyncCallback<T> extends AuthRetryHandler<T> {

	    CartSyncCallback(Context context) {
            super(context);
        }

        @Override
        protected void onAuthFailed() {
            host.signOut();
            host.onOpenSignIn("CART_SYNC");
        }

        @Override
        public void onError(String error) {
            showErrorToast(error);
        }
    }

	private void clearRemoteCart() {
		clearCart(new ClearRemoteCartCallback(getActivity()));
	}

	final void clearCart(CartSyncCallback<BaseResponse> callback) {
		ShoppingListsService.getInstance(getActivity()).clearCart(callback);
	}

	final void sendCart() {
		uploadCartSnapshot(new SendCartCallback(getActivity()));
	}

	/**
	 * The snapshot is built from the Cart at call time, so a retry uploads the cart as it is at
	 * retry time.
	 */
	final void uploadCartSnapshot(CartSyncCallback<BaseResponse> callback) {
		ShoppingListsService.getInstance(getActivity()).updateCart(new CartSnapshot(Cart.getInstance()), callback);
	}

	/**
	 * Sets the dialog text for the visible summaries. When both are visible, the receive dialog's
	 * accept button reads replace and its cancel button reads unify, and both call back into
	 * onClick. A value left at -1 leaves that dialog setting unchanged.
	 */
	final void updateDialogs() {
		boolean sendVisible = sendView.getVisibility() == View.VISIBLE;
		boolean receiveVisible = receiveView.getVisibility() == View.VISIBLE;
		int descriptionSend = -1;
		int descriptionReceive = -1;
		int buttonText = -1;
		int iconSend = -1;
		int iconReceive = -1;
		if (sendVisible && receiveVisible) {
			descriptionSend = R.string.send_cart_existing_confirm_message;
			descriptionReceive = R.string.receive_cart_existing_confirm_message;
			buttonText = R.string.replace;
			iconSend = R.drawable.icn_send_cart_on_hold;
			iconReceive = R.drawable.icn_receive_full_cart;
			receiveDialog.setCancelButton(R.string.unify, this);
		} else if (receiveVisible) {
			descriptionReceive = R.string.receive_cart_confirm_message;
			buttonText = R.string.accept;
			iconReceive = R.drawable.icn_receive;
			receiveDialog.setCancelText(R.string.cancel);
		} else {
			iconSend = R.drawable.icn_send_cart;
			descriptionSend = R.string.send_cart_confirm_message;
		}
		if (descriptionSend != -1) {
			sendDialog.setDescription(descriptionSend);
		}
		if (descriptionReceive != -1) {
			receiveDialog.setDescription(descriptionReceive);
		}
		if (iconSend != -1) {
			sendDialog.setImage(iconSend);
		}
		if (iconReceive != -1) {
			receiveDialog.setImage(iconReceive);
		}
		if (buttonText != -1) {
			receiveDialog.setAcceptButton(buttonText, this);
		}
	}

	/**
	 * The empty button's click goes through onClick to host.onInit.
	 */
	final void showEmptyState() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getView().findViewById(R.id.fragment_cart_sync_empty_text).setVisibility(View.VISIBLE);
					View button = getView().findViewById(R.id.fragment_cart_sync_empty_button);
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(CartSyncFragment.this);
				}
			});
		}
	}

	/**
	 * A count of 0 means there is no remote cart, and receiveView is left unchanged.
	 */
	final void showReceiveSummary() {
		int productCount = remoteSnapshot.getProductsQuantity();
		if (productCount == 0) {
			return;
		}
		receiveView.setProductCount(productCount);
		receiveView.setTitle(R.string.receive_cart_title);
		receiveView.setIcon(R.drawable.icon_arrow_receive);
		receiveView.setVisibility(View.VISIBLE);
		receiveView.setDate(remoteSnapshot.getDateCreated());
	}

	/**
	 * Adds up the selected quantity of every cart item: two SKUs with 2 and 3 selected give 5. A
	 * total of 0 leaves sendView unchanged, and the shown date is the current time.
	 */
	final void showSendSummary() {
		int productCount = 0;
		for (Map.Entry<String, Sku> entry : Cart.getInstance().getItems().entrySet()) {
			productCount += entry.getValue().getSelectedQuantity();
		}
		if (productCount == 0) {
			return;
		}
		sendView.setProductCount(productCount);
		sendView.setTitle(R.string.send_cart_title);
		sendView.setDate(new Date());
		sendView.setVisibility(View.VISIBLE);
	}

	private void startLoading() {
		loading = true;
		host.onLoadStarted();
	}

	final void showStatusMessage(int message) {
		messageText.setText(message);
		// The message animates in, then after 2500 ms the second animation runs on it, each over
		// 300 ms.
		messageView.startAnimation(AppUtils.createAnimation(1, messageView, 300));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (messageView == null) {
					return;
				}
				messageView.startAnimation(AppUtils.createAnimation(4, messageView, 300));
			}
		}, 2500);
	}

	@Override
	public boolean handlesBackPress() {
		return loading;
	}

	@Override
	public void onClick(View v) {
		// Both dialogs use the cart_sync_accept id, so the dialog that is showing decides the
		// action.
		switch (v.getId()) {
			case R.id.cart_sync_accept:
				if (sendDialog.isShowing()) {
					sendDialog.dismiss();
					// Loading starts here because clearCart and uploadCartSnapshot do not start it
					// themselves.
					startLoading();
					if (receiveView.getVisibility() == View.VISIBLE) {
						clearRemoteCart();
					} else {
						sendCart();
					}
				} else if (receiveDialog.isShowing()) {
					receiveDialog.dismiss();
					startLoading();
					// Replaces the local cart when it has items, and just fills it when it is
					// empty.
					receiveCart(sendView.getVisibility() == View.VISIBLE);
				}
				break;
			case R.id.cart_sync_cancel:
				// Reached through the receive dialog's unify button: remote items are added
				// without emptying the local cart.
				if (receiveDialog.isShowing()) {
					receiveDialog.dismiss();
					startLoading();
					receiveCart(false);
				}
				break;
			case R.id.fragment_cart_sync_arrow:
				getActivity().onBackPressed();
				break;
			case R.id.fragment_cart_sync_empty_button:
				host.onInit();
				break;
			case R.id.fragment_cart_sync_receive:
				receiveDialog.show();
				break;
			case R.id.fragment_cart_sync_send:
				sendDialog.show();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cart_sync, container, false);
		messageView = rootView.findViewById(R.id.fragment_cart_sync_message);
		messageText = rootView.findViewById(R.id.fragment_cart_sync_message_text);
		rootView.findViewById(R.id.fragment_cart_sync_arrow).setOnClickListener(this);
		sendView = rootView.findViewById(R.id.fragment_cart_sync_send);
		sendView.setOnClickListener(this);
		receiveView = rootView.findViewById(R.id.fragment_cart_sync_receive);
		receiveView.setOnClickListener(this);
		// sendDialog is set up once here, while receiveDialog's buttons wait for updateDialogs
		// because they depend on which summaries show.
		sendDialog = new CartSyncDialog(getActivity());
		sendDialog.setCancelText(R.string.cancel);
		sendDialog.setAcceptButton(R.string.accept, this);
		receiveDialog = new CartSyncDialog(getActivity());
		// Runs last, because its callbacks use the views and dialogs assigned above.
		loadSnapshot();
		return rootView;
	}

	@Override
	public boolean isLoading() {
		return true;
	}
}
