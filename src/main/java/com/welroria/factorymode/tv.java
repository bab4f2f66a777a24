/*
 * Opens the channel list activity, named by package and class, with a "factory" extra, then shows
 * its own result screen. Its buttons record a result for tv.class through testFactory, advance the
 * sequence and finish; try again reopens the channel list.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class tv extends Activity {
	public int index = 0;
    public static String pakname = "com.mediatek.app.mtv";
    public static String clsname = "com.mediatek.app.mtv.ChannelListActivity";
  
    public void OnClick_Fail(View v) {
    	// Runs the whole pass path, including finish, then records 0 for this class after the 1
    	// recorded there.
    	OnClick_Pass(v);
    	testFactory.setPassFail(tv.class, 0);
    }
    
    public void OnClick_Pass(View v) {
	    testFactory.setClickable(v);
	testFactory.run_next_step(this);
	testFactory.setPassFail(tv.class, 1);
	    finish();
	}
    
    /**
     * Sends the same intent as onCreate, so the channel list can be opened again from the result
     * screen.
     */
    public void OnClick_tryagain(View v) {
	    Intent mintent = new Intent();
	    mintent.setComponent(new ComponentName(pakname, clsname));
	    mintent.putExtra("factory", true);
	    startActivity(mintent);
	}
	

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().addFlags(0x80000000);
	}
	public void onCreate(Bundle savedInstanceState) {
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    								WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv);
    
        // index starts at 0 for each new instance, so the channel list is launched every time this
        // activity is created.
        if (index == 0) {
        	Intent mintent = new Intent();
    		mintent.setComponent(new ComponentName(pakname, clsname));
    		mintent.putExtra("factory", true);
    		startActivity(mintent);
    		index = 1;
        }
        
    }
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
