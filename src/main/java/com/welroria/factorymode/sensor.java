/*
 * Shows live readings from the accelerometer, light and proximity sensors and lets the operator
 * record a result or run calibration. onCreate walks the full sensor list. For each of those three
 * types it finds, it shows the matching view and registers a listener on the default sensor that
 * writes every event into that view. While calibration is on, the proximity listener also tracks
 * the lowest and highest readings and passes them to mUpdateHandler, which updates the display and
 * mDistance. Turning calibration off writes mDistance to NVRAM and to two files through a shell.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class sensor extends Activity {
	private TextView txtProxCali;
	private Button mBtnAccCali;
	
	//proximity calibration
	private int mDistance;
	private int mThreshold;
	/**
	 * True when the system property is "1"; it only decides whether camproxListener is also
	 * unregistered on exit.
	 */
	private boolean mCamPs = SystemProperties.get("ro.kcm_cam_proximity_support").equals("1");
	
	SensorManager sm;
	public int index = 0;
	
	SensorEventListener lightListener;
	SensorEventListener accListener;
	SensorEventListener proxListener;
	SensorEventListener camproxListener;
	/**
	 * Toggled by OnClick_Prox_Cali; while it is true, every proximity event updates mLow and mHigh
	 * and posts message 1.
	 */
	private boolean mRun = false;
	// lowest and highest proximity reading since the calibration mode was switched on
	private int mLow, mHigh;
	private boolean mExit = false;
	// Handler, Message
	public Handler mUpdateHandler = new Handler() {
		// Message 1 carries the running low, the running high and the latest reading, and
		// mDistance becomes high minus low. For example, readings 5, 1 and 12 show low:1 high:12
		// dist:11.
		public void handleMessage(Message msg) {			
			switch (msg.what) {
				case 1: {
					Bundle extras = msg.getData();
					int temp_low = extras.getInt("data_low");
					int temp_high = extras.getInt("data_high");
					mThreshold = extras.getInt("ps");
					mDistance = temp_high - temp_low;
					String tmpdisplay = "low:" + temp_low + " " + "high:" + temp_high+" "+"dist:"+(temp_high-temp_low);			
					txtProxCali.setText(tmpdisplay);
					break;
				}
			}
		}
	};	
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // window flag 0x80000000
        this.getWindow().addFlags(Integer.MIN_VALUE);
    }
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);                          
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,         
				WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.sensor);
		Secure.putInt(getContentResolver(),"Keypad_Activity",1);
		final TextView txtAcc = (TextView)findViewById(R.id.txtAcc);
		final TextView txtGyroscope = (TextView)findViewById(R.id.txtgyroscope);
		final TextView txtLight = (TextView)findViewById(R.id.txtLight);
		final TextView txtMagneticField= (TextView)findViewById(R.id.txtmagnetic_field);		
		final TextView txtPressure = (TextView)findViewById(R.id.txtpressure);
		final TextView txtProx = (TextView)findViewById(R.id.txtProx);
		final TextView txtCamProx = (TextView)findViewById(R.id.txtCamProx);
		txtProxCali = (TextView)findViewById(R.id.txtProxCali); 
		mBtnAccCali = (Button)findViewById(R.id.button5); 
		
		sm = (SensorManager)getSystemService(SENSOR_SERVICE);
		// TYPE_ALL returns every sensor, but only the three types handled below get a listener;
		// other types, such as gyroscope or pressure, are skipped.
		List<Sensor> list = sm.getSensorList(Sensor.TYPE_ALL);
		// Every sensor in the full list is checked, but the listener is always registered on the
		// default sensor of that type. A second sensor of a type replaces its listener, so the
		// earlier one is unregistered first.
		for(Sensor s:list)
		{
			switch (s.getType()) {
				case Sensor.TYPE_ACCELEROMETER: //1
				{
					Sensor defaultSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					txtAcc.setVisibility(View.VISIBLE);
					// When this property is "1", the acceleration calibration button is hidden.
					String miracaliMode = SystemProperties.get("ro.del.acc.btn");
					if(miracaliMode.equals("1"))
					mBtnAccCali.setVisibility(View.GONE);
					sm.unregisterListener(accListener);
					accListener = new SensorEventListener()
					{
						public void onSensorChanged(SensorEvent event) {
							// The first three values of an accelerometer event are the
							// acceleration along the x, y and z axes.
							float x = event.values[SensorManager.DATA_X];
							float y = event.values[SensorManager.DATA_Y];
							float z = event.values[SensorManager.DATA_Z];
							txtAcc.setText("Accelerometer:"+"\nx:" +x + "\ny:" +y + "\nz:" +z);
						}
						public void onAccuracyChanged(Sensor sensor, int accuracy) {
							}
					};
					sm.registerListener(accListener,defaultSensor,
							SensorManager.SENSOR_DELAY_NORMAL);
					break;
				}
				case Sensor.TYPE_LIGHT://5
				{
					Sensor defaultSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
					txtLight.setVisibility(View.VISIBLE);
					sm.unregisterListener(lightListener);
					lightListener = new SensorEventListener()
					{
						public void onSensorChanged(SensorEvent event)
						{
							// The first value of a light event is the illuminance in lux.
							float lux = event.values[SensorManager.DATA_X];
							txtLight.setText("\nLight:\nvalue:" + lux);
						}
						public void onAccuracyChanged(Sensor sensor, int accuracy) {}
					};
					sm.registerListener(lightListener,defaultSensor,SensorManager.SENSOR_DELAY_NORMAL);
					break;
				}
				case Sensor.TYPE_PROXIMITY://8
				{
					Sensor defaultSensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
					
					txtProx.setText("\nProximity:" + "\nvalue:");
					txtProx.setVisibility(View.VISIBLE);
					
					sm.unregisterListener(proxListener);
					proxListener = new SensorEventListener()
					{
						public void onSensorChanged(SensorEvent event) {
							// The first value of a proximity event is the distance reading.
							float distance = event.values[SensorManager.DATA_X];
							String tmp = "\nProximity:" + "\nvalue:" + distance;
							txtProx.setText(tmp);
							if (mRun) {
								// The reading is cut to an int for the tracker, so 4.9 counts as
								// 4.
								int ps = (int) distance;
								mLow = Math.min(mLow, ps);
								mHigh = Math.max(mHigh, ps);
								// The values travel in the message's data bundle; the handler, not
								// this listener, works out mDistance from them.
								Message msg = mUpdateHandler.obtainMessage(1);
								msg.getData().putInt("data_low", mLow);
								msg.getData().putInt("data_high", mHigh);
								msg.getData().putInt("ps", ps);
								mUpdateHandler.sendMessage(msg);
							}
						}
						public void onAccuracyChanged(Sensor sensor, int accuracy) {
							
						}
					};				
					sm.registerListener(proxListener,defaultSensor,SensorManager.SENSOR_DELAY_NORMAL);  
					break;
				}
			}
		}
	}
	
	protected void onResume() {
		super.onResume();
		Secure.putInt(getContentResolver(),"Keypad_Activity",1);
	}
	protected void onPause() {
		super.onPause();  
		Secure.putInt(getContentResolver(),"Keypad_Activity",0);
	}
	
	public void OnClick_Back(View v)
	{
		sm.unregisterListener(lightListener);
		sm.unregisterListener(accListener);
		sm.unregisterListener(proxListener);
		if(mCamPs) sm.unregisterListener(camproxListener);
		finish();
	}
	public void OnClick_Fail(View v) 
	{
        testFactory.setClickable(v);
		testFactory.run_next_step(this);
		testFactory.setPassFail(sensor.class,0);	
		finish();
	}
	
	public void OnClick_Pass(View v)
	{
		sm.unregisterListener(lightListener);
		sm.unregisterListener(accListener);
		sm.unregisterListener(proxListener);
		if(mCamPs) sm.unregisterListener(camproxListener);
        testFactory.setClickable(v);
		testFactory.run_next_step(this);
		testFactory.setPassFail(sensor.class,1);
		finish();
	}

	public void OnClick_Prox_Cali(View v)
	{
		// Each tap toggles calibration: turning it on resets the tracker, and turning it off saves
		// the last measured spread.
		mRun = !mRun;
		if (mRun) {
			txtProxCali.setVisibility(View.VISIBLE);
			// These start values make the first reading become both the low and the high.
			mLow = Integer.MAX_VALUE;
			mHigh = Integer.MIN_VALUE;
		} else {
			txtProxCali.setVisibility(View.INVISIBLE);

			// distance as little-endian bytes
			byte ps[] = new byte[4];
			ps[0] = (byte) mDistance;
			ps[1] = (byte) (mDistance >> 8);
			ps[2] = (byte) (mDistance >> 16);
			ps[3] = (byte) (mDistance >> 24);

			Log.v("FactoryMode.sensor","ps[0]"+ps[0]+"ps[1]"+ps[1]+"ps[2]"+ps[2]+"ps[3]"+ps[3]);
			// Gets the NvRAMAgent binder from ServiceManager and writes the four bytes to file id
			// 45; a failure is only logged.
			NvRAMAgent agent = NvRAMAgent.Stub.asInterface(ServiceManager.getService("NvRAMAgent"));
			try {
				agent.writeFile(45, ps);
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.v("FactoryMode.sensor","write nvram error");
			}	

			// The same value is written as decimal text to the driver file through sh -c in
			// getInfo, and the returned output is ignored.
			String strRunCmd = "echo \""+ mDistance + "\">/sys/devices/platform/als_ps/driver/ps";
			try  {
				Log.v("FactoryMode.sensor", "RUN " + strRunCmd);
				getInfo(strRunCmd);
			}
			catch (NumberFormatException e)  {
			}
			
			// The value is then written to a second file the same way.
			strRunCmd = "echo \""+ mDistance + "\">/protect_f/ps";
			try  {
				Log.v("FactoryMode.sensor", "RUN " + strRunCmd);
				getInfo(strRunCmd);
			}
			catch (NumberFormatException e)  {
			}	
			
		}
	}

	/**
	 * False when the file is missing or File throws; true otherwise.
	 */
	public static boolean fileIsExists(String strFile)
	{
		try
		{
			File f=new File(strFile);
			if(!f.exists())
			{
				return false;
			}

		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}

	/**
	 * Checks input0 to input19 in turn, trying the calibrate file directly under each, then under
	 * device/, then under mir3da/; the first path that exists is returned. After the loop one
	 * platform-driver path is tried, and null means none of these files exist.
	 */
	public static String checkIfMIR3DA()
	{
		for(int i=0; i<20; i++)
		{
			String strFile = "/sys/class/input/input" + i + "/calibrate_miraGSensor";
			if(fileIsExists(strFile)==true)
			{
				strFile = "/sys/class/input/input" + i + "/calibrate_miraGSensor";
				return strFile;
			}
			else
			{
				strFile = "/sys/class/input/input" + i + "/device/calibrate_miraGSensor";
				if(fileIsExists(strFile)==true)
				{
					strFile = "/sys/class/input/input" + i + "/device/calibrate_miraGSensor";
					return strFile;
				}
				else
				{
					strFile = "/sys/class/input/input" + i + "/mir3da/calibrate_miraGSensor";
					if(fileIsExists(strFile)==true)
					{
						strFile = "/sys/class/input/input" + i + "/mir3da/calibrate_miraGSensor";
						return strFile;
					}


				}
			}



		}
		String strFile = "/sys/bus/platform/drivers/gsensor/calibrate_miraGSensor";
		if(fileIsExists(strFile)==true)
		{
			return "/sys/bus/platform/drivers/gsensor/calibrate_miraGSensor";
		}
		return null;
	}

	/**
	 * Only whether the result is null matters: when any calibration file exists, an activity in
	 * another package is started by explicit component name; otherwise nothing happens.
	 */
	public void OnClick_Acc_Cali(View v)
	{
		String acccaliPath = checkIfMIR3DA();

		if(acccaliPath != null)
		{
			Intent intent = new Intent();
			
		    intent.setComponent(new ComponentName("com.miramems.GensorTool", "com.miramems.GensorTool.sensorActivity"));

		    startActivity(intent);

		}

	}

	/**
	 * Runs cmd through /system/bin/sh -c via ShellExe and returns the captured output whatever the
	 * exit code; on IOException the initial placeholder string is returned.
	 */
	private String getInfo(String cmd)
	{
		String info="ERR.JE";
		
		int ret_code;
		
		try
		{
			ret_code = ShellExe.execCommand(new String[]{"/system/bin/sh", "-c", cmd});
			
			if (ret_code == 0)
			{
				info = ShellExe.getOutput();
			}
			else
			{
				info = ShellExe.getOutput();
			}
			
			
		}
		catch(IOException e)
		{
		
		}
		
		
		return info;
		
	}
	
	
    /**
     * The back key is consumed so the operator must leave through a button; other keys get the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
				default:
					break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The listeners are removed here too, so a close through the fail button or by the system also
	 * stops sensor updates.
	 */
	protected void onDestroy() {
		sm.unregisterListener(lightListener);
		sm.unregisterListener(accListener);
		sm.unregisterListener(proxListener);
		if(mCamPs) sm.unregisterListener(camproxListener);
		super.onDestroy();			
		Secure.putInt(getContentResolver(),"Keypad_Activity",0);
	}
}
