/*
 * Base activity that runs every touch through a SwipeGestureListener before normal dispatch. A
 * touch the detector reports as handled is consumed there and does not reach the views. The
 * detector is created in onCreate, so onTouchEvent depends on onCreate having run.
 */
package com.minolor.apputilities;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class SwipeActivity extends Activity
{
	private GestureDetector gestureDetector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) 
	{
		try
		{
			if (this.gestureDetector != null && this.gestureDetector.onTouchEvent(me))
				return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return super.dispatchTouchEvent(me);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		gestureDetector = new GestureDetector(new SwipeGestureListener(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		return gestureDetector.onTouchEvent(event);
	}
}
