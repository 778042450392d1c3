/*
 * Hosts the calculator, tool, camera and BMI fragments as four tabs in a pager with a
 * SmartTabLayout strip, building the view once and keeping it in rootView. Building the view, and
 * onResume when no adapter exists, removes any earlier child fragments and attaches four fresh
 * ones. Page selection coordinates the tabs: history is enabled only on the calculator, and camera
 * autofocus runs only on the scan tab, which also shows its guide or asks for camera permission.
 * Leaving the scan tab asks the activity to refresh its main fragment. selectPage stores a request
 * made before the pager exists, and onStart applies it.
 */
package app.galronia.acecalculator.ui;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.PermissionHelper;
import app.galronia.acecalculator.bmi.BmiFragment;
import app.galronia.acecalculator.cal.CalculatorFragment;
import app.galronia.acecalculator.cal.ToolFragment;
import app.galronia.acecalculator.cal.view.CalculatorViewPager;
import app.galronia.acecalculator.cameracal.CameraFragment;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainTabFragment extends Fragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, View.OnKeyListener, View.OnLongClickListener {

    /**
     * Replaced when the view is built. The getters cast each field to its class, so each must hold
     * that type.
     */
    private Fragment calculatorFragment = new CalculatorFragment();
    private Fragment toolFragment = new ToolFragment();
    private Fragment cameraFragment = new CameraFragment();
    private Fragment bmiFragment = new BmiFragment();

    private SmartTabLayout tabLayout;

    private View rootView;
    public MainActivity mainActivity;

    /**
     * Set on selection and again when a scroll settles on a page.
     */
    public int currentPage;

    private CalculatorViewPager viewPager;


    private FragmentListPagerAdapter pagerAdapter;

    /**
     * Page requested through selectPage before the pager existed; -1 means none.
     */
    private int pendingPage = -1;

    private boolean initialized = false;

    /**
     * Page left by the latest selection. When it is 2, selecting 0, 1 or 3 asks the activity to
     * refresh its main fragment.
     */
    public int lastPage = -1;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MainTabFragment.
     */
    public static MainTabFragment newInstance(boolean md) {
        MainTabFragment fragment = new MainTabFragment();
        Bundle args = new Bundle();
        args.putBoolean("KEY", md);
        fragment.setArguments(args);
        return fragment;
    }

    public MainTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!initialized) {
            initialized = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With an adapter in place, the children are kept and the calculator's onResume is called
        // directly, on top of the framework's own call.
        if (pagerAdapter != null) {

            if (calculatorFragment == null) {
                calculatorFragment = new CalculatorFragment();
            }
            calculatorFragment.onResume();

            if (cameraFragment == null) {
                cameraFragment = new CameraFragment();
            }
        } else {
            //try to clear
            try {

                // With no adapter yet, this rebuilds the children as onCreateView does, but
                // without tab titles. If the pager is null, the exception is printed and the tabs
                // stay unbuilt.
                FragmentManager fm = getChildFragmentManager();

                fm.getFragments();

                List<Fragment> fList = new ArrayList<Fragment>();


                for (Fragment f : fm.getFragments()) {

                    fm.beginTransaction().remove(f).commit();

                }

                calculatorFragment = new CalculatorFragment();
                toolFragment = new ToolFragment();
                cameraFragment = new CameraFragment();
                bmiFragment = new BmiFragment();

                fList.add(calculatorFragment);
                fList.add(toolFragment);
                fList.add(cameraFragment);
                fList.add(bmiFragment);

                pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fList);
                viewPager.setAdapter(pagerAdapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Built once per instance. Later calls return the same rootView, so the pager, adapter and
        // children persist across view recreation.
        if (rootView == null) {


            rootView = inflater.inflate(R.layout.fragment_main_tab, container, false);
            viewPager = rootView.findViewById(R.id.pager);

            viewPager.addOnPageChangeListener(this);


            FragmentManager fm = getChildFragmentManager();

            fm.getFragments();

            List<Fragment> fList = new ArrayList<Fragment>();


            // Children kept from an earlier state, such as after a restore, are removed with one
            // commit each, so the pager holds only the four new instances.
            for (Fragment f : fm.getFragments()) {

                fm.beginTransaction().remove(f).commit();

            }


            calculatorFragment = new CalculatorFragment();
            toolFragment = new ToolFragment();
            cameraFragment = new CameraFragment();
            bmiFragment = new BmiFragment();


            fList.add(calculatorFragment);
            fList.add(toolFragment);
            fList.add(cameraFragment);
            fList.add(bmiFragment);

            pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fList);
            // Titles follow the page index, so main_tabs needs at least four entries.
            pagerAdapter.setTitles(getResources().getTextArray(R.array.main_tabs));
            viewPager.setAdapter(pagerAdapter);
            // With four pages, a limit of 3 keeps every page alive from any selected page, so
            // switching tabs never destroys a tab's view.
            viewPager.setOffscreenPageLimit(3);
            pagerAdapter.notifyDataSetChanged();


            tabLayout = rootView.findViewById(R.id.tabs);
            // Follows setAdapter because the strip builds its tabs from the pager's adapter.
            tabLayout.setViewPager(viewPager);


            viewPager.setCurrentItem(0);


        }

        return rootView;
    }


    /**
     * A page requested early is applied here without animation. The request is then cleared so
     * later starts do not repeat it.
     */
    public void onStart() {
        super.onStart();

        if (pendingPage > -1) {
            viewPager.setCurrentItem(pendingPage, false);
            pendingPage = -1;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Zero offset pixels means the pager rests exactly on a page, so currentPage changes only
        // once a scroll settles.
        if (position != currentPage && positionOffsetPixels == 0) {

            currentPage = position;
            switch (currentPage) {
                case 2:

                    break;


            }
        }

    }

    @Override
    public void onPageSelected(int pIndex) {


        currentPage = pIndex;


        // Each branch tells the other tabs about the switch. Any exception is printed, and
        // lastPage is still updated below.
        try {
            switch (pIndex) {
                case 0:
                    //calculator

                    getCalculatorFragment().setHistoryEnabled(true);

                    ((CalculatorFragment) calculatorFragment).loadProfileSettings();
                    // Leaving the camera tab stops its autofocus. The activity refresh runs only
                    // when the page left was the scan tab.
                    getCameraFragment().cancelAutoFocus();
                    if (MainActivity.currentActivity != null && lastPage == 2) {
                        ((MainActivity) MainActivity.currentActivity).refreshMainFragment();
                    }
                    break;

                case 1:
                    // History is on only while the calculator tab is shown, and the calculator
                    // guides are hidden on the tool tab.
                    getCalculatorFragment().setHistoryEnabled(false);

                    //HIDE cal guide
                    getCalculatorFragment().hideGuides();
                    getToolFragment().onTabSelected();
                    getCameraFragment().cancelAutoFocus();
                    if (MainActivity.currentActivity != null && lastPage == 2) {
                        ((MainActivity) MainActivity.currentActivity).refreshMainFragment();
                    }
                    break;
                case 2:
                    //scan
                    getCalculatorFragment().setHistoryEnabled(false);
                    SharedPreferences prefs = AppApplication.getAppContext().getSharedPreferences(
                            "profile_setting", Context.MODE_PRIVATE);

                    // scan_show_guide defaults to true, so the guide view is updated while that
                    // flag is unset or true. is_show_scan records that the scan tab was opened.
                    boolean showScanGuide = prefs.getBoolean("scan_show_guide", true);

                    prefs.edit().putBoolean("is_show_scan", true).apply();
                    prefs.edit().putBoolean("is_show_scan", true).commit();
                    if (showScanGuide) {
                        if (cameraFragment == null) {
                            cameraFragment = new CameraFragment();
                        }

                        ((CameraFragment) cameraFragment).updateGuideView();


                        getCameraFragment().startAutoFocus();
                        break;
                    } else {

                        // Without the guide, the camera is refreshed and focused only if
                        // permission is held. Otherwise permission is requested, and only a grant
                        // runs the same steps.
                        if (PermissionHelper.hasPermission(mainActivity, Manifest.permission.CAMERA)) {
                            if (cameraFragment == null) {
                                cameraFragment = new CameraFragment();
                            }

                            ((CameraFragment) cameraFragment).refresh();
                            getCameraFragment().startAutoFocus();
                        } else {
                            final String[] permissions = {Manifest.permission.CAMERA};
                            PermissionHelper.requestPermissions(mainActivity, new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onPermissionsGranted() {
                                    if (cameraFragment == null) {
                                        cameraFragment = new CameraFragment();
                                    }

                                    ((CameraFragment) cameraFragment).refresh();
                                    getCameraFragment().startAutoFocus();
                                }
                            }, permissions, -1);


                            break;
                        }
                    }
                    break;
                case 3:
                    //bmi
                    getCalculatorFragment().setHistoryEnabled(false);

                    // The BMI tab refreshes its scan visibility. Like tabs 0 and 1, it stops
                    // autofocus and refreshes the main fragment after leaving the scan tab.
                    getBmiFragment().refreshScanVisibility();
                    getCameraFragment().cancelAutoFocus();
                    if (MainActivity.currentActivity != null && lastPage == 2) {
                        ((MainActivity) MainActivity.currentActivity).refreshMainFragment();
                    }
                    break;
                default:


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Recorded after the switch so each branch still sees the page being left.
        if (lastPage != pIndex) {
            lastPage = pIndex;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Once the pager exists, this scrolls there with animation and drops any older request. Before
     * then, the position waits for onStart.
     */
    public void selectPage(int position) {
        if (viewPager != null) {
            pendingPage = -1;
            viewPager.setCurrentItem(position, true);
        } else {
            pendingPage = position;
        }
    }

    /**
     * Reads the pager directly, so the view must have been created.
     */
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * No view ids are handled. onKey and onLongClick return false, leaving key and long-press
     * events to default handling.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {


        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Each getter casts its field, and only the named class is ever assigned to that field.
     */
    public CalculatorFragment getCalculatorFragment() {
        return (CalculatorFragment) calculatorFragment;
    }

    public ToolFragment getToolFragment() {
        return (ToolFragment) toolFragment;
    }

    public CameraFragment getCameraFragment() {
        return (CameraFragment) cameraFragment;
    }

    public BmiFragment getBmiFragment() {
        return (BmiFragment) bmiFragment;
    }
}
