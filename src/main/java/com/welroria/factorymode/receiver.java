/*
 * Runs an earpiece test. onResume puts audio in communication mode, turns the speakerphone off and
 * loops the receive sound; StopRawMusic stops and releases the player and restores normal mode.
 * Playback stops on pause and on Pass or Fail, and starts again on the next resume because
 * isPlaying is cleared. A one-shot timer enables Pass after 2.5 seconds through a UI-thread
 * handler. Back is swallowed, and the Keypad_Activity secure setting follows whether the screen is
 * in front.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class receiver extends Activity 
{
	
	Button pass_button;
	// enables Pass once; cancelled in onDestroy
	private Timer timer = new Timer();
	//get an AudioManager instance 
	private AudioManager am;
	private MediaPlayer mMediaPlayer;
	/**
	 * isPlaying and isReleased together gate StopRawMusic, so each started player is stopped and
	 * released at most once through it.
	 */
	private boolean        isReleased = false;
	private boolean        isPlaying = false;	
	public void OnClick_Fail(View v)
	{
		// Audio is stopped and normal mode restored before run_next_step is called.
		StopRawMusic();
		testFactory.setClickable (v);
		testFactory.run_next_step(this);
 		testFactory.setPassFail(receiver.class, 0);
		finish();
	}
	public void OnClick_Pass(View v)
	{
		StopRawMusic();
		testFactory.setClickable (v);
		testFactory.run_next_step(this);
 		testFactory.setPassFail(receiver.class, 1);
		finish();
	}
	private Handler handler = new Handler() { 
	@Override  
	public void handleMessage(Message msg) { 
		  switch (msg.what) { 
			case 0: 
		    pass_button.setEnabled(true); 
		    break; 
		  } 
	} 
	};
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.receiver);
		android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x1);
		pass_button = (Button)findViewById(R.id.button1);
		pass_button.setEnabled(false);
        TimerTask task = new TimerTask(){  
		    public void run() {
		    Message message = new Message(); 
		    message.what = 0;
		    handler.sendMessage(message);
			}    
		};
		timer.schedule(task, 2500);			
    }
	protected void onResume() {
        super.onResume(); 

		android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x1);

	    Log.e("devtag","onResume()");
	     //get an AudioManager instance 
		am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		//set current audio mode
		am.setMode(AudioManager.MODE_IN_COMMUNICATION);
		// The volume keys adjust the voice call stream during the test.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);		
		//set speaker phone off
		am.setSpeakerphoneOn(false);

	    try { 
			    // This guard keeps a second resume from creating another player while one is
			    // playing.
			    if(!isPlaying)
			    {
			    	mMediaPlayer = MediaPlayer.create(this, R.raw.receive);
		            isPlaying = true;
		            isReleased = false;
		            mMediaPlayer.setLooping(true);
					try{
				    	// MediaPlayer.create returns a player that is already prepared; exceptions
				    	// from this call are caught and printed, so start still runs.
				    	mMediaPlayer.prepare();  
					}catch (IllegalStateException e) {  
						e.printStackTrace(); 
					}catch (IOException e) {  
				    	e.printStackTrace();  
			    	}  

	                mMediaPlayer.start();
			    }
	    }   
	    catch(IllegalStateException e)   
	    {   
	        e.printStackTrace();   
	    }   
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
    		public void onCompletion(MediaPlayer player) {
			    mMediaPlayer.release();
				am.setMode(AudioManager.MODE_NORMAL);
    	    	
		    }
    	});     

    }

	protected void onPause() {
        super.onPause();
        android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x0);
	    Log.e("devtag","onPause()");
		StopRawMusic();

    }
	protected void onStop() { 
		super.onStop();      
    }
   
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x0);
    } 
	
	@Override
	public void onAttachedToWindow() { 
		super.onAttachedToWindow();
		// lets the activity receive the Home key
		    this.getWindow().addFlags(0x80000000);   
	}

	public void StopRawMusic()
	{
		// Acts only after a start that has not yet been stopped; later calls, such as onPause
		// after OnClick_Pass, do nothing.
		if(isPlaying && !isReleased) 
		{
			isReleased = true;
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			isPlaying = false;
			am.setMode(AudioManager.MODE_NORMAL);
			// am is dropped here and fetched again in the next onResume.
			am = null;
		}		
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
