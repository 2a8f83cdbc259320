/*
 * The engine's base activity. The static block loads the xqge native library before any native
 * method can run. onCreate makes an XQGESurfaceView the whole content view, so subclasses must
 * call super.onCreate.
 */
package com.dallerel.xqgelib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class XQGEActivity extends Activity
{
	private static String TAG = "XQGEActivity";

	static
	{
		System.loadLibrary("xqge");
	}

	protected XQGESurfaceView mSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "XQGEActivity onCreate");
		mSurfaceView = new XQGESurfaceView(this);
		setContentView(mSurfaceView);
	}
}
