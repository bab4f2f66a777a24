/*
 * Shows the last eight characters of the vendor.gsm.serial system property as the device barcode.
 * The tester can pass only when the serial is long enough to supply them. The pass button starts
 * disabled and is enabled only in the branch that extracts the characters. Keypad_Activity is 1
 * after the screen is created or resumed and 0 after pause or destroy, and the back key is
 * consumed.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class barcode extends Activity{
	private TextView textBarcode = null; 
    private Button pass_button;
	private String gsmSerial = null;
	private String gsmBarcode = null;

	public void OnClick_Fail(View view){
		testFactory.setClickable(view);
		testFactory.run_next_step(this);
		testFactory.setPassFail(barcode.class,0);
		finish();
	}
	
	public void OnClick_Pass(View view){
		testFactory.setClickable(view);
		testFactory.run_next_step(this);
		testFactory.setPassFail(barcode.class,1);
		finish();
	}
	
	public void onAttachedToWindow() {
	
		super.onAttachedToWindow();
		getWindow().addFlags(Integer.MIN_VALUE);
	
	}
	
       @Override
       public void onCreate(Bundle savedInstanceState) {
				   
               // Must come before setContentView, or requestWindowFeature throws.
               requestWindowFeature(Window.FEATURE_NO_TITLE);
               getWindow().setFlags(
               WindowManager.LayoutParams.FLAG_FULLSCREEN,
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
               getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                       WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
       
			   super.onCreate(savedInstanceState);
               setContentView(R.layout.barcode);
			   Settings.Secure.putInt(getContentResolver(), 
				 	           "Keypad_Activity", 1); 
		
               pass_button = (Button)this.findViewById(R.id.button1);
               // Stays disabled unless a serial is extracted below.
               pass_button.setEnabled(false);
			   textBarcode = (TextView)this.findViewById(R.id.barcode_sn); 
			   gsmSerial = SystemProperties.get("vendor.gsm.serial");
			   Log.v("gqt_barcode", "gsmSerial = " +  gsmSerial);
			   // A null serial, an empty one and one of eight or fewer characters all show
			   // unknown; exactly eight is rejected because the test is greater than 8.
			   if(gsmSerial !=null && !gsmSerial.equals("")){
					if(gsmSerial.length()>8){
						// Keeps the tail: the 12-character serial ABCDEFGHIJKL gives substring(4,
						// 12), which is EFGHIJKL.
						gsmBarcode=gsmSerial.substring(gsmSerial.length()-8,gsmSerial.length());
						pass_button.setEnabled(true);
            		}else{
						gsmBarcode="unknown";
						pass_button.setEnabled(false);
       				}
					Log.v("gqt_barcode", "gsmBarcode = " +  gsmBarcode);
			   }else{
					gsmBarcode="unknown";
					pass_button.setEnabled(false);
               }
			   textBarcode.setText(gsmBarcode);
 		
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
       public boolean onKeyDown (int keyCode, KeyEvent event) {      
       // Back is consumed; other keys get the default handling, but false is returned whatever
       // super reports.
       boolean ret = false;
       
       switch (keyCode) {                    
           case KeyEvent.KEYCODE_BACK:
               ret = true;
               break;
               
           default:
               super.onKeyDown(keyCode, event);
               ret = false;
               break;
       }
       return ret;
       }
	   
	   @Override
	   protected void onDestroy() {
			   super.onDestroy(); 
			   Settings.Secure.putInt(getContentResolver(), 
					   "Keypad_Activity", 0);
	   } 

}
