/*
 * Counts a fling as a horizontal swipe, returning true, when vertical travel is at most 300,
 * horizontal travel exceeds 80 in either direction and horizontal speed exceeds 200. For example,
 * 100 left and 50 down at speed 400 counts. Both directions only return true; no other action
 * follows.
 */
package com.minolor.apputilities;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final SwipeActivity activity;
	
	SwipeGestureListener(SwipeActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		try
		{
			if (!(Math.abs(e1.getY() - e2.getY()) > 300))
			{//Not a vertical swipe
				if ((e1.getX() - e2.getX()) > 80 && Math.abs(velocityX) > 200)
				{
					return true;
				}
				else if ((e2.getX() - e1.getX()) > 80 && Math.abs(velocityX) > 200)
				{
					return true;
				}
			}        
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}
}
