/*
 * Reads the default pressure sensor, shows the reading in mbar after subtracting a user-set
 * offset, and derives an altitude from it. The listener exists only when a sensor is found. It is
 * registered in onResume and by the on menu item, and unregistered in onPause and by the off item.
 * The calibration dialog sets the offset from the latest rounded reading held in currentPressure,
 * and the reset item clears the offset. The pass and fail handlers pass the verdict to testFactory
 * and close the screen.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class barometer extends Activity  {
    TextView mAltitude;
    TextView mPressureVal;

    /** only the pressure sensor is used */
    Sensor mPressure;

    /**
     * Last offset reading rounded to two decimals. The calibration dialog compares the entry
     * against it, so it holds 0 until the first sensor event arrives.
     */
    float currentPressure;
    /**
     * Offset subtracted from every raw sensor value before it is shown.
     */
    private float Calibrate=0;

    private SensorManager sensorManager = null;

    SensorEventListener pressureListener;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.barometer);

        mPressureVal = (TextView) findViewById(R.id.textView1);
        mAltitude = (TextView) findViewById(R.id.textView2);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mPressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        
        // Without a pressure sensor the listener stays null and only placeholder text is shown.
        if(mPressure == null){
            mPressureVal.setText("----------------------------------.");
        }else{
            pressureListener = new SensorEventListener(){

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType()==Sensor.TYPE_PRESSURE){
                    Log.d("moenky_bar","Sensor.TYPE_PRESSURE:");
                    // A dot as decimal separator in every locale, so parseFloat reads it back.
                    DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    df.getRoundingMode();
                    // Formatting and parsing again rounds to two places, so a raw 1005.237 with no
                    // offset becomes 1005.24.
                    currentPressure=Float.parseFloat(df.format(event.values[0] - Calibrate));
                    mPressureVal.setText(df.format(event.values[0] - Calibrate)+" mbar");
                    // Altitude comes from the ratio of the rounded pressure to 1013.25. At exactly
                    // 1013.25 the ratio is 1 and the height is 0, and lower pressures give
                    // positive heights.
                    double height = (1 - Math.pow(Double.parseDouble(df.format(currentPressure)) /1013.25, 0.00019029495718363463))*4.433E07;
                    mAltitude.setText(df.format(height)+" m");
                    Log.d("moenky_bar","df.format(height):"+df.format(height));
                }
            }
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                
                
            }
           };
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("moenky_bar","onResume-------------------");
        //打开压力方向的传感器
        sensorManager.registerListener(pressureListener, mPressure, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //注销listener
        if(pressureListener != null){
            sensorManager.unregisterListener(pressureListener);
        }
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
    	MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.barometer_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	AlertDialog dialog;
        switch (item.getItemId()) {
        case R.id.Calibrate:
        	dialog = new AlertDialog.Builder(barometer.this).create();
            LinearLayout mLlDialog = (LinearLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog, null);
            dialog.setView(mLlDialog);
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimationStyle);
        	dialog.show();
        	// The views are looked up through the dialog window after show(), once the inflated
        	// layout is attached.
        	final EditText et=(EditText) dialog.getWindow().findViewById(R.id.et_value);
        	Button close =(Button) dialog.getWindow().findViewById(R.id.close_bt);
        	 close.setOnClickListener(new OnClickListener() {
                 
                 @Override
                 public void onClick(View v) {
                     dialog.dismiss();
                 }
             });
        	 Button sure =(Button) dialog.getWindow().findViewById(R.id.sure_bt);
        	 sure.setOnClickListener(new OnClickListener() {
                 
                 @Override
                 public void onClick(View v) {
                     String str=et.getText().toString();
                     if(str==null){
                         dialog.dismiss();
                     }else{
                         try {
                             // The offset grows by the shown value less the entry: entering 1000
                             // while 1005.00 is shown adds 5.00 to Calibrate.
                             Calibrate+=currentPressure-Float.parseFloat(str);
                         } catch (NumberFormatException e) {
                             // a non-numeric entry leaves the calibration unchanged
                         }
                         dialog.dismiss();
                     }
                 }
             });
            break;
        case R.id.default_setting:
        	// Clears the offset so readings show raw sensor values again.
        	Calibrate=0;
            break;
        case R.id.off:
        	if(pressureListener != null){
                sensorManager.unregisterListener(pressureListener);
            }
        	break;
        case R.id.on:
        	Log.d("moenky_bar","ON--------------------------------:");
        	// This case has no break, so it falls into default, which only breaks.
        	sensorManager.registerListener(pressureListener, mPressure, SensorManager.SENSOR_DELAY_NORMAL);
        default:
            break;
        }
        
 
        // Every item, handled or not, also goes to the default handling, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
       
    }
	public void OnClick_Fail(View view){
		// Runs the pass path first, which calls setPassFail with 1, then calls it again with 0.
		OnClick_Pass(view);	
                testFactory.setPassFail(barometer.class,0);		
	}

	public void OnClick_Pass(View view){
	        testFactory.setClickable(view);
        	testFactory.run_next_step(this);
		// finish only schedules the close, so the lines after it still run.
		finish();
	        testFactory.setPassFail(barometer.class,1);
		Log.v("TAG","barometer PASS");
	}

}
