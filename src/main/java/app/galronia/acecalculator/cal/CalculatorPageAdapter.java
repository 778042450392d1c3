/*
 * Adapts prebuilt views to a PagerAdapter: each page's key object is the view itself. The view is
 * added to the container on instantiate and removed on destroy, so subclasses supply only getCount
 * and getPageView. Because the same view is added again when a page comes back, getPageView must
 * return a view that currently has no parent.
 */
package app.galronia.acecalculator.cal;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are plain views supplied by getPageView.
 */
public abstract class CalculatorPageAdapter extends PagerAdapter {
    public abstract View getPageView(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getPageView(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    // Pages are rebuilt when notifyDataSetChanged reports a change.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
