/*
 * Supplies the BMI calculator's pager with at most one page, a pad view inflated once in the
 * constructor. updateCount sets the page count and the BASIC panel's order from the basic-pad
 * setting. notifyDataSetChanged reruns it so a changed setting is picked up. setKeyListener hands
 * one click listener to every leaf view of the pad.
 */
package app.galronia.acecalculator.bmi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.galronia.acecalculator.R;
import app.galronia.acecalculator.cal.BasicPadSettings;
import app.galronia.acecalculator.cal.CalculatorPageAdapter;
import app.galronia.acecalculator.cal.view.CalculatorViewPager;

public class BmiPageAdapter extends CalculatorPageAdapter {

    public static String adapterName = "PageAdapter";

    private final CalculatorViewPager pager;
    private final ViewGroup padView;
    private int count = 0;

    public BmiPageAdapter(CalculatorViewPager pager)
    {
        super();
        LayoutInflater layoutInflater = LayoutInflater.from(pager.getContext());
        // attachToRoot is false, so the pad joins the pager only when it is returned as a page.
        this.padView = (ViewGroup) layoutInflater.inflate(R.layout.bmi_simple_pad, pager, false);
        this.pager = pager;
        updateCount();
    }

    @Override
    public int getCount()
    {
        return count;
    }

    @Override
    public View getPageView(int position)
    {
        // Any other position, or a disabled basic pad, yields null.
        if(position == BmiFragment.Panel.BASIC.getOrder() && BasicPadSettings.isBasicPadEnabled(pager.getContext()))
        {
            return padView;
        }

        return null;
    }

    @Override
    public void notifyDataSetChanged()
    {
        updateCount();

        super.notifyDataSetChanged();
    }

    /**
     * Sets the listener as click listener of every key of the pad.
     */
    public void setKeyListener(View.OnClickListener listener) {
        setKeyListener(padView, listener);
    }

    /**
     * Walks the tree depth first; nested ViewGroups get no listener themselves, only their leaf
     * children do.
     */
    private static void setKeyListener(ViewGroup group, View.OnClickListener listener) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setKeyListener((ViewGroup) child, listener);
            } else {
                child.setOnClickListener(listener);
            }
        }
    }

    private void updateCount() {
        // With the setting enabled, BASIC gets order 0 and count becomes 1; when it is disabled,
        // count stays 0 and the panel's order is left unchanged.
        count = 0;

        if(BasicPadSettings.isBasicPadEnabled(pager.getContext()))
        {
            BmiFragment.Panel.BASIC.setOrder(count);
            ++count;
        }
    }
}
