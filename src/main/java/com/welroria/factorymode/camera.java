/*
 * Shows the camera preview on the layout's SurfaceView. It first requests a 640x480 preview, then
 * a supported size matching the picture aspect ratio. A Timer fires after 400 ms and then every
 * 8000 ms, and its task only posts a message to a Handler, so all camera work runs on the UI
 * thread. The index field decides whether a tick opens or closes the camera. A failed open leaves
 * camera null, and the closing tick turns that into a fail. onDestroy cancels the timer and
 * releases the camera in case the activity ends before the second tick.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Automatic camera test. The first timer tick opens the preview; the second closes it, records a
 * pass (a fail if the preview did not open) and moves on to the sensor test.
 */
public class camera extends Activity implements SurfaceHolder.Callback

{
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	/**
	 * Tick counter driven by the handler: 0 before the first tick, 1 after opening, 2 after
	 * closing.
	 */
	private int index = 0;
	TimerTask taskrun;

	/**
	 * Prevents a second open and tells closeCamera whether there is anything to release.
	 */
	private boolean isCameraOpen = false;
	private int picHeight = 480; // 预览照片高度
	private int picWidth = 640; // 预览照片宽度

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * timer thread are handled there; msg.what is not examined.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) {
			if (index == 0) {
				index = 1;
				openCamera();
			} else {
				index = 2;
				tm.cancel();
				// camera is null here when openCamera failed
				int result = camera != null ? 1 : 0;
				// The result has to be taken before this call, because closeCamera sets camera to
				// null.
				closeCamera();
				Intent i = new Intent(camera.this, sensor.class);
				startActivity(i);
				camera.this.finish();
				testFactory.setPassFail(camera.class,result);
			}
	
		};
	};

	Timer tm = new Timer();
	

	
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();	
        // highest-bit window flag (0x80000000)
        this.getWindow().addFlags(Integer.MIN_VALUE);
    }
    

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		/** Called when the activity is first created. */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
		
	
        this.surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);

        this.surfaceHolder = surfaceView.getHolder();
        this.surfaceHolder.addCallback(this);
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		taskrun = new TimerTask() 
		{

			@Override
			public void run() 
			{
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

			}
		};
		// First tick after 400 ms and the second 8000 ms later, so the preview shows for about
		// eight seconds before the handler cancels the timer.
		tm.scheduleAtFixedRate(taskrun, 400, 8000);

	}
	


	/**
	 * The surface callbacks only log; openCamera attaches surfaceHolder itself on the first tick.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height)
	{
		Log.i("Surface", "Surface Changed");
	}



	@Override
	public void surfaceCreated(final SurfaceHolder holder) 
	{
		Log.i("Surface", "Surface Changed");
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.i("Surface", "Surface Destroyed");
	}
	@Override
	protected void onDestroy() 
	{

		// Releases the camera and stops the timer when the activity ends before the handler has
		// done so.
		closeCamera();
		tm.cancel();
		super.onDestroy();

	}

	private void closeCamera() 
	{
		// Only releases a camera this class opened; exceptions from stopPreview or release are
		// printed and swallowed.
		try {
			if (camera != null && isCameraOpen) 
			{
				camera.stopPreview();
				camera.release();
				camera = null;
				isCameraOpen = false;

			}
		} 
		catch (Exception e) 
		{

			e.printStackTrace();
		}

	}	

	/**
	 * Keeps supported sizes whose ratio is within 0.05 of targetRatio and picks the one whose
	 * height is closest to the display's short side. If none is within tolerance, it picks by
	 * height alone. Example on a 480x854 display with target 1.333: 640x480 differs by 0, 1280x720
	 * is skipped for ratio 1.778, and 320x240 differs by 240, so 640x480 wins. Returns null for a
	 * null or empty list.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double targetRatio) 
	{
		final double ASPECT_TOLERANCE = 0.05;
		if (sizes == null) return null;

		Camera.Size optimalSize = null;

		double minDiff = Double.MAX_VALUE;

		Display display = getWindowManager().getDefaultDisplay();
		// The shorter display side is the target height; if it is not positive, the height read
		// through the window service is used instead.
		int viewWidth = Math.min(display.getHeight(), display.getWidth());
		int viewHeight = viewWidth > 0 ? viewWidth : ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

		for (Camera.Size size : sizes) 
		{
			double ratio = (double) size.width / size.height;

			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;

			// The comparison is strict, so among sizes with equal difference the first one in the
			// list is kept.
			if (Math.abs(size.height - viewHeight) < minDiff) 
			{

				optimalSize = size;

				minDiff = Math.abs(size.height - viewHeight);

				}

		}

		if (optimalSize == null) 
		{
			minDiff = Double.MAX_VALUE;

			for (Camera.Size size : sizes) 
			{
				if (Math.abs(size.height - viewHeight) < minDiff) 
				{

					optimalSize = size;

					minDiff = Math.abs(size.height - viewHeight);
				}
			}
		}
		return optimalSize;

	}

	private void openCamera() 
	{
		// A failure is logged and the camera released, so the second tick records a fail.
		try {
			if (isCameraOpen == false) 
			{
				// isCameraOpen is set right after open, so closeCamera releases the camera if a
				// later step throws.
				camera = Camera.open();
				isCameraOpen = true;
				Camera.Parameters pp = camera.getParameters();
				camera.setDisplayOrientation(90);

				pp.setPictureFormat(PixelFormat.JPEG);
				List<Camera.Size> sizelist = pp.getSupportedPreviewSizes();
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				// A fixed 640x480 preview is applied first and replaced below when a matching size
				// is found, so the parameters are sent to the camera twice.
				pp.setPreviewSize(picWidth, picHeight);
				camera.setParameters(pp);
				camera.setPreviewDisplay(surfaceHolder);

				Camera.Size sizepicture = pp.getPictureSize();
				//=============================width height==========================
	
				Camera.Size bestSize = null;
		
         		// The current picture size sets the target ratio; a zero height skips the search,
         		// which avoids dividing by zero and keeps 640x480.
         		if (sizepicture != null && sizepicture.height != 0) 
		 		{
		 			double picratio = (double) sizepicture.width / sizepicture.height;
		 			bestSize = getOptimalPreviewSize(sizelist, picratio);
		
         		}
				
				//=============================width height==========================


				if (null != bestSize) 
				{

					pp.setPreviewSize(bestSize.width, bestSize.height);

				}
				
				pp.set("fps-mode", 0);
				pp.set("cam-mode", 0);
				camera.setParameters(pp);
				
				camera.startPreview();

			}
		} 
		catch (Exception e) 
		{

			e.printStackTrace();
			closeCamera();
		}
	}
}
