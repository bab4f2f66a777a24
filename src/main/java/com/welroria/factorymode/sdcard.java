/*
 * Reports the mount state and size of up to two storage volumes, then records a test result on its
 * own after three seconds. onCreate asks StorageManager for the volume paths and checks each one
 * with checkSDCardMount. It fills two text pairs from StatFs and hides the second pair when there
 * are fewer than two paths. It then calls autoPassFail, which posts a delayed task on the shared
 * handler. That task moves testFactory to the next step, stores the result for this class and
 * closes the screen. The result depends only on how many paths came back, not on whether they are
 * mounted.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class sdcard extends Activity
{
	/**SDCard Manager**/
	private StorageManager mStorageManager = null;
	/**
	 * Paths from getVolumePaths, kept in a field because autoPassFail reads them after onCreate;
	 * index 0 is shown with the internal card strings and index 1 with the external ones.
	 */
	private String volumePaths[] = null;
	
	/**
	 * Both buttons are disabled in onCreate, so the result normally comes from the delayed task in
	 * autoPassFailClass.
	 */
	private Button pass_button = null;
    private Button fail_button = null;
    // holds the timed result, which onDestroy cancels
    private Handler handler = new Handler();
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // window flag 0x80000000
        this.getWindow().addFlags(Integer.MIN_VALUE);
    }
	@Override
	public void onCreate(Bundle savedInstanceState)
	{				
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.sdcard);
		// Setting is 1 while this screen is in front; onPause and onDestroy set it back to 0, and
		// onResume sets it again.
		Secure.putInt(getContentResolver(),"Keypad_Activity",1);
		pass_button = (Button)findViewById(R.id.button1);
        fail_button = (Button)findViewById(R.id.button2);
        pass_button.setEnabled(false);
        fail_button.setEnabled(false);
		
		//sd card change GUI
		final TextView txtSd1State = (TextView) findViewById(R.id.txtsd1State);
		final TextView txtStorage1Info = (TextView) findViewById(R.id.storage1info);
		final TextView txtSd2State = (TextView) findViewById(R.id.txtsd2State);
		final TextView txtStorage2Info = (TextView) findViewById(R.id.storage2info);
		
		mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE); 
        StatFs mStatFs = null;
		// A null list takes the last branch below, which shows the first card as unmounted with
		// zero sizes.
		volumePaths = mStorageManager.getVolumePaths();
		Resources resources = this.getResources();
		 //set views
		if (volumePaths != null) {
			if (volumePaths.length >= 2) {
			  	String volumePath1 = volumePaths[0];
				String volumePath2 = volumePaths[1];
			    // blockSize is a long, so totalBlocks * blockSize is done in long arithmetic
			    // before the two divisions by 1024 turn bytes into MB.
			    long blockSize = 0;
				int totalBlocks = 0;
				int availableBlocks = 0;
				if (checkSDCardMount(volumePath1) != true) 
			    {				
					txtSd1State.setText(resources.getString(R.string.sd_card_unmounted));
					txtStorage1Info.setText(resources.getString(R.string.total) + "=" + 0
							+ "MB" + "  "
							+ resources.getString(R.string.available) + "=" + 0
							+ "MB");
				} else
				{
					mStatFs = new StatFs(volumePath1);
					blockSize = mStatFs.getBlockSize();
                	totalBlocks = mStatFs.getBlockCount();
                	availableBlocks = mStatFs.getAvailableBlocks();
				
					txtSd1State.setText(resources.getString(R.string.sd_card_is_mounted));
				  	// For example, 4096-byte blocks and 3,000,000 total blocks give 12,288,000,000
				  	// bytes, shown as 11718 MB after integer division.
				  	txtStorage1Info.setText(resources.getString(R.string.total) + "=" + (totalBlocks * blockSize)/1024/1024
						+ "MB" + "  "
						+ resources.getString(R.string.available) + "=" + (availableBlocks * blockSize)/1024/1024
						+ "MB");
				}
				// The second path is checked the same way but uses the external-card strings.
				if (checkSDCardMount(volumePath2) != true) 
			    {				
					txtSd2State.setText(resources.getString(R.string.external_sd_card_unmounted));
					txtStorage2Info.setText(resources.getString(R.string.total) + "=" + 0
							+ "MB" + "  "
							+ resources.getString(R.string.available) + "=" + 0
							+ "MB");
				} else
				{
					mStatFs = new StatFs(volumePath2);
					blockSize = mStatFs.getBlockSize();
                	totalBlocks = mStatFs.getBlockCount();
                	availableBlocks = mStatFs.getAvailableBlocks();
				
					txtSd2State.setText(resources.getString(R.string.external_sd_card_is_mounted));
				  	txtStorage2Info.setText(resources.getString(R.string.total) + "=" + (totalBlocks * blockSize)/1024/1024
						+ "MB" + "  "
						+ resources.getString(R.string.available) + "=" + (availableBlocks * blockSize)/1024/1024
						+ "MB");
				}

			}else if (volumePaths.length < 2) {
			  	// With a single path, only the first pair is filled and the second pair is hidden.
			  	String volumePath1 = volumePaths[0];
				long blockSize = 0;
				int totalBlocks = 0;
				int availableBlocks = 0;
				if (checkSDCardMount(volumePath1) != true) 
			    {				
					txtSd1State.setText(resources.getString(R.string.sd_card_unmounted));
					txtStorage1Info.setText(resources.getString(R.string.total) + "=" + 0
							+ "MB" + "  "
							+ resources.getString(R.string.available) + "=" + 0
							+ "MB");
				} else
				{
					mStatFs = new StatFs(volumePath1);
					blockSize = mStatFs.getBlockSize();
                	totalBlocks = mStatFs.getBlockCount();
                	availableBlocks = mStatFs.getAvailableBlocks();
				
					txtSd1State.setText(resources.getString(R.string.sd_card_is_mounted));
				  	txtStorage1Info.setText(resources.getString(R.string.total) + "=" + (totalBlocks * blockSize)/1024/1024
						+ "MB" + "  "
						+ resources.getString(R.string.available) + "=" + (availableBlocks * blockSize)/1024/1024
						+ "MB");
				}

				txtSd2State.setVisibility(View.GONE);
				txtStorage2Info.setVisibility(View.GONE);
		}
		} else {
				// With no path list at all, the screen shows the same text as an unmounted first
				// card.
				txtSd1State.setText(resources.getString(R.string.sd_card_unmounted));
				txtStorage1Info.setText(resources.getString(R.string.total) + "=" + 0
							+ "MB" + "  "
							+ resources.getString(R.string.available) + "=" + 0
							+ "MB");
				txtSd2State.setVisibility(View.GONE);
				txtStorage2Info.setVisibility(View.GONE);
				
		}
		// Schedules the automatic result; the posted task runs three seconds later unless
		// onDestroy removes it first.
		autoPassFail();
	}
	protected void onResume() {
		super.onResume();
		Secure.putInt(getContentResolver(),"Keypad_Activity",1);
	}
	protected void onPause() {
		super.onPause();  
		Secure.putInt(getContentResolver(),"Keypad_Activity",0);
	}
	
	/**
	 * True only when the path is non-null and StorageManager reports it as MEDIA_MOUNTED; any
	 * other state counts as unmounted and gets zero sizes.
	 */
	protected boolean checkSDCardMount(String volumePath) 
	{
		
		if (volumePath == null) {
			return false;
		}
		String state = mStorageManager.getVolumeState(volumePath);
		
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
			
	/**
	 * Button handler: it stops further taps on the view, starts the next test activity, stores 0
	 * for this class and closes. OnClick_Pass does the same but stores 1.
	 */
	public void OnClick_Fail(View v) 
	{
        testFactory.setClickable(v);
		testFactory.run_next_step(this);
		testFactory.setPassFail(sdcard.class,0);	
		finish();
	}
	
	public void OnClick_Pass(View v)
	{
        testFactory.setClickable(v);
		testFactory.run_next_step(this);
		testFactory.setPassFail(sdcard.class,1);
		Log.v("TAG","sd PASS");
		finish();
	}

	/**
	 * The back key is consumed, so this screen closes only through the result paths; other keys
	 * get the default handling.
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

	protected void onDestroy() {
		// Drops the pending automatic result so it can't start the next step or record a result
		// after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();				
		Secure.putInt(getContentResolver(),"Keypad_Activity",0);
	}
	/**
	 * Two or more volume paths count as a pass (1); fewer paths, or a null list, count as a fail
	 * (0).
	 */
	public void autoPassFail()
	{
	    if (null != volumePaths) 
			{
				if (volumePaths.length >= 2)
				{
					autoPassFailClass(1);
				}else
				{
					autoPassFailClass(0);
				}
			}else
			{
			    autoPassFailClass(0);
			}
	}
	public void autoPassFailClass(final int passed)
	{
	     try { 
             // After 3000 ms on the handler's thread, the task goes to the next test, stores
             // passed for this class through setPassFail and then finishes; the Runnable keeps a
             // reference to the activity until it runs or is removed.
             handler.postDelayed(new Runnable(){ 
                public void run() {
                    testFactory.run_next_step(sdcard.this);
                    testFactory.setPassFail(sdcard.class, passed); 
                    finish();
                 } 
            }, 3000);   
             } 
         catch (Exception e) { 

             Log.w("sdcard","catched excepiotn."); 

            } 
	}
}
