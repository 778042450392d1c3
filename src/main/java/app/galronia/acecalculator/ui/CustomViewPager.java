/*
 * Provides a ViewPager whose swiping stays off until setIsCanScroll(true) is called. While it is
 * off, both touch entry points return false, so drags neither turn pages nor are taken from child
 * views.
 */
package app.galronia.acecalculator.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    
    /** 是否可以滑动 */
    private boolean canScroll = false;
    
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }
    
    /**
     * @param isCanScroll 是否可以滑动
     */
    public void setIsCanScroll(boolean isCanScroll){
        this.canScroll = isCanScroll;
    }
    
    /** 
     * @see android.support.v4.view.ViewPager#onTouchEvent(android.view.MotionEvent)
     */
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // canScroll starts false, so a newly built pager ignores drags until it is switched on.
        if(canScroll){
            return super.onTouchEvent(ev);
        }else{
            return false;
        }
    }
    
    /** 
     * @see android.support.v4.view.ViewPager#onInterceptTouchEvent(android.view.MotionEvent)
     */
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here never takes a gesture from the children, so views inside a page
        // still get their taps while swiping is off.
        if(canScroll){
            return super.onInterceptTouchEvent(ev);
        }else{
            return false;
        }
    }
    
}
