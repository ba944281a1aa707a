package com.dalnetia.vtex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ShoppingListSelection;
import com.dalnetia.vtex.models.ShoppingList;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's shopping lists. A tap opens a list and its button adds it to the cart. A long
 * press, or startSelection, turns on the selection mode, where taps check lists for the options
 * header (add the checked lists to the cart, or delete them).
 */
public class ShoppingListSelectorAdapter extends RecyclerView.Adapter<ShoppingListSelectorAdapter.ListViewHolder> {

    private final Context context;
    private final ShoppingListSelection listener;
    private final List<ShoppingList> lists = new ArrayList<>();
    /**
     * This holds the same objects as lists. contains, remove and removeAll match them by equals.
     */
    private final List<ShoppingList> selectedLists = new ArrayList<>();
    private boolean selectionMode = false;

    public ShoppingListSelectorAdapter(Context context, ShoppingListSelection listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the shown lists; the selection is cleared.
     */
    public void setLists(List<ShoppingList> lists) {
        this.lists.clear();
        this.lists.addAll(lists);
        selectedLists.clear();
        notifyDataSetChanged();
    }

    public void addList(ShoppingList list) {
        lists.add(list);
        // Adding a list leaves the current selection and mode as they are.
        notifyItemInserted(lists.size() - 1);
    }

    /**
     * The checked lists, in the order they were checked.
     */
    public List<ShoppingList> getSelectedLists() {
        // A copy is returned, so the caller cannot change the selection through it.
        return new ArrayList<>(selectedLists);
    }

    /**
     * Drops the checked lists from the adapter, once they were deleted.
     */
    public void removeSelectedLists() {
        // removeAll matches by equals, so every equal entry in lists goes.
        lists.removeAll(selectedLists);
        selectedLists.clear();
        notifyDataSetChanged();
    }

    public boolean isInSelectionMode() {
        return selectionMode;
    }

    /**
     * Turns on the selection mode with nothing checked, and tells the listener, which shows the
     * options header.
     */
    public void startSelection() {
        selectionMode = true;
        selectedLists.clear();
        notifyDataSetChanged();
        // The listener is told only after the rows have rebound with their checkboxes shown.
        listener.onCancelSelection();
    }

    public void exitSelectionMode() {
        selectionMode = false;
        selectedLists.clear();
        // Unlike startSelection, this does not tell the listener.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.shopping_list_selector_item, parent, false);
        return new ListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        holder.bind(lists.get(position));
    }

    private void toggleSelected(ShoppingList list) {
        if (selectedLists.contains(list)) {
            selectedLists.remove(list);
        } else {
            selectedLists.add(list);
        }
        // Only the toggled row rebinds, so its checkbox follows the selection.
        notifyItemChanged(lists.indexOf(list));
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;
        private final TextView nameView;
        private final TextView countView;
        private final TextView addToCartButton;
        /**
         * This is set in bind and read by the click lambdas, so a recycled holder acts on the list
         * it currently shows.
         */
        private ShoppingList list;

        ListViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.shopping_list_selector_item_check);
            nameView = itemView.findViewById(R.id.shopping_list_selector_item_name);
            countView = itemView.findViewById(R.id.shopping_list_selector_item_count);
            addToCartButton = itemView.findViewById(R.id.shopping_list_selector_item_add_to_cart);

            itemView.setOnClickListener(v -> onClick());
            itemView.setOnLongClickListener(v -> onLongClick());
            // The checkbox is visible only in selection mode, so this toggle can only run there.
            checkBox.setOnClickListener(v -> toggleSelected(list));
            addToCartButton.setOnClickListener(v -> listener.onEdit(list));
        }

        void bind(ShoppingList list) {
            this.list = list;
            nameView.setText(list.getName());
            countView.setText(context.getString(R.string.shopping_list_products_count, list.getTotalProductsQuantity()));
            checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            // The checked state is recomputed on every bind, because holders are reused across
            // lists.
            checkBox.setChecked(selectedLists.contains(list));
            addToCartButton.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        }

        private void onClick() {
            if (selectionMode) {
                toggleSelected(list);
            } else {
                listener.onAdd(list);
            }
        }

        /**
         * Outside the selection mode, a long press starts it with this list checked.
         */
        private boolean onLongClick() {
            if (selectionMode) {
                // Returning false leaves the press unconsumed. On release the view's click runs
                // and toggles the list like a tap.
                return false;
            }
            // startSelection clears the selection, so the toggle must come after it. The other
            // order would leave nothing checked.
            startSelection();
            toggleSelected(list);
            return true;
        }
    }
}
