/*
 * Runs a display color test. The screen starts white; a timer then sends its tick number every 1.6
 * seconds to a UI-thread handler, which paints black, red, green and blue for ticks 1 to 4 and
 * shows the lcd_step2 layout from tick 5 on. The timer is cancelled when Pass is tapped or the
 * activity is destroyed. Back is swallowed, so the test is left through Pass or Fail, which report
 * to testFactory.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class lcd4 extends Activity 
{	    
	private TextView tv;  	
	private Timer tm= new Timer();
	/**
	 * Incremented only on the timer thread; the handler gets its value through msg.what.
	 */
	public int tick_count;
	
	private void displayPass()
	{
		setContentView(R.layout.lcd_step2);
	}

	/**
	 * The handler is built on the UI thread, so views are changed there rather than on the timer
	 * thread. It reads msg.what, the tick's own count, not tick_count.
	 */
	private Handler handler = new Handler() { 
		  public void handleMessage(Message msg) {   
		// Example: the fifth tick arrives 8 s after start (5 × 1600 ms) and shows lcd_step2. Each
		// later tick sets that layout again for as long as the timer runs.
		if(msg.what > 4)
			displayPass();
		else
			if (msg.what == 1)
				tv.setBackgroundColor(Color.BLACK);
			else if (msg.what == 2)
				tv.setBackgroundColor(Color.RED);
			else if (msg.what == 3)
				tv.setBackgroundColor(Color.GREEN);
			else if (msg.what == 4)
				tv.setBackgroundColor(Color.BLUE);
		  }  
	};   
	    public void OnClick_Fail(View v)
		{
			testFactory.setClickable (v);
			testFactory.run_next_step(this);
	 		testFactory.setPassFail(lcd4.class, 0);
			finish();
		}
		public void OnClick_Pass(View v)
		{
			// Cancelling first stops further ticks from setting the layout again.
			tm.cancel();
			testFactory.setClickable (v);
			testFactory.run_next_step(this);
	 		testFactory.setPassFail(lcd4.class, 1);
			finish();
		}
	@Override
	public void onAttachedToWindow() { 
		super.onAttachedToWindow();
		// lets the activity receive the Home key
		    this.getWindow().addFlags(0x80000000);    
	} 

	public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcd);

		android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x1);
		
		tv = (TextView)findViewById(R.id.txtlcd);
		tv.setBackgroundColor(Color.WHITE);
		tv.setText("");
		tick_count = 0;
		// The first tick comes after 1600 ms and then every 1600 ms; at a fixed rate, the ticks
		// keep to that schedule even when one runs late.
		tm.scheduleAtFixedRate(new TimerTask(){
			public void run(){ 
					tick_count++;
					Message message =new Message();    
					message.what = tick_count;    
					handler.sendMessage(message); 
			}
		},1600,1600); 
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
        // Cancel stops pending ticks, and a cancelled Timer cannot be scheduled again.
        tm.cancel();
		super.onDestroy();
        android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x0);
    } 
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch(keyCode){
				case KeyEvent.KEYCODE_BACK:
					return true;
				default:
					return super.onKeyDown(keyCode, event);
			}
		}
}
