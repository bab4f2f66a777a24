/*
 * Steps the window brightness down every half second so a tester can judge the backlight, and
 * unlocks the pass button after 2.5 seconds. One Timer thread runs two tasks that only post
 * Messages, and the Handler, bound to the main thread, makes every view and window change. Each
 * message, whatever its what, moves the brightness one step. OnClick_Pass and onDestroy both
 * restore full brightness and cancel the Timer, and Keypad_Activity is 1 while the screen is in
 * front.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class backlight extends Activity {
      /**
       * Brightness in percent, 100 at start; the handler keeps it at 25, 50, 75 or 100.
       */
      private int backLightLevel = 100;
      private Button pass_button;
	
    /**
     * Converts percent to the 0..1 scale of screenBrightness, so 75 becomes 0.75; the setting
     * applies to this window only.
     */
    private void setBackLight(int n) {
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.screenBrightness = (float) (n * 0.01);

		getWindow().setAttributes(lp);
    }

    public void OnClick_Fail(View view){
        testFactory.setClickable(view);
        testFactory.run_next_step(this);
		testFactory.setPassFail(backlight.class,0);
        finish();
    }
	
    public void OnClick_Pass(View view){
		// Restores full brightness and stops the Timer before leaving; the fail path leaves both
		// to onDestroy.
		setBackLight(100);
		tm.cancel();

        testFactory.setClickable(view);
        testFactory.run_next_step(this);
	    testFactory.setPassFail(backlight.class,1);
		finish();
	}

	public void onAttachedToWindow() {

		super.onAttachedToWindow();
		getWindow().addFlags(Integer.MIN_VALUE);

	}

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views, which the Timer thread may not.
     */
    private Handler handler = new Handler(){
    public void handleMessage(Message msg) {

    	// what 0 comes once from tm after 2.5 s. It also runs the brightness step below.
    	if(msg.what==0){
			pass_button.setEnabled(true);
    	}		
		
		// From 100 the sequence is 75, 50, 25, and then 0 is replaced by 100, so the screen never
		// goes fully dark.
		backLightLevel=backLightLevel-25;
		if(backLightLevel==0){backLightLevel=100;}
		setBackLight(backLightLevel);
    	}
    };	  
     
	TimerTask taskrun = new TimerTask() {     
        @Override     
    	    public void run() {    	  
    		Message message = new Message();          
    		message.what = 1;          
             handler.sendMessage(message);     
    	    }     
    };

    /**
     * Both tasks share this one Timer, so a single cancel stops the cycling and also the pending
     * unlock.
     */
    Timer tm = new Timer(); 
	
    @Override     
    public void onCreate(Bundle savedInstanceState) {     

    	// Must run before setContentView, or requestWindowFeature throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(
    	WindowManager.LayoutParams.FLAG_FULLSCREEN,
    	WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
    	        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.backlight);
		Settings.Secure.putInt(getContentResolver(), 
                "Keypad_Activity", 1);                 
		pass_button = (Button)this.findViewById(R.id.button1);  
	    pass_button.setEnabled(false);

		setBackLight(100);
		// The first step comes after 500 ms, then one every 500 ms at a fixed rate.
		tm.scheduleAtFixedRate(taskrun, 500, 500);
		TimerTask task = new TimerTask() {     
	            @Override     
	            public void run() {    	  
	        		Message message = new Message();          
	        		message.what = 0;          
		            handler.sendMessage(message);     
	        }    
    	};
    	// on tm, which onDestroy cancels
    	tm.schedule(task, 2500);                      
    }        
    @Override
    protected void onResume() {
        super.onResume();
        Settings.Secure.putInt(getContentResolver(), 
                "Keypad_Activity", 1);                 
    }

    @Override
    protected void onPause() {
        super.onPause();

        Settings.Secure.putInt(getContentResolver(), 
                "Keypad_Activity", 0);                 
    }

    @Override
    protected void onDestroy() {

		setBackLight(100);
		tm.cancel();

        super.onDestroy();
        Settings.Secure.putInt(getContentResolver(), 
                "Keypad_Activity", 0);                 
    } 

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {      
    boolean ret = false;

    switch (keyCode) {                    
        case KeyEvent.KEYCODE_BACK:
            ret = true;
            break;
            
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
    }
    return ret;
	}

}
