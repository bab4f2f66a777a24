/*
 * Shows the overall outcome. onCreate calls testFactory.getResult, which is given a StringBuilder
 * for the fail list and returns whether all tests passed, then shows either the ok image and text
 * or the fail image, text and list. Exit finishes the screen, the factory-mode button reboots the
 * device through PowerManager, and Back is swallowed.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class result extends Activity 
{
	 	
 	public int index;
 	
 	public void OnClick_Exit(View v)
	{ 
		finish();
	}
	public void OnClick_SetFactoryMode(View v)
	{
	    PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A null reason requests an ordinary reboot.
		mPowerManager.reboot(null);
	}
	@Override
	public void onAttachedToWindow() { 
		super.onAttachedToWindow();
		
		// lets the activity receive the Home key
	    this.getWindow().addFlags(0x80000000);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		super.onCreate(savedInstanceState);
	 	setContentView(R.layout.result);	
		TextView tv1 = null;
		TextView tv2 = null;
		ImageView iv = null;
	 	StringBuilder fail_list = new StringBuilder();
		// fail_list is shown only on failure, and txtList is made visible only in that branch.
		if(testFactory.getResult(fail_list))
		{
		     tv1 = (TextView)findViewById(R.id.txtResult);
		 	 iv = (ImageView)findViewById(R.id.imgResult);

			 iv.setImageResource(R.drawable.ok); 
		 	 tv1.setText("All test pass!");
		}
		else
		{
		     iv = (ImageView)findViewById(R.id.imgResult);
			 iv.setImageResource(R.drawable.fail);
			 
			 tv1 = (TextView)findViewById(R.id.txtResult);
			 tv2 = (TextView)findViewById(R.id.txtList);
			 tv2.setVisibility(android.view.View.VISIBLE);
			 tv1.setText("Test fail!");
			 tv2.setText("fail list:\n" + fail_list);

		}	
	}
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch(keyCode){
				// Returning true swallows Back, so the screen is left through Exit or the reboot
				// button.
				case KeyEvent.KEYCODE_BACK:
					return true;
				default:
					return super.onKeyDown(keyCode, event);
			}
		}
}
