/*
 * Shows one row per shopping list, each with a quantity counter and minus and plus buttons for a
 * single SKU. The buttons change quantities held in one ShoppingListsModifications, built from the
 * SKU id and the lists. After each accepted change the row redraws its counter and activated
 * states and calls the ActionListener. A caller reads the accumulated edits through
 * getModifications. Rows read their quantities from the modifications object rather than from the
 * lists, so edits survive scrolling and view recycling.
 */
package com.dalnetia.vtex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ActionListener;
import com.dalnetia.vtex.models.ShoppingList;
import com.dalnetia.vtex.models.ShoppingListsModifications;

import java.util.List;

public class EditShoppingListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ActionListener listener;
    private final List<ShoppingList> shoppingLists;
    private final ShoppingListsModifications modifications;

    public EditShoppingListAdapter(Context context, ActionListener listener, List<ShoppingList> shoppingLists,
                                   String skuId) {
        this.context = context;
        this.listener = listener;
        this.shoppingLists = shoppingLists;
        // Created once per adapter, so every row and getModifications share the same edit state
        // for the adapter's whole life.
        this.modifications = new ShoppingListsModifications(skuId, shoppingLists);
    }

    public ShoppingListsModifications getModifications() {
        return modifications;
    }

    @Override
    public int getItemCount() {
        return shoppingLists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ShoppingListViewHolder) holder).bind(shoppingLists.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.edit_shopping_list_item, parent, false);
        return new ShoppingListViewHolder(v);
    }

    /**
     * Ids equal positions, so a list keeps its id only while its position stays the same.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ShoppingListViewHolder extends RecyclerView.ViewHolder {

        /**
         * Null until bind runs; the click handlers act on whatever list was bound last.
         */
        private Integer listId;
        private TextView nameView;
        private TextView counterView;
        private ImageButton minusButton;
        private ImageButton plusButton;
        private FrameLayout counterWrapper;

        /**
         * Quantity and modified state come from the modifications object, so a recycled view shows
         * the current edits for the list it is bound to.
         */
        public void bind(ShoppingList shoppingList) {
            listId = shoppingList.getId();
            Integer quantity = modifications.getQuantity(listId);
            // Minus is activated only for a positive quantity; for example, 2 activates it and 0
            // deactivates it.
            minusButton.setActivated(quantity > 0);
            boolean wasModified = modifications.listWasModified(listId);
            nameView.setActivated(wasModified);
            counterView.setActivated(wasModified);
            counterWrapper.setActivated(wasModified);
            nameView.setText(shoppingList.getName());
            counterView.setText(String.valueOf(quantity));
        }

        private void onMinusClick() {
            // When decrementQuantity returns false, nothing is redrawn and the listener is not
            // called.
            if (!modifications.decrementQuantity(listId)) {
                return;
            }
            // For example, going from 1 to 0 deactivates the minus button, matching the rule in
            // bind.
            if (modifications.getQuantity(listId) == 0) {
                if (minusButton.isActivated()) {
                    minusButton.setActivated(false);
                }
            }
            refreshCounter();
        }

        /**
         * Increments are not checked here, and any increment makes the minus button active.
         */
        private void onPlusClick() {
            modifications.incrementQuantity(listId);
            if (!minusButton.isActivated()) {
                minusButton.setActivated(true);
            }
            refreshCounter();
        }

        /**
         * Redraws from the modifications object, not from local counts, and notifies the listener
         * last, so the listener sees the updated state.
         */
        private void refreshCounter() {
            counterView.setText(String.valueOf(modifications.getQuantity(listId)));
            boolean listModified = modifications.listWasModified(listId);
            nameView.setActivated(listModified);
            counterView.setActivated(listModified);
            counterWrapper.setActivated(listModified);
            listener.onAction();
        }

        /**
         * Looks up the row's views once and sets neutral defaults; bind then sets the real state
         * for each list.
         */
        private ShoppingListViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.edit_shopping_list_item_name);
            counterView = itemView.findViewById(R.id.edit_shopping_list_item_counter);
            minusButton = itemView.findViewById(R.id.edit_shopping_list_item_minus_button);
            plusButton = itemView.findViewById(R.id.edit_shopping_list_item_plus_button);
            counterWrapper = itemView.findViewById(R.id.edit_shopping_list_item_counter_wrapper);
            nameView.setActivated(false);
            counterView.setActivated(false);
            minusButton.setActivated(false);
            counterWrapper.setActivated(false);
            plusButton.setActivated(true);
            counterView.setText("0");
            // listId is still null here because bind has not run yet; the real state is set in
            // bind.
            if (modifications.getQuantity(listId) > 0) {
                minusButton.setActivated(true);
                counterWrapper.setActivated(true);
            }
            // Listeners are attached once per holder and use the holder's current listId, so they
            // stay correct after rebinding.
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMinusClick();
                }
            });

            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlusClick();
                }
            });
        }
    }
}
