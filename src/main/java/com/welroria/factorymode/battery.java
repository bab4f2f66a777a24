/*
 * Shows live battery data from ACTION_BATTERY_CHANGED broadcasts, using a receiver registered in
 * onCreate and removed in onDestroy. The broadcast is sticky, so the current state arrives right
 * after registration without waiting for a change. Each broadcast updates level, scale, voltage,
 * temperature, status and health. While the battery charges from a plug source, it also reads
 * charger current and voltage by running cat on sysfs nodes through ShellExe. A charging, full or
 * unlisted status enables the pass button, and nothing disables it again.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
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

import java.io.IOException;

public class battery extends Activity {

    private String TAG = "battery";

	private Button pass_button;
    
    private TextView mStatus;
    private TextView mLevel;
    private TextView mScale;
    private TextView mHealth;
    private TextView mVoltage;
    private TextView mTemperature;
    private TextView mChargeVoltage;
    private TextView mChargeCurrent;

    private IntentFilter mIntentFilter;

    /**
     * Runs on the main thread for each battery broadcast, so it may set view text directly.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            	// Plug source, 0 when the extra is absent; only the charging branch reads it, to
            	// pick AC or USB text.
            	int plugged = intent.getIntExtra("plugged", 0);
                mLevel.setText(""+intent.getIntExtra("level", 0));
                mScale.setText(""+intent.getIntExtra("scale", 0));
                mVoltage.setText(intent.getIntExtra("voltage", 0) + " " + getString(R.string.battery_info_voltage_units));
                // Temperature arrives in tenths of a degree, so 253 shows as 25.3.
                String temp=""+tenthsToFixedString(intent.getIntExtra("temperature", 0));
                // a negative value comes out as e.g. "-1.-5"; keep a single leading minus
                if(temp.indexOf("-")!=-1){
                	temp="-"+temp.replace("-", "");
                }
                mTemperature.setText(temp+getString(R.string.battery_info_temperature_units));
                Log.d("monkey_fac","Temp:"+temp);
                
                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Stays 0 unless the status is charging with a plug source, and only then does the
                // check below read charger values.
                int battSrcResourceId = 0;
                String statusString;

                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                	pass_button.setEnabled(true);
                    statusString = getString(R.string.battery_info_status_charging);
                    if (plugged > 0) {
                        // Any plug value other than AC, such as USB or wireless, is shown with the
                        // USB text.
                        battSrcResourceId= (plugged == BatteryManager.BATTERY_PLUGGED_AC) ?
                                R.string.battery_info_status_charging_ac :
                                R.string.battery_info_status_charging_usb;
                        statusString = getString(battSrcResourceId);
                    }
                } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                	statusString = getString(R.string.battery_info_status_discharging);
                } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                	statusString = getString(R.string.battery_info_status_not_charging);
                } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                	pass_button.setEnabled(true);
                	statusString = getString(R.string.battery_info_status_full);
                } else{
                		pass_button.setEnabled(true);
                		statusString = getString(R.string.battery_info_status_charging_usb);
                } 
                if((battSrcResourceId ==  R.string.battery_info_status_charging_usb) ||
                   (battSrcResourceId ==  R.string.battery_info_status_charging_ac)){
                	try { 
						// The node's output is parsed as an integer and divided by 1000 with
						// integer division, so 1234567 gives 1234. A non-numeric output such as
						// getInfo's ERR.JE throws, is caught, and leaves the previous text in
						// place.
						mChargeCurrent.setText(Integer.parseInt(getInfo("cat sys/devices/platform/1000d000.pwrap/1000d000.pwrap:main_pmic/mt6357-gauge/FG_Battery_CurrentConsumption"))/1000 + " "+ getString(R.string.battery_info_current_units));
						} catch (Exception e) {            
						e.printStackTrace();        
						}                                                     	
                	// The voltage output is shown as returned, without parsing.
                	mChargeVoltage.setText(getInfo("cat sys/devices/platform/charger/ADC_Charger_Voltage") + " "+getString(R.string.battery_info_voltage_units));
                } else {
                	// Without charging from a plug source, both charger readings show a fixed 0.
                	mChargeCurrent.setText("0"+ getString(R.string.battery_info_current_units));
                	mChargeVoltage.setText("0"+getString(R.string.battery_info_voltage_units));
                }
                    
                mStatus.setText(statusString);

                String healthString = getString(R.string.battery_info_health_unknown);
		// Unknown, the default, and any value not listed below show unknown.
		int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
		if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
                    healthString = getString(R.string.battery_info_health_good);
		} else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                    healthString = getString(R.string.battery_info_health_overheat);
		} else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
                    healthString = getString(R.string.battery_info_health_dead);
		} else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                    healthString = getString(R.string.battery_info_health_over_voltage);
		} else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE){
                    healthString = getString(R.string.battery_info_health_unspecified_failure);
		}
                mHealth.setText(healthString);
            }
        }
    };
    
    /**
     * Runs cmd through /system/bin/sh -c and returns ShellExe.getOutput() whatever the exit code;
     * ERR.JE is returned only when execCommand throws IOException.
     */
    private String getInfo(String cmd)
    {
    	int exitCode = -255;
    	String r = "ERR.JE";

    	try { 
      		exitCode = ShellExe.execCommand(new String []{"/system/bin/sh", "-c", cmd});

    		if(exitCode==0)
    			r = ShellExe.getOutput();
    		else
    			r = ShellExe.getOutput();
    	} catch (IOException e) { }

    	return r;
    }
      /**
       * Splits tenths into whole and remainder with truncating division: 253 gives 25 and 3, so
       * 25.3. -5 gives 0 and -5, so 0.-5, which the receiver rewrites as -0.5.
       */
      private final String tenthsToFixedString(int x) {
        int tens = x / 10;
        return new String(tens+"."+(x-10*tens));
    }

    public void OnClick_Fail(View view){
		testFactory.setClickable(view);
		testFactory.run_next_step(this);
		testFactory.setPassFail(battery.class,0);
		finish();
	}

    public void OnClick_Pass(View view){
        testFactory.setClickable(view);
        testFactory.run_next_step(this);
	testFactory.setPassFail(battery.class,1);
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
          setContentView(R.layout.battery);
		  Settings.Secure.putInt(getContentResolver(), 
                "Keypad_Activity", 1); 
        
          pass_button = (Button)this.findViewById(R.id.button1);  
          // Disabled until a broadcast reports a status that enables it.
          pass_button.setEnabled(false);
          mStatus =       (TextView)findViewById(R.id.status);
          mLevel =        (TextView)findViewById(R.id.level);
          mScale =        (TextView)findViewById(R.id.scale);
          mHealth =       (TextView)findViewById(R.id.health);
          mChargeCurrent = (TextView)findViewById(R.id.charge_current);
          mChargeVoltage = (TextView)findViewById(R.id.charge_voltage);
          mVoltage =      (TextView)findViewById(R.id.voltage);
          mTemperature =  (TextView)findViewById(R.id.temperature);

          mIntentFilter = new IntentFilter();
          mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        
          // Registered for the life of the activity, matching the unregister in onDestroy.
          registerReceiver(mIntentReceiver, mIntentFilter);

          String PROP = SystemProperties.get("ro.tl.target.vitual");
          if((PROP!=null)&&(PROP.equals("GCWY1_LANGXIANG_SQ1_FWVGA"))) { // hide the temperature row on this target
              findViewById(R.id.battery_temperature).setVisibility(View.GONE);
          }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume, since onPause resets it to 0.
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
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver stays active across pause and
        // resume.
        unregisterReceiver(mIntentReceiver);
        Settings.Secure.putInt(getContentResolver(), 
                "Keypad_Activity", 0);                 
    } 

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {      
    // Back is consumed so the step cannot be left with it; other keys get the default handling.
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
