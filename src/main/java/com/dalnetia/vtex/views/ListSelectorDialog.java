/*
 * Single-choice dialog. populate adds one radio button per string, and tapping any button reports
 * its text, together with the key given at construction, to the selection listener and then closes
 * the dialog. The key lets one listener serve several selector dialogs and tell which one
 * answered.
 */
package com.dalnetia.vtex.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.bighouseapps.vtex.walmart.R;

import java.util.List;

public class ListSelectorDialog extends AlertDialog implements View.OnClickListener {

    private final RadioGroup radioGroup;
    private OnSelectListener selectionListener;

    private String selectedValue;

    private final String key;

    public ListSelectorDialog(Context context, String key) {
        super(context);

        this.key = key;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.list_selector_dialog, null);

        radioGroup = dialogView.findViewById(R.id.radio_group);

        setView(dialogView);
    }

    /**
     * Buttons are appended, so calling populate twice lists the values twice. The preset value is
     * matched with equals: a null selectedValue marks no button, and every value equal to it is
     * marked.
     */
    public void populate(List<String> values, String selectedValue) {
        this.selectedValue = selectedValue;

        for (String value : values) {
            RadioButton button = (AppCompatRadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_button_text_start, null);
            button.setLayoutParams(new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            button.setText(value);
            button.setHighlightColor(getContext().getResources().getColor(R.color.colorPrimary));
            // The dialog's own onClick handles every button's tap.
            button.setOnClickListener(this);

            if (value.equals(selectedValue)) {
                button.setSelected(true);
            }

            radioGroup.addView(button);
        }
    }

    public void setSelectionListener(OnSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onClick(View v) {
        // The value is read back from the button label, so two identical labels report the same
        // value.
        TextView selectedButton = (TextView) v;

        selectedValue = selectedButton.getText().toString();

        // setSelectionListener must have been called before the first tap.
        selectionListener.onItemSelected(selectedValue, key);
        dismiss();
    }

    public interface OnSelectListener {
        void onItemSelected(String item, String key);
    }
}
