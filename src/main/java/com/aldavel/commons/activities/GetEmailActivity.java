/*
 * Collects the reader's email and phone when the next button is tapped. If the email is empty
 * after trimming, a toast is shown and the screen stays; otherwise both values are stored and
 * MainActivity opens.
 */
package com.aldavel.commons.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.aldavel.commons.BasicData;
import com.aldavel.commons.Navigation;
import com.aldavel.commons.R;

/**
 * Asks for the reader's email and phone. The step counts as done once the email is stored.
 */
public class GetEmailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_layout);
		final EditText email = (EditText) findViewById(R.id.editText1);
		final EditText phone = (EditText) findViewById(R.id.phone);
		Button nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = email.getText().toString().trim();
				if (address.isEmpty()) {
					Toast.makeText(GetEmailActivity.this, R.string.type_your_email, Toast.LENGTH_LONG).show();
					return;
				}
				// The phone is stored even when blank, so getPhoneNumber can return an empty
				// string.
				BasicData.put("phone", phone.getText().toString().trim());
				// Storing the email is what marks the step done, because emailObtained checks only
				// for it; the phone is already stored by then.
				BasicData.put("email", address);
				Navigation.openActivity(ctx, MainActivity.class, null);
			}
		});
	}
}
