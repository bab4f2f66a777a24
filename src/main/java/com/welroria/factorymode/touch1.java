/*
 * Runs a touch test of five star images: each tapped star switches to its selected image and sets
 * its flag in pass_count. When all five flags are set, a pass is recorded through testFactory. The
 * activity then either advances the test sequence or, in pick mode, opens touch2 directly, and
 * finishes. onCreate must run before any tap, since it allocates pass_count.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class touch1  extends Activity{
	/**
	 * One flag per star, in order imageView1 to imageView5; a flag is 1 once that star has been
	 * tapped.
	 */
	public int[] pass_count;
	private BluetoothAdapter mBluetoothAdapter;

    public void OnClick_1(View v) {
    	ImageView star;
    	// The view is looked up by the tapped view's own id, so any view routed to this handler
    	// gets the star image, not only the five listed ids.
    	star = (ImageView) findViewById(v.getId());
    	star.setImageResource(R.drawable.btn_rating_star_off_selected);
    	if (R.id.imageView1 == v.getId()){
    		pass_count[0] = 1;
    	}
    	if (R.id.imageView2 == v.getId())
    		pass_count[1] = 1;
    	if (R.id.imageView3 == v.getId())
    		pass_count[2] = 1;
    	if (R.id.imageView4 == v.getId())
    		pass_count[3] = 1;
    	if (R.id.imageView5 == v.getId())
    		pass_count[4] = 1;
    	// A pass is recorded only when all five flags are set, under the Touch test item (touch2),
    	// as touch1 has no item of its own. A repeat tap on the same star changes nothing.
    	if(pass_count[0]==1 && pass_count[1]==1 && pass_count[2]==1 && pass_count[3]==1 && pass_count[4]==1){	
    		testFactory.setPassFail(touch2.class, 1);
        	// When pickTest is false, run_next_step moves on in the sequence; otherwise touch2 is
        	// started explicitly.
        	if (!testFactory.pickTest){
        		testFactory.run_next_step(this);
        	}else{
        		Intent intent = new Intent();
        		intent.setClass(touch1.this, touch2.class);
        		startActivity(intent);
        	}
        	finish();
        	Log.v("TAG", "click a icon");
    	}
    }

    public void onCreate(Bundle savedInstanceState) 
    {
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    								WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       
	    super.onCreate(savedInstanceState);     		  
        setContentView(R.layout.touch1);
        pass_count = new int[5];
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    // getDefaultAdapter is null on a device without Bluetooth, so the guard skips the
	    // discovery cancel and adapter shutdown there.
	    if (mBluetoothAdapter != null) {
   		 mBluetoothAdapter.cancelDiscovery();
   		 mBluetoothAdapter.disable();
   	 }
        
    }

    @Override
    protected void onResume() {
    	 
        super.onResume();      
    }
    
}
