/*
 * Turns the raw touch events of a view into swipe, tap and double-tap callbacks. onTouch passes
 * each event to a GestureDetector, whose listener sorts flings by their dominant axis and calls
 * the matching hook. The hooks here only log, so any action comes from overriding them.
 */
package com.brivoro.phototimer;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener
{
	/**
	 * Reset on every down event and set only when a fling counts as a swipe, so isSwipeDetect
	 * reports on the current or most recent gesture.
	 */
	private boolean isSwipe=false;
	private static final String LOG_TAG = "OnSwipeTouchListenerTag";
	private final GestureDetector gestureDetector;
	
	public OnSwipeTouchListener(Context ctx)
	{
		gestureDetector = new GestureDetector(ctx, new GestureListener());
	}

	public boolean isSwipeDetect() {
		return isSwipe;
	}
	
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener
	{						
		/**
		 * Distance is in pixels and the velocity threshold is in pixels per second. A fling must
		 * pass both on its dominant axis.
		 */
		private static final int SWIPE_DISTANCE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;
		
		@Override
		public boolean onDown(MotionEvent e) {
			Log.d(LOG_TAG, "onDown");
			isSwipe=false;
			return false;
		}

	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	    	Log.d(LOG_TAG, "onDoubleTap");
	    	onDoubleClick();
	    	return true;
	    }
	    
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.d(LOG_TAG, "onSingleTapConfirmed");
			onClick();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d(LOG_TAG, "onFling");
			boolean result = false;
			float diffY = e2.getY() - e1.getY();
			float diffX = e2.getX() - e1.getX();
			// Example: dx -150, dy 40 and velocityX -800 count as horizontal, pass both thresholds
			// and call onSwipeLeft. With dx 90 the fling fails the distance check and returns
			// false.
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffX > 0) {
						isSwipe=true;
						onSwipeRight();
					} else {
						isSwipe=true;
						onSwipeLeft();
					}
					result = true;
				}
			} else if (Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
				if (diffY > 0) {
					isSwipe=true;
					onSwipeBottom();
				} else {
					isSwipe=true;
					onSwipeTop();
				}
				result = true;
			}
			return result;
		}
	}	
	
	public void onSwipeRight() {
		Log.d(LOG_TAG, "onSwipeRight");
	}

	public void onSwipeLeft() {
		Log.d(LOG_TAG, "onSwipeLeft");
	}

	public void onSwipeTop() {
		Log.d(LOG_TAG, "onSwipeTop");
	}

	public void onSwipeBottom() {
		Log.d(LOG_TAG, "onSwipeBottom");
	}
	
	public void onDoubleClick() {
		Log.d(LOG_TAG, "onDoubleClick");
	}

	public void onClick() {
		Log.d(LOG_TAG, "onClick");
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's answer on whether it consumed the event.
		return gestureDetector.onTouchEvent(event);
	}
}
