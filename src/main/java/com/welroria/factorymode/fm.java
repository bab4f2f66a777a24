/*
 * Opens the com.android.fmradio app through its launch intent when created, and again on each
 * try-again press, then records the operator's verdict. PASS and FAIL call
 * testFactory.run_next_step and setPassFail with 1 or 0 and finish. Keypad_Activity is set to 1
 * while this screen is in front and 0 on pause or destroy, and Back is consumed.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class fm extends Activity {
	public int index = 0;

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// highest-bit window flag (0x80000000)
		this.getWindow().addFlags(Integer.MIN_VALUE);
	}

	public void OnClick_Pass(View v) {
		testFactory.setClickable(v);
		testFactory.run_next_step(fm.this);
		testFactory.setPassFail(fm.class, 1);
		finish();
		return;
	}

	public void OnClick_Fail(View v) {
		testFactory.setClickable(v);
		testFactory.run_next_step(fm.this);
		testFactory.setPassFail(fm.class, 0);
		finish();
		return;
	}
	
	/**
	 * Repeats the launch lookup from onCreate without the index guard, so each press starts the
	 * radio app again.
	 */
	public void OnClick_tryagain(View v) {
		Intent i = new Intent();
		PackageManager packageManager = getPackageManager();
		i = packageManager.getLaunchIntentForPackage("com.android.fmradio");
		startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	 {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm);

		Settings.Secure
				.putInt(getContentResolver(), "Keypad_Activity", 1);
		
		// index is set after the first launch; as an instance field it only stops a second launch
		// within the same instance.
		if (index == 0) 
		{
			Intent i = new Intent();
			PackageManager packageManager = getPackageManager();
			i = packageManager
					.getLaunchIntentForPackage("com.android.fmradio");

			startActivity(i);
			index = 1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is consumed, so the result can only be recorded through the buttons.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
