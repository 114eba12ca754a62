/*
 * Shows a password screen that opens MenuActivity once the typed text matches the password stored
 * under "pass" in Img2AppCore. The ad SDK and Img2AppCore are set up in onCreate, and the UI is
 * rebuilt on every onResume. When no password is stored, the screen skips straight to the menu.
 */
package com.braverex.ewall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.iinmobi.adsdklib.AdSdk;
import com.dradato.imgboard2.Img2AppCore;

public class LoginActivity extends SherlockActivity{
	
	/**
	 * Time in milliseconds of the last "Incorrect password" toast, kept so toasts appear at most
	 * once every 3000 ms; for example, failures at t and t+2000 show only one toast.
	 */
	long lastToast = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setTheme(R.style.Theme_Sherlock);
        super.onCreate(savedInstanceState);
        AdSdk.initSdk(this);
        setContentView(R.layout.activity_login);
        Img2AppCore.getInstance().init(getApplicationContext(), ".ewall", "ewall","ewall");
        
    }
    
    void setUpUi()
    {  
    	// An empty stored value means no password is set, so the activity forwards and finishes
    	// without showing the form.
    	String storedPass = Img2AppCore.getInstance().get("pass", "");
        if(storedPass.length() == 0)
        {
        	Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
			startActivity(intent);
			finish();
        }
        else
        {
        	final EditText passInput = (EditText)findViewById(R.id.pass);
            ImageView login = (ImageView)findViewById(R.id.login);
            login.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The stored value is read again on each click so a password changed while
					// this screen is open still applies; the match ignores letter case.
					String pass = "" + passInput.getText();
					String storedPass = Img2AppCore.getInstance().get("pass", "");
					// The field is cleared before the check, so both right and wrong entries leave
					// it empty.
					passInput.setText("");
					if(storedPass.equalsIgnoreCase(pass))
					{
						Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
						startActivity(intent);
						finish();
					}
					else
					{
						if(System.currentTimeMillis() - lastToast > 3000)
						{
							Toast.makeText(LoginActivity.this.getApplicationContext(), "Incorrect password", Toast.LENGTH_SHORT).show();
	                		lastToast = System.currentTimeMillis();
						}
						
						
						
					}
					
				}
			});
            
                    	
        }
    	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	setUpUi();
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	AdSdk.dismissFloat(this);
	}

    
}
