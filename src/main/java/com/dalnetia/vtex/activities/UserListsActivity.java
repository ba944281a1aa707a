/*
 * Screen that creates shopping lists and adds a SKU to them, and returns its outcome to the caller
 * through the activity result. Without a SKU in the intent it opens straight on the create form;
 * with one it fetches the user's lists and shows the picker. The request callbacks are
 * package-level classes that hold this activity and work on its package-private fields
 * shoppingLists and selectedSku. A progress overlay covers the screen while a request is pending,
 * and back presses are ignored until it is hidden.
 */
package com.dalnetia.vtex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.Main;
import com.dalnetia.vtex.callbacks.ShoppingListsListener;
import com.dalnetia.vtex.callbacks.StatusListener;
import com.dalnetia.vtex.data.ShoppingListsService;
import com.dalnetia.vtex.fragments.CreateListFragment;
import com.dalnetia.vtex.fragments.ShoppingListPickerFragment;
import com.dalnetia.vtex.helpers.AuthRetryHandler;
import com.dalnetia.vtex.models.ShoppingList;
import com.dalnetia.vtex.models.ShoppingListsModifications;

import java.util.ArrayList;
import java.util.List;

public class UserListsActivity extends AppCompatActivity implements StatusListener, ShoppingListsListener {

    private RelativeLayout progressLayout;
    /**
     * Filled by the fetch and create callbacks and handed to the picker when the picker is first
     * built.
     */
    final List<ShoppingList> shoppingLists = new ArrayList<>();
    private ShoppingListPickerFragment listFragment;
    private CreateListFragment createFragment;
    /**
     * Read from the SELECTED_SKU_KEY extra in onCreate; null means the screen was opened only to
     * create a list.
     */
    String selectedSku;

    final void showFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * When back is true the slide animations are mirrored, so the incoming fragment enters from
     * the left and the outgoing one leaves to the right.
     */
    private void replaceFragment(Fragment fragment, boolean back) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(back ? R.anim.enter_from_left : R.anim.enter_from_right, back ? R.anim.exit_to_right : R.anim.exit_to_left);
        transaction.replace(R.id.list_manager_fragment_layout, fragment);
        transaction.commit();
    }

    final void createList(String name, ActivityCallback<ShoppingList> callback) {
        ShoppingListsService.getInstance(this).createList(name, callback);
    }

    private void loadShoppingLists() {
        fetchShoppingLists(new FetchListsCallback(this, this));
    }

    final void fetchShoppingLists(ActivityCallback<List<ShoppingList>> callback) {
        ShoppingListsService.getInstance(this).getLists(callback);
    }

    final CreateListFragment getCreateFragment() {
        if (createFragment == null) {
            createFragment = new CreateListFragment();
            createFragment.setListener(this);
        }
        return createFragment;
    }

    /**
     * Built once, with the list and SKU known at its first call; a later change to selectedSku
     * does not reach an existing picker.
     */
    final ShoppingListPickerFragment getListFragment() {
        if (listFragment == null) {
            listFragment = new ShoppingListPickerFragment();
            listFragment.setListener(this);
            listFragment.setShoppingLists(shoppingLists);
            listFragment.setSelectedSku(selectedSku);
        }
        return listFragment;
    }

    final void hideProgress() {
        progressLayout.setVisibility(RelativeLayout.GONE);
    }

    final void updateLists(ShoppingListsModifications modifications, ActivityCallback<Object> callback) {
        ShoppingListsService.getInstance(this).updateSkus(modifications, callback);
    }

    final void showError(final String text) {
        // Posted to the UI thread because it is called from request callbacks; it hides the
        // overlay before the toast so the screen becomes usable again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                Toast.makeText(UserListsActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgress() {
        progressLayout.setVisibility(RelativeLayout.VISIBLE);
    }

    /**
     * Both start methods launch ShoppingListsActivity, not this class. The request codes
     * CREATE_LIST_REQUEST and ADD_TO_LIST_REQUEST let the caller tell plain opens from SKU opens.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ShoppingListsActivity.class);
        startForResult(activity, intent, Main.CREATE_LIST_REQUEST);
    }

    private static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        // Android applies this transition to the activity just started, so it has to follow
        // startActivityForResult directly.
        activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top);
    }

    public static void startWithSku(Activity activity, String sku) {
        Intent intent = new Intent(activity, ShoppingListsActivity.class);
        // onCreate reads the SKU back under this same key.
        intent.putExtra("SELECTED_SKU_KEY", sku);
        startForResult(activity, intent, Main.ADD_TO_LIST_REQUEST);
    }

    @Override
    public void onNewListClicked() {
        showFragment(getCreateFragment());
    }

    @Override
    public void onCreateCancelled() {
        finish();
    }

    @Override
    public void onPickerClosed() {
        finish();
    }

    @Override
    public void onModified(ShoppingListsModifications modifications) {
        List<Integer> modifiedIds = modifications.getModifiedIds();
        // With no changed ids it returns without sending a request or finishing, so the picker
        // stays open.
        if (modifiedIds.isEmpty())
            return;
        showProgress();
        updateLists(modifications, new ModifyListsCallback(this, this, modifications, modifiedIds));
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible a request is pending, and back does nothing.
        if (progressLayout.getVisibility() == RelativeLayout.VISIBLE) {
            return;
        }
        // When the picker exists but another fragment, such as the create form, is showing, back
        // returns to the picker with mirrored animations; otherwise the default back behaviour
        // runs.
        if (listFragment != null && !listFragment.isVisible()) {
            replaceFragment(listFragment, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_lists);
        // This has to come after setContentView and before any showProgress or hideProgress call,
        // because both dereference progressLayout.
        progressLayout = findViewById(R.id.progress);
        selectedSku = getIntent().getStringExtra("SELECTED_SKU_KEY");
        if (selectedSku == null) {
            showFragment(getCreateFragment());
            hideProgress();
        } else {
            // The overlay stays visible until ListsReadyRunnable hides it, or until showError does
            // if the fetch fails.
            loadShoppingLists();
        }
    }

    @Override
    public void onCreateList(String message) {
        // The overlay stays up until AddListCallback or showError hides it, or until the screen
        // finishes.
        showProgress();
        createList(message, new AddListCallback(this, this, message));
    }

    /**
     * Request callback that shows errors on this screen and asks the caller to sign in when needed.
     */
    abstract class ActivityCallback<T> extends AuthRetryHandler<T> {

        ActivityCallback(Context context) {
            super(context);
        }

        @Override
        protected void onAuthFailed() {
            // A new Intent is used instead of getIntent(), so this result carries only the sign-in
            // flag and none of the incoming extras.
            Intent intent = new Intent();
            intent.putExtra("REQUEST_SIGN_IN", true);
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        @Override
        public void onError(String error) {
            // Only shows the message and keeps the screen open; subclasses such as
            // FetchListsCallback override this to close it as well.
            showError(error);
        }
    }
}
