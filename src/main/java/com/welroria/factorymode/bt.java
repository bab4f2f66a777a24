/*
 * Bluetooth factory test screen. On create it registers a broadcast receiver, then looks up the
 * default adapter and switches it on, cycling it off and on if it was already enabled, and starts
 * a device scan. The receiver updates three text views as adapter-state, discovery and
 * found-device broadcasts arrive. The PASS button stays disabled until a non-empty adapter address
 * has been shown, either from openBT or when discovery starts. PASS and FAIL both call
 * testFactory.run_next_step and then setPassFail with 1 or 0 before finishing, and PASS and
 * onDestroy also stop discovery and disable the adapter.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class bt extends Activity {
    TextView txtBTState,txtBTAddress,txtBTDevice;
    private BluetoothAdapter mBluetoothAdapter;

    public int pass_count[];

    private Button pass_button;

    /**
     * Registered broadcasts are delivered on the main thread, so they are handled only after
     * onCreate has finished setting the views and the adapter field.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override                                                               
        public void onReceive(Context context, Intent intent) {               
            
            Log.v("BT","Received "+intent.getAction());
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields BluetoothAdapter.ERROR, which matches neither on-state,
                // so only the discovery attempt below runs.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);

                if((state == BluetoothAdapter.STATE_ON) ||
                (state == BluetoothAdapter.STATE_TURNING_ON)) {
                    txtBTState.setText("BT:start open....");
                }
                // Discovery is attempted on every state change; startDiscovery returns false while
                // the adapter is not on, so the text changes only once the attempt succeeds.
                if (mBluetoothAdapter.startDiscovery()) {
                    txtBTState.setText("BT:start discovery...");
                }
            }  
            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                txtBTState.setText("BT:start scan...");
                txtBTAddress.setText("Address:"+mBluetoothAdapter.getAddress());
                // A non-empty address unlocks PASS; nothing in this class disables the button
                // again after onCreate.
                if(!mBluetoothAdapter.getAddress().equals(""))
                    pass_button.setEnabled(true);
            }
            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                txtBTState.setText("BT:scan finish...");
            }
            else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // Each found device appends " | name" to the text, so a device reported twice
                // appears twice and one without a name adds " | null".
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                txtBTDevice.setText(txtBTDevice.getText()+" | "+name);
            }
        }                                                                     
    };      

    /**
     * Stores the default adapter and reports whether the device has Bluetooth; onCreate calls it
     * before openBT, which dereferences the field.
     */
    private boolean checkBT()
    {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null)
        {
            return false;
        }
        return true;
    }
    
    /**
     * If the adapter is off, enable() is only requested and the receiver continues on
     * ACTION_STATE_CHANGED. If it is already on, it is turned off and on again, and discovery and
     * the address are handled directly here. Always returns true.
     */
    private boolean openBT()
    {
        if (!mBluetoothAdapter.isEnabled()) 
        {
            txtBTState.setText("BT:try open.....");
            mBluetoothAdapter.enable();
        }
        else //if alread opened 
        {
            mBluetoothAdapter.disable();
            mBluetoothAdapter.enable();
            txtBTState.setText("BT:opened.......");
            
            mBluetoothAdapter.startDiscovery();

            txtBTAddress.setText("Address:"+mBluetoothAdapter.getAddress());

            if(!mBluetoothAdapter.getAddress().equals(""))
                pass_button.setEnabled(true);
        }
        return true;
    }
    
    /**
     * Records a fail with 0; unlike PASS it leaves the adapter running, and onDestroy turns it
     * off.
     */
    public void OnClick_Fail(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(bt.this);
        testFactory.setPassFail(bt.class,0);
        finish();
        return;
    }
    
    // the "PASS" button
    public void OnClick_Pass(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(bt.this);
        // Stops the scan and switches the radio off before the result is recorded with 1.
        mBluetoothAdapter.cancelDiscovery();
        mBluetoothAdapter.disable();
        
        testFactory.setPassFail(bt.class,1);
        finish();
        return;
    }
    

    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();	
        // highest-bit window flag (0x80000000)
        this.getWindow().addFlags(Integer.MIN_VALUE);
    }
    
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt);
        
        // Set to 1 here and in onResume and to 0 in onPause and onDestroy, so the value tracks
        // whether this test is in the foreground.
        Settings.Secure
				.putInt(getContentResolver(), "Keypad_Activity", 1);
        
		pass_button = (Button) findViewById(R.id.button1);
		pass_button.setEnabled(false);
		
        pass_count=new int[5];
        
        txtBTState = (TextView)findViewById(R.id.txtBTState);
        txtBTAddress =(TextView)findViewById(R.id.txtBTAddress);
        txtBTDevice =(TextView)findViewById(R.id.txtBTDevice);
        
        // The filter is registered before the adapter is switched on, so the state-change
        // broadcast caused by openBT is not missed.
        IntentFilter filter = new IntentFilter();
        
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);        
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);        
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);        
        filter.addAction(BluetoothDevice.ACTION_FOUND);        
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);        

        registerReceiver(mBroadcastReceiver, filter);        

        if( checkBT())
        {
            // These texts replace what openBT just wrote; the receiver updates them as broadcasts
            // arrive.
            if (openBT())
            {
                txtBTAddress.setText("Address:");
                txtBTState.setText("BT:try open..");
            }
        }
        else txtBTState.setText("BT:not exists!!!");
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
	protected void onDestroy() {
		// Unregisters first so broadcasts from the shutdown below no longer reach the receiver;
		// the null check covers a device where checkBT found no adapter.
		unregisterReceiver(mBroadcastReceiver);
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
			mBluetoothAdapter.disable();
		}

		super.onDestroy();
		Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is consumed, so the test can only be left through PASS or FAIL.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
    
}
