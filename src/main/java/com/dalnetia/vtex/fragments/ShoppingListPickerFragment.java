package com.dalnetia.vtex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.adapters.EditShoppingListAdapter;
import com.dalnetia.vtex.callbacks.ShoppingListsListener;
import com.dalnetia.vtex.models.ShoppingList;

import java.util.List;

/**
 * List picker of the lists activity: shows the user's lists with a counter for the selected SKU.
 * Saving sends the changed quantities to the listener's onModified, the new-list button calls
 * onNewListClicked (the create form) and closing calls onPickerClosed.
 */
public class ShoppingListPickerFragment extends Fragment {

    private ShoppingListsListener listener;
    /** Shared with the activity, so lists it adds show up on the next view creation. */
    private List<ShoppingList> shoppingLists;
    private String selectedSku;
    private EditShoppingListAdapter adapter;
    private View saveButton;

    public void setListener(ShoppingListsListener listener) {
        this.listener = listener;
    }

    public void setShoppingLists(List<ShoppingList> shoppingLists) {
        this.shoppingLists = shoppingLists;
    }

    public void setSelectedSku(String selectedSku) {
        // The adapter reads the SKU when the view is created, so it must be set before then.
        this.selectedSku = selectedSku;
    }

    /**
     * Save is enabled only while some list's quantity differs from the original.
     */
    private void onCounterChanged() {
        // Recomputed on every counter change, so Save turns off again whenever the modified ids
        // are empty.
        saveButton.setEnabled(!adapter.getModifications().getModifiedIds().isEmpty());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_list_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter starts new modifications from the lists as they are now.
        adapter = new EditShoppingListAdapter(view.getContext(), this::onCounterChanged, shoppingLists, selectedSku);
        RecyclerView recyclerView = view.findViewById(R.id.shoppingListPickerRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        saveButton = view.findViewById(R.id.shoppingListPickerSave);
        // Save starts disabled because a new adapter has no modifications.
        saveButton.setEnabled(false);
        // The listener must be set before the view is created, because all three buttons call it.
        saveButton.setOnClickListener(v -> listener.onModified(adapter.getModifications()));
        view.findViewById(R.id.shoppingListPickerNew).setOnClickListener(v -> listener.onNewListClicked());
        view.findViewById(R.id.shoppingListPickerClose).setOnClickListener(v -> listener.onPickerClosed());
    }
}
