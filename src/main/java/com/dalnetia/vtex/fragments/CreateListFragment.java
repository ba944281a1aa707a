/*
 * A form for naming a new shopping list, with a name field and create and cancel buttons. The
 * create button and the keyboard's done action both lead to onCreateClick, which trims the name
 * and either marks the field with an error or hands the name to the listener. setListener must be
 * called before the user can tap anything, since every click calls the listener directly.
 */
package com.dalnetia.vtex.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.StatusListener;

/**
 * Form for a new shopping list in the lists activity. The typed name goes to the listener's
 * onCreateList, which creates the list; cancelling calls onCreateCancelled, which closes the activity.
 */
public class CreateListFragment extends Fragment {

    private StatusListener listener;
    private EditText nameInput;

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    private void onCreateClick(View view) {
        // Trimming makes a blank name count as empty, and "  Groceries " reaches the listener as
        // "Groceries".
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            // The error stays on the field and the listener is not called, so the form stays open
            // for another try.
            nameInput.setError(getString(R.string.create_list_empty_name));
            return;
        }

        listener.onCreateList(name);
    }

    private void onCancelClick(View view) {
        listener.onCreateCancelled();
    }

    /**
     * The keyboard's done action creates the list as the button does.
     */
    private boolean onNameAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The TextView is passed only to fit the click signature, since onCreateClick never
            // reads its view argument.
            onCreateClick(view);
            return true;
        }
        // Other actions return false, so the keyboard keeps its default behaviour for them.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The field is looked up before any listener is attached, so onCreateClick never runs with
        // nameInput unset.
        nameInput = view.findViewById(R.id.createListName);
        nameInput.setOnEditorActionListener((v, actionId, event) -> onNameAction(v, actionId, event));
        view.findViewById(R.id.createListButton).setOnClickListener(v -> onCreateClick(v));
        view.findViewById(R.id.createListCancel).setOnClickListener(v -> onCancelClick(v));
    }
}
