/*
 * Launches a camera app in the com.mediatek.camera package once when created, and leaves the
 * verdict to the operator. PASS and FAIL call testFactory.run_next_step and setPassFail with 1 or
 * 0, then finish. The launcher class is chosen from the system property ro.mtk_camera_app_version.
 * Keypad_Activity is written as 1 while this screen is in front and 0 on pause or destroy.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class camera2 extends Activity {
    /**
     * Guards the launch in onCreate; as an instance field it starts at 0 on every new instance, so
     * a recreated activity launches the camera again.
     */
    public int index = 0;
	
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();	
        // highest-bit window flag (0x80000000)
        this.getWindow().addFlags(Integer.MIN_VALUE);
    }
    
    public void OnClick_Pass(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(camera2.this);
        testFactory.setPassFail(camera2.class,1);
        finish();
        return;
    }
    
    public void OnClick_Fail(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(camera2.this);
        testFactory.setPassFail(camera2.class,0);
        finish();
        return;
    }
	
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera2);
        
        Settings.Secure
				.putInt(getContentResolver(), "Keypad_Activity", 1);
        if(index == 0)
        {
			Intent intent = new Intent();
			String version = SystemProperties.get("ro.mtk_camera_app_version");
			// Only the exact value "1" selects the launcher class under com.android.camera; any
			// other value, or an unset property, selects the com.mediatek.camera one.
			if("1".equals(version))
				intent.setComponent(new ComponentName("com.mediatek.camera", "com.android.camera.CameraLauncher") );
			else
				intent.setComponent(new ComponentName("com.mediatek.camera", "com.mediatek.camera.CameraLauncher"));
			startActivity(intent);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is consumed so the test ends only through the buttons.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
	}
   
}
