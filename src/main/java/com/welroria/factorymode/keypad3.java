/*
 * Runs a key test: each of six hardware keys (Back, Home, Volume up, Volume down, App switch,
 * Search) is marked in key_index when pressed, and its label is blanked. Keys named by letters in
 * the ro.product.ftm.keypad system property are hidden and marked up front. After each press,
 * processResult enables Pass once the first five slots are marked, and passes the test by itself
 * once all six are. The Keypad_Activity secure setting is 1 while the screen is in front and 0
 * after pause or destroy.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class keypad3 extends Activity 
{	
	
	Button pass_button;
	/**
	 * Slots in order are Back, Home, Volume up, Volume down, App switch and Search; 1 means
	 * tested. The array is static, so every instance shares it, and each onCreate replaces it with
	 * a fresh zeroed array.
	 */
	public static int[] key_index;
    
	/**
	 * Both handlers report to testFactory (0 here, 1 in OnClick_Pass) and then finish;
	 * run_next_step is called before the result is recorded.
	 */
	public void OnClick_Fail(View v)
	{
		testFactory.setClickable (v);
		testFactory.run_next_step(this);
 		testFactory.setPassFail(keypad3.class, 0);
		finish();
	}
	public void OnClick_Pass(View v)
	{
		testFactory.setClickable (v);
		testFactory.run_next_step(this);
 		testFactory.setPassFail(keypad3.class, 1);
		finish();
	}
	@Override
	public void onAttachedToWindow() { 
		super.onAttachedToWindow();	
		
		// lets the activity receive the Home key
	    this.getWindow().addFlags(0x80000000);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this runs ahead of
		// the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keypad);
	 	pass_button = (Button)findViewById(R.id.button1);
		// Pass stays off until processResult sees the first five keys.
		pass_button.setEnabled(false);
		
		key_index = new int[6];
		// Example: a mask of "ms" hides App switch and Search and sets slots 4 and 5, so Back,
		// Home and both volume keys finish the test; letters other than b, h, u, d, m and s are
		// ignored.
		String keyMask = SystemProperties.get("ro.product.ftm.keypad");
		Log.d("keypad3", "keyMask = "+keyMask+"  length = "+keyMask.length());

        android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x1);
		// keys listed in the mask are absent on this device and count as tested
		for(int i=0;i<keyMask.length();i++)
		{
			switch(keyMask.charAt(i))
			{
				case 'b':
					findViewById(R.id.txtback).setVisibility(View.GONE);
					key_index[0] = 1;
					break;
				case 'h':
					findViewById(R.id.txthome).setVisibility(View.GONE);
					key_index[1] = 1;
					break;
				case 'u':
					findViewById(R.id.txtvolup).setVisibility(View.GONE);
					key_index[2] = 1;
					break;
				case 'd':
					findViewById(R.id.txtvoldown).setVisibility(View.GONE);
					key_index[3] = 1;
					break;
				case 'm':
					findViewById(R.id.txtappswitch).setVisibility(View.GONE);
					key_index[4] = 1;
					break;
				case 's':
					findViewById(R.id.txtsearch).setVisibility(View.GONE);
					key_index[5] = 1;
					break;
				default:
					break;	
			}
		}       
	}
	protected void onResume() {
        super.onResume();
        android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x1);
    }
	protected void onPause() {
        super.onPause();
        android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x0);
    }
    protected void onDestroy() {
        super.onDestroy();
        android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x0);
    }
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			// Each handled key returns true, so the system takes no further action, and pressing a
			// key twice only sets its slot again. Any other key goes to the default handling.
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_HOME:
					((TextView)findViewById(R.id.txthome)).setText("");
					key_index[1] = 1;
					processResult();
					return true;
				case KeyEvent.KEYCODE_VOLUME_UP:
					((TextView)findViewById(R.id.txtvolup)).setText("");
					key_index[2] = 1;
					processResult();
					return true;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					((TextView)findViewById(R.id.txtvoldown)).setText("");
					key_index[3] = 1;
					processResult();
					return true;
				case KeyEvent.KEYCODE_APP_SWITCH:
					((TextView)findViewById(R.id.txtappswitch)).setText("");
					key_index[4] = 1;
					processResult();
					return true;
				case KeyEvent.KEYCODE_SEARCH:
					((TextView)findViewById(R.id.txtsearch)).setText("");
					key_index[5] = 1;
					processResult();
					return true;
				case KeyEvent.KEYCODE_BACK:
					((TextView)findViewById(R.id.txtback)).setText("");
					key_index[0] = 1;
					processResult();
					return true;
				default:
					return super.onKeyDown(keyCode, event);
			}
		}
	
		public void processResult()
		{
			  // Search (slot 5) is not needed here, so Pass can be tapped by hand without a Search
			  // press.
			  if(key_index[0] == 1 && key_index[1] == 1 && key_index[2] == 1 && key_index[3] == 1 && key_index[4] == 1)
			  {
				  pass_button.setEnabled(true);
			  }
			  // With all six slots marked, the test passes at once and reaches OnClick_Pass
			  // without a tap.
			  if(key_index[0] == 1 && key_index[1] == 1 && key_index[2] == 1 && key_index[3] == 1 && key_index[4] == 1 && key_index[5] == 1)
			  {
				  // The Pass button stands for the view that no tap gave.
				  OnClick_Pass(pass_button);
			  }
		}
}
