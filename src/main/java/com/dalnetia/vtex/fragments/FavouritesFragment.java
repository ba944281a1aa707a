/*
 * Shows the user's favourite products, whose ids live as a JSON array string under "favourites" in
 * a private SharedPreferences file that the static helpers read and rewrite. Once the view exists,
 * ids are fetched in pages of 45 through CatalogApi.search with an fq filter. Each page's products
 * are appended on the UI thread to the list the adapter shows, and the endless scroll listener
 * asks for further pages. Taps open a product, and the add-all button puts every compatible main
 * SKU in the cart. The view fields are set in onViewCreated and cleared in onDestroyView, and
 * active stops late network callbacks from touching them.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.adapters.ProductGridAdapter;
import com.dalnetia.vtex.BuildFlags;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.data.PromotionRepository;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.helpers.CheckoutState;
import com.dalnetia.vtex.helpers.EndlessScrollListener;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Sku;
import com.dalnetia.vtex.views.ExpandableHeightGridView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class FavouritesFragment extends BackHandledFragment {
	private ExpandableHeightGridView favouritesGrid;
	private ProductGridAdapter productAdapter;
	private View noResultsView;
	private LinearLayout addAllWrapper;
	/**
	 * The adapter's backing list; a reload replaces it with a new list rather than clearing it,
	 * which is how responses for the old list are recognised.
	 */
	private ArrayList<Product> products;
	/**
	 * Snapshot of the stored ids taken at setup or reload; page numbers index into it.
	 */
	private ArrayList<String> favouriteIds;
	/**
	 * True from onViewCreated until onDestroyView; network callbacks check it before touching
	 * views.
	 */
	private boolean active = false;
	
	@Override
	public void refreshData() {
		// Only redraws the current rows; nothing is fetched.
		if(productAdapter != null)
			productAdapter.notifyDataSetChanged();
	}

	@Override
	public void reloadData() {
		// Does nothing before the view is created or after it is destroyed, when the adapter is
		// null.
		if(productAdapter != null) {
			// A new list, so that pages still pending for the old one are dropped.
			products = new ArrayList<Product>();
			favouriteIds = getFavourites(getActivity());
			productAdapter.setProducts(products);
			updateEmptyState();
			loadProductPage(1);
		}
	}

	@Override
	public boolean handlesBackPress() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favourites, container, false);
	}
	
	@Override
	public void onDestroyView() {
		if(favouritesGrid != null)
			favouritesGrid.setAdapter(null);
		favouritesGrid = null;
		productAdapter = null;
		noResultsView = null;
		addAllWrapper = null;
		products = null;
		favouriteIds = null;
		active = false;

		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		shoppingActions = null;
		try {
			// Sets the platform Fragment's private mChildFragmentManager field to null by
			// reflection; if the field is missing or inaccessible, the RuntimeException ends the
			// detach with a crash.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when promotions are built in and the repository reports fresh ones;
		// otherwise the loaded pages stay.
		if (BuildFlags.PROMOTIONS_ENABLED && PromotionRepository.getInstance(getActivity()).hasFreshPromotions()) {
			reloadData();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		backHandler.addScrollListener(view.findViewById(R.id.searchWrapper));
		
		shoppingActions.onScreenShown("FAVOURITES");
		
		final String linkColor = AppUtils.getHexColor(getActivity(), R.color.breadCrumbOn);
		final String textColor = "#636363";
		// The breadcrumb is HTML: a grey "HOME / " followed by the upper-cased favourites label in
		// the breadCrumbOn colour.
		final String breadcrumText = "<font color='"+textColor+"'>HOME / </font><font color='"+linkColor+"'>"+getResources().getString(R.string.breadcrumbFavourites).toUpperCase()+"</font>";
		
		((TextView)view.findViewById(R.id.breadcrumText)).setText(Html.fromHtml(breadcrumText), TextView.BufferType.SPANNABLE);

		noResultsView = view.findViewById(R.id.noResults);
		addAllWrapper = view.findViewById(R.id.addAllWrapper);
		view.findViewById(R.id.addAll).setOnClickListener(v -> onAddAllClicked(v));

		setupProductGrid(view);

		// active must be true before the first page is requested, or its response would be
		// dropped.
		active = true;
		loadProductPage(1);
	}

	private void setupProductGrid(View view) {
		// favouriteIds and products must exist before updateEmptyState and the adapter use them;
		// updateEmptyState also needs the views onViewCreated assigned just before this call.
		favouriteIds = getFavourites(getActivity());
		products = new ArrayList<Product>();
		favouritesGrid = view.findViewById(R.id.productGrid);

		updateEmptyState();

		productAdapter = new ProductGridAdapter(getActivity(), products, shoppingActions, new SkuSelector() {
			@Override
			public void onSelectProduct(Product p) {

			}

			@Override
			public int countOf(Sku sku) {
				return 0;
			}

			// Besides returning a quantity, this adds one unit to the cart. For a compatible SKU,
			// the start value is the cart's copy or else the product's own selection. The unit is
			// added only if neither the per-SKU nor the express-mode limit would be exceeded; each
			// limit shows its dialog instead. An incompatible SKU shows the cart-conflict dialog
			// and returns 0.
			@Override
			public int cartQuantityAt(int position) {
				Sku sku = products.get(position).getMainSku();
				int quantity = 0;
				if(Cart.getInstance().isCompatible(sku)) {
					Sku localSku = Cart.getInstance().getById(sku.getId());

					if (localSku != null){
						quantity = localSku.getSelectedQuantity();
					}else{
						quantity = sku.getSelectedQuantity();
					}

					if(Cart.getInstance().isSkuCartLimitExceeded(sku, 1)){
						showCartLimitDialog();
					} else {
						if(Cart.getInstance().isExpressModeCartLimitExceeded(sku, 1)){
							showExpressLimitDialog(false);
						}else{
							quantity = Cart.getInstance().increaseItemQuantity(sku);
							shoppingActions.onCartChanged();
						}

					}
				} else {
					showCartConflictDialog(true);
				}

				return quantity;
			}
		});

		productAdapter.setQuery("FAVOURITES");

		favouritesGrid.setAdapter(productAdapter);
		favouritesGrid.setExpanded(true);
		favouritesGrid.setOnItemClickListener((parent, view1, position, id) -> onProductClicked(parent, view1, position, id));
		favouritesGrid.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				// loadProductPage returns false once the page starts past the last id, so no
				// request is made.
				return loadProductPage(page);
			}
		});
	}

	private void updateEmptyState() {
		// Decided from the stored ids before any product has loaded; updateViews later decides
		// from the loaded products.
		if (favouriteIds == null || favouriteIds.isEmpty()) {
			noResultsView.setVisibility(View.VISIBLE);
			favouritesGrid.setVisibility(View.GONE);
			addAllWrapper.setVisibility(View.GONE);
		} else {
			noResultsView.setVisibility(View.GONE);
			favouritesGrid.setVisibility(View.VISIBLE);
			addAllWrapper.setVisibility(View.VISIBLE);
		}
	}

	private boolean loadProductPage(int page) {
		HashMap<String,String> parameters = new HashMap<String, String>();
		int pageSize = 45;
		// Example with 100 ids: page 2 covers indexes 45 to 89, page 3 covers 90 to 99, and page 4
		// starts at 135, past the end, so the loop adds nothing.
		int kpFrom = (page-1)*pageSize;
		int kpTo = Math.min(page*pageSize, favouriteIds.size());
		StringBuilder fqBuilder = new StringBuilder();
		int fqCount = 0;

		for(int k = kpFrom; k < kpTo; k++) {
			if(fqCount > 0)
				fqBuilder.append(",");
			// Builds a comma-separated filter such as "productId:12,productId:34".
			fqBuilder.append("productId:");
			fqBuilder.append(favouriteIds.get(k));
			fqCount++;
		}

		// With no ids in range, no request is sent and false is returned.
		if(fqCount == 0)
			return false;

		parameters.put("fq", fqBuilder.toString());

		if(shoppingActions != null)
			shoppingActions.onLoadStarted();

		// The list this page belongs to, compared on the UI thread against the current list before
		// appending.
		final ArrayList<Product> pageProducts = products;
		CatalogApi.search(getActivity(), null, parameters, null, pageSize, new Callback() {
			private void updateViews() {
				if(FavouritesFragment.this.products.isEmpty()) {
					AppUtils.showView(noResultsView);
					addAllWrapper.setVisibility(View.GONE);
					favouritesGrid.setVisibility(View.GONE);
				} else {
					noResultsView.setVisibility(View.GONE);
					favouritesGrid.setVisibility(View.VISIBLE);
					AppUtils.showView(addAllWrapper);
				}
				if(shoppingActions != null)
					shoppingActions.onLoadFinished();
				FavouritesFragment.this.productAdapter.setProducts(FavouritesFragment.this.products);
				favouritesGrid.invalidate();
			}

			// The load ends with the cart refresh, which hides the progress, and a notice.
			private void showFailure(Activity activity) {
				if(shoppingActions != null)
					shoppingActions.onLoadFinished();
				Toast.makeText(activity, R.string.errorOccurred, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Call call, IOException exception) {
				Activity activity = getActivity();
				// Failures are dropped once the activity is gone or finishing, or the view has
				// been destroyed.
				if(activity != null && !activity.isFinishing() && active)
					activity.runOnUiThread(() -> showFailure(activity));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-2xx response closes its body and takes the failure path with the status
				// code in the message.
				if(!response.isSuccessful()) {
					response.close();
					onFailure(call, new IOException("HTTP " + response.code()));
					return;
				}
				Activity activity = getActivity();
				// The body is read and parsed here on the network callback thread; only the append
				// moves to the UI thread.
				ArrayList<Product> newProducts = CatalogApi.parseProducts(response.body().string());

				// Products are appended on the UI thread, which the adapter reads them on, and only
				// to the list this page was asked for: a reload or the view's end replaces it.
				if(activity != null && !activity.isFinishing() && active) {
					activity.runOnUiThread(() -> {
						if(pageProducts == FavouritesFragment.this.products) {
							pageProducts.addAll(newProducts);
							updateViews();
						}
					});
				}
			}
		});

		return true;
	}

	private void onAddAllClicked(View view) {
		addAllToCart();
	}

	private void onProductClicked(AdapterView<?> parent, View view, int position, long id) {
		// A tap on a cell the adapter reports as focused is ignored.
		if(productAdapter.isCellFocused(view))
			return;

		// The product index comes from the view's tag, not from the position argument.
		Product product = products.get((Integer) view.getTag(R.id.TAG_ADAPTER_ITEM));
		// The product object is stored in CheckoutState before the screen is opened by id.
		CheckoutState.getInstance().setProduct(product);
		shoppingActions.onOpenProduct(product.getId());
	}

	public static void removeFavourite(Context context, String productId) {
		ArrayList<String> favourites = getFavourites(context);
		// ArrayList.remove drops only the first matching id; addFavourite appends without
		// checking, so an id added twice survives one removal.
		favourites.remove(productId);
		saveFavourites(context, AppUtils.listToJsonArray(favourites));
	}
	
	public static void clearFavourites(Context context) {
		saveFavourites(context, new JSONArray());
	}
	
	public static boolean isFavourite(Context context, String productId) {
		return getFavourites(context).contains(productId);
	}
	
	private static ArrayList<String> getFavourites(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("favourites", Context.MODE_PRIVATE);
		ArrayList<String> favourites = new ArrayList<String>();
		try {
			// A missing preference or any JSON that fails to parse ends in the swallowed
			// JSONException, which returns the ids read so far, often none.
			JSONArray json = new JSONArray(prefs.getString("favourites", ""));
			if (json.length() == 0)
				return favourites;
			for (int i = 0; i < json.length(); i++) {
				favourites.add(json.getString(i));
			}
			AppUtils.logDebug("Json Size: " +favourites.size());
		} catch (JSONException e) {
		}
		
        return favourites;
	}
	
	public static void addFavourite(Context context, String productId) {
		JSONArray favourites = AppUtils.listToJsonArray(getFavourites(context));
		favourites.put(productId);
		saveFavourites(context, favourites);
	}
	
	private static void saveFavourites(Context context, JSONArray favourites) {
		SharedPreferences prefs = context.getSharedPreferences("favourites", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("favourites", favourites.toString());
	    editor.commit();
	    editor.apply();
	}

	private void addAllToCart() {
		boolean shouldShowQuantityMessage = false;
		boolean hasCrossDelivery = false;

		// Nothing is added once the express-mode cart limit is reached or exceeded.
		if(Cart.getInstance().isExpressModeCartLimitReachedOrExceeded()){
			showExpressLimitDialog(false);
			return;
		}

		List<Sku> compatibleSkus = Cart.getInstance().filterCompatibleSkuList(products);
		int size = compatibleSkus.size();

		for(int i = 0; i < size; i++)
		{
			Sku sku = compatibleSkus.get(i);
			int newQuantity = Cart.getInstance().addItem(sku, getActivity(), i == (size - 1),  true);

			// The cart may grant less than selected: selecting 5 and getting 3 back stores 3 and
			// shows the limit dialog after the loop.
			shouldShowQuantityMessage |= newQuantity < sku.getSelectedQuantity();
			sku.setSelectedQuantity(newQuantity);
			hasCrossDelivery |= sku.hasCrossDelivery();
		}

		if(compatibleSkus.size() > 0) {
			productAdapter.notifyDataSetChanged();
			shoppingActions.onCartChanged();
		}
		// Fewer compatible SKUs than loaded products means some could not go in this cart, which
		// the conflict dialog reports.
		if(compatibleSkus.size() != products.size())
			showCartConflictDialog(false);
		if(shouldShowQuantityMessage)
			showCartLimitDialog();
		if (hasCrossDelivery) AppUtils.showCrossDeliveryDialog(getActivity(), false, null);
	}
}
