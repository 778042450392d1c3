/*
 * Adapts a caller-supplied list of fragments and optional tab titles to a ViewPager, serving each
 * page by its list index. The page count follows the list size, or is 0 while the list is null.
 */
package app.galronia.acecalculator.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * FragmentPagerAdapter for using Fragment with ViewPager
 * <p/>
 * FragmentPagerAdapter <- これを継承しています。
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {


    // コンストラクタでわたってきたFragmentを保持します。
    private List<Fragment> fragments;

    private CharSequence[] titles;


    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }


    /**
     * Swaps the list without notifying the pager, so callers need notifyDataSetChanged. Pages the
     * pager has already added may be reused rather than requested again.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }


    // The words SmartTabLayout shows on the tabs, one per page.
    public void setTitles(CharSequence[] titles) {
        this.titles = titles;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // position indexes the titles without a check, so the array needs at least getCount()
        // entries.
        return titles != null ? titles[position] : null;
    }


    // ここで、ViewPager側から生成されたタイミングでfragmentを返します。
    public Fragment getItem(int position) {

        if (fragments.get(position) == null) {

        }
        return fragments.get(position);
    }


    public int getCount() {
        return this.fragments != null ? this.fragments.size() : 0;
    }
}
