package com.evnomex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evnomex.common.Utilities;

import java.util.HashMap;

public class ResetPasswordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
	}

	public void resetPasswordClicked(View v){
		EditText editTextEmail = (EditText) findViewById(R.id.editTextResetEmail);
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("email_id", editTextEmail.getText().toString());
		// The reply dialog is shown by the request task; on success its OK closes this screen.
		Utilities.resetPasswordApi(this, dataMap);
	}
}
