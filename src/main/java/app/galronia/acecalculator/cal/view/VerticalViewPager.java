package app.galronia.acecalculator.cal.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pages vertically: touch coordinates are swapped before the superclass sees them, and each page
 * is counter-translated in SlideTransformer.
 */
public class VerticalViewPager extends android.support.v4.view.ViewPager {

  private boolean pagingEnabled = true;

  private float downX;
  private float startX;

  private float lastTouchX;
  private float totalDx;
  private float lastTouchY;
  private float totalDy;

  public VerticalViewPager(Context context) {
    this(context, null);
  }

  public VerticalViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @Override
  public boolean shouldDelayChildPressedState() {
    return false;
  }

  /**
   * If the pager is "paging enabled", swap the x and y coordinates in the motion events.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return pagingEnabled ? super.onTouchEvent(swapXY(ev)) : false;
  }

  /**
   * If the pager is "paging enabled", swap the x and y coordinates in the motion events.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean intercept = false;
    if (pagingEnabled) {
      intercept = super.onInterceptTouchEvent(swapXY(ev));
      // swapXY changes ev in place, and applying it twice returns the original point, so this call
      // undoes the first.
      swapXY(ev); // return touch coordinates to original reference frame for any child views
    }
    return intercept;
  }

  /**
   * Set whether or not the ViewPager is "paging enabled". While paging is enabled, the ViewPager handles and
   * intercepts touch events to page vertically. While paging is disabled, it neither handles nor intercepts them.
   *
   * @param enabled boolean indicating if the paging is enabled
   */
  public void setPagingEnabled(boolean enabled) {
    pagingEnabled = enabled;
  }

  /**
   * Get whether or not the ViewPager is "paging enabled".
   * If "paging enabled" is true, the ViewPager handles and intercepts touch events to page vertically.
   * If "paging enabled" is false, it neither handles nor intercepts them.
   *
   * @return boolean indicating if the paging is enabled
   */
  public boolean getPagingEnabled() {
    return pagingEnabled;
  }


  private void init() {
// The majority of the magic happens here
    setPageTransformer(true, new VerticalViewPager.SlideTransformer());
    // The easiest way to get rid of the overscroll drawing that happens on the left and right
    setOverScrollMode(OVER_SCROLL_NEVER);
  }

  /**
   * Swaps the X and Y coordinates of your touch event.
   */
  private MotionEvent swapXY(MotionEvent ev) {
    float width = getWidth();
    float height = getHeight();

    // Each axis is rescaled into the other's range. With width 400 and height 800, a touch at (40,
    // 600) becomes (300, 80).
    float newX = (ev.getY() / height) * width;
    float newY = (ev.getX() / width) * height;

    ev.setLocation(newX, newY);

    return ev;
  }


  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {

    // Every event first keeps the parent from intercepting; the MOVE branch below may hand control
    // back.
    getParent().requestDisallowInterceptTouchEvent(true);

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Totals sum absolute steps, so a back-and-forth drag still adds up distance on both axes.
        totalDx = totalDy = 0;
        startX = event.getX();
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        downX = event.getX();
        break;
      case MotionEvent.ACTION_MOVE:
        float currentX = event.getX();
        float currentY = event.getY();
        float dx = Math.abs(currentX - lastTouchX);
        float dy = Math.abs(currentY - lastTouchY);
        totalDx += dx;
        totalDy += dy;
        lastTouchX = currentX;
        lastTouchY = currentY;
        // Touches starting near the left edge or moving mostly vertically go to the parent
        if (downX < 100 || totalDx < totalDy) {
          getParent().requestDisallowInterceptTouchEvent(false);
          break;
        }

        // Horizontal drags on the first page are left to the parent. On the last page the pager
        // keeps them only while the finger is right of its start.
        if (getCurrentItem() == 0) {
          getParent().requestDisallowInterceptTouchEvent(false);
        } else if (getCurrentItem() == getAdapter().getCount() - 1) {
          if (currentX > startX) {
            getParent().requestDisallowInterceptTouchEvent(true);
          } else {
            getParent().requestDisallowInterceptTouchEvent(false);
          }
        } else {
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        break;
    }

    return super.dispatchTouchEvent(event);
  }

  private class SlideTransformer implements PageTransformer {
    @Override
    public void transformPage(View view, float position) {
      // position is the page's offset from the current one in page widths. Pages beyond one page
      // away are hidden.
      if (position < -1) {
        view.setAlpha(0);
      } else if (position <= 1) {
        view.setAlpha(1);
        // The X shift cancels the default sideways slide and the Y shift moves the page
        // vertically. At position 0.5, a 1080x1920 page moves by -540 in X and 960 in Y.
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(view.getHeight() * position);
      } else {
        view.setAlpha(0);
      }
    }
  }
}
