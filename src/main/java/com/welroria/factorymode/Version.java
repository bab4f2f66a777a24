/*
 * Shows the build's custom version property as one step of a factory test sequence and records the
 * tester's verdict through testFactory. OnClick_Pass and OnClick_Fail make the same three
 * testFactory calls, passing 1 or 0 to setPassFail, then finish the screen. The secure setting
 * Keypad_Activity is set to 1 when the screen is created or resumed and back to 0 on pause and
 * destroy. The back key is consumed, so the step is left through the two buttons.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class Version extends Activity {

	private TextView mTextVersion;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With a default of null, a missing property makes the label read Version:null.
            String customVersion = SystemProperties.get("ro.build.custom.version", null);

            setContentView(R.layout.version_display);

	    Settings.Secure.putInt(getContentResolver(), 
                                "Keypad_Activity", 1);          
            mTextVersion = (TextView)findViewById(R.id.version_text);
            mTextVersion.setTextSize(25);
            mTextVersion.setText("Version:" + customVersion);                                          
        }

    public void OnClick_Fail(View view){
        testFactory.setClickable(view);
        testFactory.run_next_step(this);
			testFactory.setPassFail(Version.class,0);
        finish();
    }
	
      public void OnClick_Pass(View view){
        testFactory.setClickable(view);
        testFactory.run_next_step(this);
		testFactory.setPassFail(Version.class,1);
		finish();
	}

	public void onAttachedToWindow() {

		super.onAttachedToWindow();
		getWindow().addFlags(Integer.MIN_VALUE);

	}

	@Override
        protected void onResume() {
                super.onResume();
                // Written again here because onPause clears it each time the screen loses the
                // foreground.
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
            Settings.Secure.putInt(getContentResolver(), 
                            "Keypad_Activity", 0);
        } 

	@Override
        public boolean onKeyDown (int keyCode, KeyEvent event) {      
        // Returning true for back marks the key as handled, so it does not close the activity;
        // every other key keeps the default handling.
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
