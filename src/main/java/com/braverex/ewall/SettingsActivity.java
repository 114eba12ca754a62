/*
 * Edits the "pass" value kept by Img2AppCore. The field is filled from the stored value on
 * creation, the check button writes the field back, and the reset button discards unsaved edits by
 * reloading the stored value. A missing value shows as an empty field.
 */
package com.braverex.ewall;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dradato.imgboard2.Img2AppCore;

public class SettingsActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		final EditText pass = (EditText) findViewById(R.id.pass);
		
		String password = Img2AppCore.getInstance().get("pass", "");
		pass.setText(password);
		
		ImageView ok = (ImageView) findViewById(R.id.imageView1);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Concatenating with "" turns the Editable into a String, so an empty field stores
				// an empty password.
				String password = "" + pass.getText();
				Img2AppCore.getInstance().set("pass", password);
				Toast.makeText(SettingsActivity.this.getApplicationContext(), "Password updated",
						Toast.LENGTH_SHORT).show();
			}
		});
		
		ImageView reset = (ImageView) findViewById(R.id.imageView2);
		reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String password = Img2AppCore.getInstance().get("pass", "");
				pass.setText(password);
				Toast.makeText(SettingsActivity.this.getApplicationContext(), "Reset...",
						Toast.LENGTH_SHORT).show();
			}
		});
		
	}

}
