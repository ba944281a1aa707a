/*
 * Shows the coupon instructions layout as a screen of its own. Tapping the close icon finishes the
 * activity without setting a result, returning to whatever launched it.
 */
package com.dalnetia.vtex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bighouseapps.vtex.walmart.R;

public class CouponsInstructionsActivity extends AppCompatActivity {

	public CouponsInstructionsActivity() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_coupons_instruction);

		ImageView closeIcon = findViewById(R.id.coupons_instructions_close);
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
