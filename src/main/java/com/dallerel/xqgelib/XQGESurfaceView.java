/*
 * Hosts the native engine's drawing surface and passes surface lifecycle and touch input to native
 * code. Each constructor stores the owning activity and calls init, which reads the orientation
 * and registers a holder callback. surfaceCreated hands the new Surface to nativeJavaSurfaceInit,
 * surfaceChanged reports real size changes through nativeJavaSurfaceChanged, and surfaceDestroyed
 * calls nativeJavaSurfaceDestroy. The activity, the view and the size are static, so the latest
 * constructed view replaces them for all instances. onTouchEvent turns each MotionEvent into
 * per-pointer nativeJavaTouchEvent calls tagged with the input codes below.
 */
package com.dallerel.xqgelib;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class XQGESurfaceView extends SurfaceView
{
	private static String TAG = "XQGESurfaceView";
	private static final boolean DEBUG = false;
	private static XQGEActivity mXQGEActivity;
	private static XQGESurfaceView mSurfaceView;
	/**
	 * Last accepted surface size: 0 means freshly created or destroyed, and -1 means the created
	 * frame did not fit the orientation.
	 */
	private static int m_nSurfaceWidth, m_nSurfaceHeight;
	/**
	 * Set in init and used by surfaceChanged to reject sizes whose aspect does not fit.
	 */
	private static boolean m_bPortrait = true;

	/**
	 * Codes passed as the action argument of nativeJavaTouchEvent; this class sends only button
	 * down, button up and mouse move.
	 */
	private final int INPUT_KEYDOWN = 1;
	private final int INPUT_KEYUP = 2;
	private final int INPUT_MBUTTONDOWN = 3;
	private final int INPUT_MBUTTONUP = 4;
	private final int INPUT_MOUSEMOVE = 5;
	private final int INPUT_MOUSEWHEEL = 6;

// CLASS METHODS
	public XQGESurfaceView(Context context) {
		super(context);
		// The context must be an XQGEActivity, or this cast throws ClassCastException.
		mXQGEActivity = ((XQGEActivity)context);
		init(false, 0, 0);
	}

	public XQGESurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mXQGEActivity = ((XQGEActivity)context);
		init(false, 0, 0);
	}


	public XQGESurfaceView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs);
		mXQGEActivity = ((XQGEActivity)context);
		init(false, 0, 0);
	}

	public XQGESurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs);
		mXQGEActivity = ((XQGEActivity)context);
		init(false, 0, 0);
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Log.i(TAG, "XQGESurfaceView onDetachedFromWindow", null);
	}
	
	private void init(boolean bFlag, int nParam1, int nParam2)
	{
		Log.i(TAG, "XQGESurfaceView init", null);
		mSurfaceView = this;
		try{
			// True only for ORIENTATION_PORTRAIT; on an exception the previous static value is
			// kept.
			m_bPortrait = mXQGEActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		} catch (Exception e) {e.printStackTrace();}
		Log.i(TAG, "XQGESurfaceView init m_bPortrait:"+m_bPortrait, null);
		getHolder().addCallback(
			new SurfaceHolder.Callback()
			{	@Override
				public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
				{
					Log.v(TAG, "surfaceChanged format="+format+", width="+width+", height="+height);
					// Example: after creation with size 0, a 1080x1920 change is only stored,
					// since nativeJavaSurfaceInit already received the surface.
					if ((m_nSurfaceWidth == 0) || (m_nSurfaceHeight == 0))
					{	// first size after creation: just remember it
						m_nSurfaceWidth = width; m_nSurfaceHeight = height;
						Log.v(TAG, "surfaceChanged Default Size");
					}	else
					{	if (((m_nSurfaceWidth != width) || (m_nSurfaceHeight != height)) &&
							((m_nSurfaceWidth != height) || (m_nSurfaceHeight != width)))
						{	// ignore sizes that don't match the current orientation
							// Reached only when the size is neither the stored one nor its swap.
							// With 1080x1920 stored in portrait, 720x1280 is reported to native
							// code, while 1920x1080 counts as unchanged.
							if (m_bPortrait)
							{ if (width > height) return ;
							}	else
							{ if (height > width) return ;
							}
							m_nSurfaceWidth = width; m_nSurfaceHeight = height;
							mSurfaceView.nativeJavaSurfaceChanged(surfaceholder.getSurface(), width, height);
						}	else
						{
							Log.v(TAG, "surfaceChanged No Changed Size");
						}
					}
				}
				@Override
				public void surfaceCreated(SurfaceHolder holder)
				{
					Rect rcSurface = holder.getSurfaceFrame();
					int width = rcSurface.width(), height = rcSurface.height();
					Log.v(TAG, "surfaceCreated:"+rcSurface+",w:"+width+",h:"+height);
					// Reset first so a correctly oriented frame leaves 0 and the first
					// surfaceChanged only stores its size.
					m_nSurfaceWidth = m_nSurfaceHeight = 0;
					// frame doesn't match the orientation yet: mark the size as pending
					if (m_bPortrait)
					{
						// With -1 stored, the next surfaceChanged never matches, so its size
						// reaches native code once the orientation fits.
						if (width > height)                  
							m_nSurfaceWidth = m_nSurfaceHeight = -1;
					}	else
					{
						if (height > width)                  
							m_nSurfaceWidth = m_nSurfaceHeight = -1;
					}
					mSurfaceView.nativeJavaSurfaceInit(holder.getSurface());
				}
				@Override
				public void surfaceDestroyed(SurfaceHolder surfaceholder)
				{
					Log.v(TAG, "surfaceDestroyed");
					// Zeroing makes the first surfaceChanged after re-creation a plain store.
					m_nSurfaceWidth = m_nSurfaceHeight = 0;
					mSurfaceView.nativeJavaSurfaceDestroy();
				}
			}
		);
	}

    public native void nativeJavaSurfaceChanged(Surface sCanvas, int width, int height);
    public native void nativeJavaSurfaceInit(Surface sCanvas);
    public native void nativeJavaSurfaceDestroy();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Ids and positions are copied for every pointer first so each branch can index them.
    	int pointer_count = event.getPointerCount();
    	float[] x = new float[pointer_count];
    	float[] y = new float[pointer_count];
    	int[] id = new int[pointer_count];
    	
    	for (int i = 0; i < pointer_count; i++)
    	{
    		id[i] = event.getPointerId(i);
    		x[i] = event.getX(i);
            y[i] = event.getY(i);
    	}
    	int action = event.getAction();
    	switch (action & MotionEvent.ACTION_MASK)
    	{
    		case MotionEvent.ACTION_DOWN:
			// The first pointer is reported with a count of 1.
			nativeJavaTouchEvent(id[0], x[0], y[0], INPUT_MBUTTONDOWN, 1);
    			Log.i("xqge_input", "ACTION_DOWN:");
    			break;
    		case MotionEvent.ACTION_UP:
			nativeJavaTouchEvent(id[0], x[0], y[0], INPUT_MBUTTONUP, 1/*pointer_count*/);
    			Log.i("xqge_input", "ACTION_UP:");
    			break;
    		case MotionEvent.ACTION_MOVE:
    			for (int i = 0; i < pointer_count; i++)
				nativeJavaTouchEvent(id[i], x[i], y[i], INPUT_MOUSEMOVE, pointer_count);
    			Log.i("xqge_input", "ACTION_MOVE:");
    			break;
    		case MotionEvent.ACTION_CANCEL:
			Log.i("xqge_input", "ACTION_CANCEL:");
    			break;
    		case MotionEvent.ACTION_OUTSIDE:
			break;
    		case MotionEvent.ACTION_POINTER_DOWN:
    			// Shifting by ACTION_POINTER_ID_SHIFT keeps the bits above the action code, which
    			// hold the index of the pointer that went down. That index selects from the arrays
    			// filled above.
    			int pointer_index2 = (action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				nativeJavaTouchEvent(id[pointer_index2], x[pointer_index2], y[pointer_index2], INPUT_MBUTTONDOWN, pointer_count);
    			Log.i("xqge_input", "ACTION_POINTER_DOWN:");
    			break;
    		case MotionEvent.ACTION_POINTER_UP:
    			int pointer_index = (action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				nativeJavaTouchEvent(id[pointer_index], x[pointer_index], y[pointer_index], INPUT_MBUTTONUP, pointer_count);
    			Log.i("xqge_input", "ACTION_POINTER_UP:");
    			break;
    	}

		// Every event is consumed, including cancel and outside, which reach no native code.
		return true;
    }

    public native void nativeJavaTouchEvent(int i, float fx, float fy, int action, int pointer_count);
}
