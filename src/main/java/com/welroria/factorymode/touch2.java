/*
 * Runs a full-screen touch coverage test: the screen is split into a grid of rectangles, and each
 * rectangle a recorded stroke passes over is filled and marked. onTouchEvent stores points per
 * pointer as lists of lines and calls invalidate. onDraw then redraws the grid and every stored
 * stroke, marks touched rectangles in tList_signed, and once all are marked records a pass for
 * this class, advances the sequence and finishes. onCreate builds tList and sizes tList_signed to
 * match, so touches depend on it. The pointer-location system setting is on while the test is
 * shown and is reset to 0 by pause, stop, destroy and a pass.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Vector;

public class touch2 extends Activity {
	
	 // store each point in input event
	public class TouchScreen_PointDataStruct{
 		public int action;
		public int coordinateX;
		public int coordinateY;
		public int pid;
		public float fat_size;
		public float pressure;
		public long time_stamp;
		public float velocityX;
		public float velocityY;
		public TouchScreen_PointDataStruct(){
			action = 0;
			coordinateX = 0;
			coordinateY = 0;
			// Same 0.01 floor that onTouchEvent applies to sizes reported by the event.
			fat_size = (float)0.01;
			pressure = 0;
			// The time stamp is taken when the object is built, not from the MotionEvent.
			time_stamp = java.lang.System.currentTimeMillis();
			velocityX = 0;
			velocityY = 0;
		}
	}
	
	/**
	 * One status per pointer index: isDown follows that finger, and isNewLine is recomputed on
	 * each down event as the opposite of isDown.
	 */
	public class TouchScreen_PointStatusStruct{
		public boolean isDown;
		public boolean isNewLine;
		public TouchScreen_PointStatusStruct()
		{
			isDown = false;
			isNewLine = false;
		}
	};
	
	int check_point = 0;
	/**
	 * Same indexing as tList, 1 once a stroke crossed that rectangle; entries are never cleared,
	 * so coverage builds up across strokes.
	 */
	public int[] tList_signed;
	
	public class MyView extends View {
		/**
		 * Outer index is the pointer offset (id minus mMinPtrId), middle index is one line per
		 * down event while that slot was down, inner vector holds the points; points only go to
		 * the last line of their offset.
		 */
		public ArrayList<
			Vector<
				Vector<TouchScreen_PointDataStruct>
				>> mInputIds = new ArrayList<Vector<
				Vector<TouchScreen_PointDataStruct>
				>>();
		
		/**
		 * Lowest pointer id seen so far, -1 before the first touch; it can only decrease.
		 */
		private int mMinPtrId = -1;
		
		public ArrayList<TouchScreen_PointStatusStruct> mPtsStatus =
			new ArrayList<TouchScreen_PointStatusStruct>();
		
		public MyView(Context context) {
			super(context);
		}
		
		private void calcMinId(int id){
			if(mMinPtrId == -1){
				mMinPtrId = id;
			}else{
				mMinPtrId = mMinPtrId < id ? mMinPtrId:id;
			}
		}
		
		private void drawGrid(Canvas canvas) {  
	        Paint paint = new Paint();   
	        paint.setStyle(Style.STROKE);  
	        paint.setColor(Color.GREEN);
	        // Draws outlines only; filled rectangles come from onDraw.
	        for (int y =0 ; y< tList.size(); y++)
	        	canvas.drawRect(tList.get(y), paint);
		}
		
		/**
		 * Keeps the pass steps from running again on a redraw that happens before finish takes
		 * effect.
		 */
		int pass_done = 0;

		Paint getPaint(int id){
			// Rows 0 to 6 give the color for that pointer offset; any offset of 7 or more is drawn
			// plain white with no text size set.
			int colors[][] = {
					{0,255,0},
					{0,255,0},
					{0,255,0},
					{0,255,255},
					{255,0,255},
					{255,255,255},
					{255,0,0}};
			Paint paint = new Paint();
			paint.setAntiAlias(false);
		    if(id<7)
		    {
		    	paint.setARGB(255, colors[id][0], colors[id][1], colors[id][2]);
		    	// With mPointSize 15: 15 * 3.63 + 7.37 = 61.82, cast to 61.
		    	paint.setTextSize((int)(mPointSize * 3.63 + 7.37));
		    }
		    else
		    {
		    	paint.setARGB(255, 255, 255, 255);
		    }
		    return paint;
		}
		
		@Override
        protected void onDraw(Canvas canvas) {

			super.onDraw(canvas);
			drawGrid(canvas);

			int input_size = mInputIds.size();
			for (int j = 0; j < input_size; j++) {
				Vector<Vector<TouchScreen_PointDataStruct>> input = mInputIds
						.get(j);
				Paint paint = getPaint(j);

				int num_lines = input.size();
				Log.i("MTXXP", "input size: "+num_lines);

				for (int i = 0; i < num_lines; i++) {
					Vector<TouchScreen_PointDataStruct> line = input.get(i);
					int line_size = line.size();
					Log.i("MTXXP", "Line"+i+" size "+line_size);

					// Lines of one or two points are skipped, so a short tap marks nothing.
					if (line_size > 2) {
						int start_x = 0;
						int start_y = 0;

						start_x = line.get(0).coordinateX;
						start_y = line.get(0).coordinateY;
						Log.i("MTXXP", "x="+start_x+" y="+start_y);

						for (int k = 1; k < line_size; k++) {
							int cur_x = line.get(k).coordinateX;
							int cur_y = line.get(k).coordinateY;

							Log.i("MTXXP", "x="+cur_x+" y="+cur_y);

							// Each step tests the previous point against every rectangle, so a
							// line's last point is never tested; a 3-point line tests points 0 and
							// 1 only. Single points are tested, not the segment between them, so a
							// fast stroke can skip a rectangle.
							if (mDisplayHistory == true) {
								for (int l = 0; l < tList.size(); l++) {
									boolean isin = tList.get(l).contains(start_x,start_y);
									if (isin) {
										canvas.drawRect(tList.get(l), paint);
										tList_signed[l] = 1;
									}
								}
							}
							start_x = cur_x;
							start_y = cur_y;
							// Recounted after every point; passing needs all entries set, 103 with
							// the grid onCreate builds.
							check_point = 0;
							for (int y = 0; y < tList_signed.length; y++) {
								if (tList_signed[y] == 1)
								check_point++;
							}
							if (check_point == tList_signed.length) {
								if (pass_done==0){
									testFactory.run_next_step(touch2.this);
									testFactory.setPassFail(touch2.class, 1);
									// Turns the pointer-location setting off before finishing.
									Settings.System.putInt(
											getContentResolver(),
											Settings.System.POINTER_LOCATION, 0);
									Log.v("TAG", "###touch ok");
									touch2.this.finish();
									pass_done = 1;
								}
								

							}
						}
					}
				}
			}
        }
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			int action = event.getAction();

			int action_mask = action & MotionEvent.ACTION_MASK;
			// For pointer down and up events this yields the pointer index of the changed finger;
			// for a plain ACTION_DOWN or ACTION_UP it is 0.
			int action_id = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;

			Log.v("MTXXP_ONTOUCH", "onTouchEvent");
			Log.v("MTXXP_ONTOUCH", "action_mask:" + action_mask + " action_id:"+ action_id);
			
			switch (action_mask) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.v("MTXXP_ONTOUCH", "ACTION_DOWN");
				// Only one status is appended per event, so an index past the end adds a single
				// entry at the next free position.
				if (action_id >= mPtsStatus.size())
				{
					Log.v("MTXXP_ONTOUCH", "NEW STATUS");
					TouchScreen_PointStatusStruct status = new TouchScreen_PointStatusStruct();
					status.isDown = true;
					status.isNewLine = true;
					mPtsStatus.add(status);
				}
				else
				{
					Log.v("MTXXP_ONTOUCH", "ISDOWN=true");

					TouchScreen_PointStatusStruct status = mPtsStatus.get(action_id);
					status.isDown = true;
				}

				// Every slot that is down gets a fresh empty line, creating its per-slot list if
				// needed; a second finger landing therefore also starts new lines for fingers
				// already down. Example: A down gives slot 0 its first line; B down then gives
				// slot 0 a second line and slot 1 its first.
				for(int i=0; i< mPtsStatus.size() ; i++)
				{
					TouchScreen_PointStatusStruct status = mPtsStatus.get(i);

					if(status.isDown == false )
					{
						status.isNewLine = true;
					}
					else
					{
						status.isNewLine = false;
					}

					Log.v("MTXXP_ONTOUCH", "isDown="+status.isDown+" isNewLine="+status.isNewLine);

					if((status.isNewLine == false))
					{
						Log.v("MTXXP_ONTOUCH", "ADD VECTOR");
						Vector<TouchScreen_PointDataStruct> newLine = new Vector<TouchScreen_PointDataStruct>();
						if( i >= mInputIds.size())
						{
							mInputIds.add( new Vector<
								Vector<TouchScreen_PointDataStruct>
								>());
						}
						mInputIds.get(i).add(newLine);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			// Up only clears isDown; recorded lines stay in mInputIds, so their rectangles are
			// still filled on later redraws.
			case MotionEvent.ACTION_POINTER_UP: {
				Log.v("MTXXP_ONTOUCH", "ACTION_UP");

				if (action_id >= mPtsStatus.size()) {
					Log.v("MTXXP_ONTOUCH", "NEW STATUS");
					TouchScreen_PointStatusStruct status = new TouchScreen_PointStatusStruct();
					status.isDown = false;
					status.isNewLine = true;
					mPtsStatus.add(status);
				} else {
					Log.v("MTXXP_ONTOUCH", "ISDOWN=false");
					TouchScreen_PointStatusStruct status = mPtsStatus.get(action_id);

					status.isDown = false;
				}

				break;
			}
			default:
				break;
			}

			int pt_count = event.getPointerCount();

			Log.v("MTXXP_ONTOUCH", "pt_count=" + pt_count);

			for (int i = 0; i < pt_count; i++) {
				int id = event.getPointerId(i);

				calcMinId(id);
				// Example: pointer ids 3 and 4 with minimum 3 give offsets 0 and 1.
				int id_offset = id - mMinPtrId;

				Log.v("MTXXP_ONTOUCH", "id=" + id + " id_offset=" + id_offset);

				// Points with offsets outside 0 to pointerCount - 1 are dropped; an accepted
				// offset relies on the down branch having already created its list and a line in
				// it.
				if (id_offset >= 0 && id_offset < event.getPointerCount()) {
					Log.v("MTXXP_ONTOUCH", "NEW DATA");
					TouchScreen_PointDataStruct pinput = new TouchScreen_PointDataStruct();
					pinput.action = action_mask;
					pinput.coordinateX = (int) (event.getX(i));
					pinput.coordinateY = (int) (event.getY(i));
					pinput.pid = id_offset;
					pinput.pressure = event.getPressure(i);
					pinput.fat_size = event.getSize(i);
					if (pinput.fat_size <= (float) 0.01) {
						pinput.fat_size = (float) 0.01;
					}
					mInputIds.get(id_offset).get(
							mInputIds.get(id_offset).size() - 1).add(pinput);
				}
			}

			// Schedules onDraw, which is where coverage is checked and the pass is recorded.
			this.invalidate();
			return true;
		}
	}
	 
	    /**
	     * When false, onDraw fills and marks nothing, so the test cannot pass.
	     */
	    volatile boolean mDisplayHistory = true;
	    DisplayMetrics me = new DisplayMetrics();
		public int mPointSize = 15;

	
	public ArrayList<Rect> tList = new ArrayList<Rect>();

	MyView v = null;
	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().addFlags(0x80000000);
	}
	
	protected void onCreate(Bundle savedInstanceState) 
    	{
        	super.onCreate(savedInstanceState);
       		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		// creating touch area
		v = new MyView(this);
        	setContentView(v);
        	// Both settings are set back to 0 in onPause and onDestroy.
        	Settings.Secure.putInt(getContentResolver(),"Keypad_Activity", 1);
		Settings.System.putInt(getContentResolver(), Settings.System.POINTER_LOCATION,1);
			
                Display mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            	// Example for 720 x 1280: row_height 60, row_width 65, mod_height 10, mod_width 2.
            	int row_height = mDisplay.getHeight()/21;
                int row_width = mDisplay.getWidth()/11;
                
                int mod_height = mDisplay.getHeight()%21/2;
                int mod_width = mDisplay.getWidth()%11/2;
                
                tList.clear();         
                // Index 0 is the top-left cell; it absorbs half of each remainder, 67 x 70 in the
                // example.
                tList.add(new Rect( 0, 0, row_width+mod_width, row_height+mod_height));
                // Indices 1 to 9 continue the top row, each row_width wide.
                for (int i=1;i<10;i++) {
			tList.add(new Rect( tList.get(tList.size()-1).right,
                					tList.get(tList.size()-1).top,
                					tList.get(tList.size()-1).right+row_width,
        	                		tList.get(tList.size()-1).bottom));
        	}

                // Index 10 stretches to the right edge, absorbing the rest of the width.
                tList.add(new Rect(tList.get(tList.size()-1).right,
                		tList.get(tList.size()-1).top,
                		mDisplay.getWidth()-1,
                		tList.get(tList.size()-1).bottom));
                
                // Indices 11 to 29: the right column under index 10, in steps of row_height.
                for (int j = 1 ; j < 20; j++) {
                	tList.add(new Rect(
                			tList.get(10).left, 
                        	tList.get(10).bottom+(j-1)*row_height, 
                        	tList.get(10).right,
                        	tList.get(10).bottom+j*row_height)) ;
                }
                // Indices 30 to 48: the left column under index 0.
                for (int j = 1 ; j < 20; j++) {
                	tList.add(new Rect(
                			tList.get(0).left, 
                        	tList.get(0).bottom+(j-1)*row_height, 
                        	tList.get(0).right,
                        	tList.get(0).bottom+j*row_height)) ;
                }
                // Index 49 is the bottom-left cell, reaching the bottom edge; in the example it
                // spans 1210 to 1279.
                tList.add(new Rect(tList.get(tList.size()-1).left,
                                           tList.get(tList.size()-1).bottom,
                                           tList.get(tList.size()-1).right,
                                           mDisplay.getHeight()-1));
                
                // Indices 50 to 58 form the bottom row.
                for (int i=1;i<10;i++) {
				tList.add(new Rect( tList.get(tList.size()-1).right,
                					tList.get(tList.size()-1).top,
                					tList.get(tList.size()-1).right+row_width,
        	                		tList.get(tList.size()-1).bottom));
        		}
				
                // Index 59 is the bottom-right corner cell.
                tList.add(new Rect( tList.get(tList.size()-1).right,
                						tList.get(tList.size()-1).top,
                						mDisplay.getWidth()-1,
                						mDisplay.getHeight()-1));
                // Indices 60 to 78: the centre column under index 5.
                for (int j = 1 ; j < 20; j++) {
                	tList.add(new Rect(
                			tList.get(5).left, 
                        	tList.get(5).bottom+(j-1)*row_height, 
                        	tList.get(5).right,
                        	tList.get(5).bottom+j*row_height)) ;
                }
                // Adds three horizontal bands at the heights of right-column cells 15, 20 and 25,
                // across columns 1 to 9; column 5 is skipped because the centre column already
                // covers it. That makes 24 more rectangles, 103 in all.
                for (int m=1;m<10;m++) {
                	if (5!=m) {
                		tList.add(new Rect( tList.get(0).right+(m-1)*row_width, tList.get(20).top,
                				tList.get(0).right+m*row_width,	tList.get(20).bottom));
                		tList.add(new Rect( tList.get(0).right+(m-1)*row_width, tList.get(15).top,
                				tList.get(0).right+m*row_width,tList.get(15).bottom));
                		tList.add(new Rect( tList.get(0).right+(m-1)*row_width,	tList.get(25).top,
                				tList.get(0).right+m*row_width,tList.get(25).bottom));
                	}
                }     
                // Sized only after tList is complete, so both lists share indices.
                tList_signed = new int[tList.size()];      
    }  
		
@Override
protected void onResume() {
        super.onResume();
	// Switched back on because onPause turns it off.
	Settings.System.putInt(getContentResolver(), Settings.System.POINTER_LOCATION,1);
	Settings.Secure.putInt(getContentResolver(),"Keypad_Activity", 1);
        return;
    }
@Override
protected void onPause() {
	super.onPause();
	Settings.System.putInt(getContentResolver(), Settings.System.POINTER_LOCATION,0);
	Settings.Secure.putInt(getContentResolver(),"Keypad_Activity", 0);
	return;
    }
@Override
protected void onStop() {
	super.onStop();
	Settings.System.putInt(getContentResolver(), Settings.System.POINTER_LOCATION,0);
	return;
    }
		
@Override
protected void onDestroy() {
	super.onDestroy();
	Settings.System.putInt(getContentResolver(), Settings.System.POINTER_LOCATION,0);  
	Settings.Secure.putInt(getContentResolver(),"Keypad_Activity", 0);
	return;
    }

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back is consumed, so the test cannot be left with that key.
	if (keyCode == KeyEvent.KEYCODE_BACK)
	    return true;
	else
		return super.onKeyDown(keyCode, event);
    }
}
