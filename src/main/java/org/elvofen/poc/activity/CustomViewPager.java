/*
 * Reports a horizontal drag that goes past the first or last page to a listener, while otherwise
 * leaving paging to ViewPager. ACTION_DOWN records the start x and clears the report flag. Each
 * later move compares the drag distance with the threshold and the current page, and reports at
 * most once per gesture. After a report, every following event of that gesture reaches the pager
 * as ACTION_CANCEL. The listener must be set before such a swipe happens.
 */
package org.elvofen.poc.activity;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager{
	
	public enum SwipeAction {BEFORE_START_PAGE, AFTER_LAST_PAGE};
	
	/**
	 * Compared directly with event x coordinates, so it counts in pixels.
	 */
	private static final int MIN_DISTANCE_FOR_FLING = 35;
	
	float mStartDragX;
	
	OnSwipeOutListener mListener;
	SwipeAction mSwipeAction;
	
	float density;
	private int mFlingDistance;
	
	/**
	 * Reset only by ACTION_DOWN, so a gesture cannot report twice.
	 */
	boolean callHappened = false;
	
	public void setOnSwipeOutListener(OnSwipeOutListener listener){
		mListener = listener;
	}
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		mFlingDistance = MIN_DISTANCE_FOR_FLING;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		{
			mStartDragX = x;
			callHappened = false;
		    break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			if(!callHappened){
				// Rightward drag: starting at x=100 on page 0, a move to 136 passes 100+35 and
				// reports BEFORE_START_PAGE.
				if(mStartDragX + mFlingDistance < x){
					if(getCurrentItem() == 0){
						mSwipeAction = SwipeAction.BEFORE_START_PAGE;
						mListener.onSwipe(mSwipeAction);
						callHappened = true;
					}
				}
				else if(mStartDragX > x + mFlingDistance){
					// Leftward drag counts only on the adapter's last page, which requires an
					// adapter to be set.
					if(getCurrentItem() == getAdapter().getCount() - 1){
						mSwipeAction = SwipeAction.AFTER_LAST_PAGE;
						mListener.onSwipe(mSwipeAction);
						callHappened = true;
					}
				}
			}
		}
		}
		// Once a swipe-out was reported, cancel the gesture for the pager
		if(callHappened){
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	
	
	public interface OnSwipeOutListener{
		public void onSwipe(SwipeAction swipeAction);
	}
}
