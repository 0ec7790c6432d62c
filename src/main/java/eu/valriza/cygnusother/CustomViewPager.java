package eu.valriza.cygnusother;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off (while a page is zoomed); setCurrentItem still works.
 */
public class CustomViewPager extends ViewPager {
	private boolean b_paging_enabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean b_enabled) {
		b_paging_enabled = b_enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return b_paging_enabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return b_paging_enabled && super.onTouchEvent(event);
	}
}
