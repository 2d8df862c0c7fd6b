/*
 * A ViewPager whose swipe paging can be switched off at run time through setScrollEnabled.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CoreActivityViewPager extends ViewPager {

	public CoreActivityViewPager(Context context) {
		super(context);
	}

	public CoreActivityViewPager(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	private boolean scrollEnabled = true;

	public void setScrollEnabled(boolean swipe){
		scrollEnabled = swipe;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(scrollEnabled) {
			return super.onInterceptTouchEvent(ev);
		}else{
			// Not intercepting leaves touches to the child views while paging is disabled.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(scrollEnabled) {
			return super.onTouchEvent(ev);
		}else{
			// With paging disabled, each touch event that arrives here is passed on as a click and
			// then declined, so the pager never moves.
			performClick();
			return false;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
