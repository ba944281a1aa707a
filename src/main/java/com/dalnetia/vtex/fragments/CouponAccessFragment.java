/*
 * First coupon page, where the user enters a ci value. Each edit is checked, and the check turns
 * the submit button on or off. Submitting with the button or the keyboard Done action saves the
 * value in CouponStorage. It then asks viewListener, which CouponsFragment sets before showing
 * this page, to show progress and the coupon selection.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.helpers.CouponStorage;

public class CouponAccessFragment extends CouponPageFragment {
	private TextView invalidText;
	private Button submitButton;
	private EditText input;

	/**
	 * The activated state is set when the value is invalid, and the check icon is shown only when
	 * it is valid.
	 */
	private void updateValidity(boolean isValid) {
		input.setActivated(!isValid);
		input.setCompoundDrawablesWithIntrinsicBounds(0, 0, isValid ? R.drawable.icn_check_green : 0, 0);
		submitButton.setEnabled(isValid);
		invalidText.setVisibility(isValid ? View.GONE : View.VISIBLE);
	}

	/**
	 * Does nothing when no view has focus, since there is no window token to hide the keyboard
	 * from.
	 */
	private void hideKeyboard() {
		Activity activity = getActivity();
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * String.matches must match the whole value, so only 7 or 8 word characters pass: "1234567"
	 * passes, while "123456" and "12345-67" fail.
	 */
	private boolean isValidCi(String ci) {
		return ci.matches("\\w{7,8}");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_coupons_access, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        invalidText = view.findViewById(R.id.coupons_invalid_ci_text);
        submitButton = view.findViewById(R.id.coupons_input_ci_button);
        // Stays off until a valid value is typed.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                CouponStorage.getInstance(getActivity()).setCi(input.getText().toString());
                viewListener.onShowProgress();
                viewListener.onShowCoupons();
            }
        });
        input = view.findViewById(R.id.coupons_edit_ci);
        input.requestFocus();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so clearing the field hides the check and shows the
                // invalid text.
                updateValidity(isValidCi(s.toString()));
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent key) {
                String value = input.getText().toString();
                // Done with a valid value submits and returns false, which leaves the Done action
                // unconsumed. Any other action or value returns true, which consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE && isValidCi(value)) {
                    hideKeyboard();
                    CouponStorage.getInstance(getActivity()).setCi(value);
                    viewListener.onShowProgress();
                    viewListener.onShowCoupons();
                    return false;
                }
                return true;
            }
        });
        // Hides any progress the host showed before this page was ready.
        viewListener.onHideProgress();
    }
}
