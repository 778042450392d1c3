/*
 * Builds the calculator tab once. It creates a CalculatorController bound to the display and one
 * CalculatorKeyListener, which is installed on every leaf view of the display and of both pads.
 * The pads sit in a two-page vertical pager, and a history panel overlays the calculator. The
 * hosting screen drives the rest through the public methods: guides, overlay state, clearing
 * history and refreshing the display. HistoryPanel reads the controller's live history list and
 * shows it newest first. The guide flags persist in the "profile_setting" preferences.
 */
package app.galronia.acecalculator.cal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.galronia.acecalculator.R;
import app.galronia.acecalculator.cal.view.CalculatorDisplay;
import app.galronia.acecalculator.cal.view.VerticalViewPager;

import java.util.ArrayList;

/**
 * Tab 0: the display, the basic and scientific pads (paged vertically) and the history panel.
 */
public class CalculatorFragment extends Fragment {
    private View rootView;
    private CalculatorController controller;
    private CalculatorKeyListener keyListener;
    private VerticalViewPager padPager;
    private PadAdapter padAdapter;
    private View historyButton;
    private View scienceGuide;
    /**
     * Created with the fragment, but its views stay null until bind, so its methods check them for
     * null.
     */
    private final HistoryPanel historyPanel = new HistoryPanel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per instance, so the expression survives the pager's page changes.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.calculator, container, false);
            CalculatorDisplay display = rootView.findViewById(R.id.display);
            // The controller exists only after the first onCreateView, so the public methods that
            // use it check it for null.
            controller = new CalculatorController(getActivity(), display);
            keyListener = new CalculatorKeyListener();
            keyListener.attach(getActivity(), controller);
            // keyListener has to exist before bindKeys, which installs this one instance on every
            // leaf view it reaches.
            bindKeys(display);

            padPager = rootView.findViewById(R.id.calc_pads);
            // Inflated with the pager as parent for its layout params but not attached;
            // CalculatorPageAdapter adds each pad when its page is instantiated.
            View basicPad = inflater.inflate(R.layout.calculator_basic_pad, padPager, false);
            View sciencePad = inflater.inflate(R.layout.calculator_science_pad, padPager, false);
            bindKeys(basicPad);
            bindKeys(sciencePad);
            padAdapter = new PadAdapter(basicPad, sciencePad);
            padPager.setAdapter(padAdapter);

            historyButton = rootView.findViewById(R.id.calc_history);
            scienceGuide = rootView.findViewById(R.id.science_guide);
            scienceGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scienceGuide.setVisibility(View.GONE);
                    // Animates to the last page, the scientific pad at index 1.
                    padPager.setCurrentItem(padAdapter.getCount() - 1, true);
                }
            });
            // Runs after the controller exists, because the panel's item clicks read the
            // controller's history.
            historyPanel.bind(rootView);
        }
        return rootView;
    }

    /**
     * The key listener handles clicks, long clicks and hardware keys of every key and the display.
     */
    private void bindKeys(View view) {
        // Recurses through view groups and sets listeners only on leaves. A key nested in a layout
        // still gets them, and the containers themselves get none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bindKeys(((ViewGroup) view).getChildAt(i));
            }
        } else {
            view.setOnClickListener(keyListener);
            view.setOnLongClickListener(keyListener);
            view.setOnKeyListener(keyListener);
        }
    }

    public void setHistoryEnabled(boolean enabled) {
        if (historyButton != null) {
            // INVISIBLE keeps the button's space, so the layout does not shift when history is
            // turned off.
            historyButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The calculator's pads follow no setting: the basic pad setting is the BMI tab's.
     */
    public void loadProfileSettings() {
    }

    public void hideGuides() {
        if (scienceGuide != null) {
            scienceGuide.setVisibility(View.GONE);
        }
        historyPanel.hideGuide();
    }

    /**
     * Shows the guide to the scientific pad once, after the first-run guide.
     */
    public void playScienceGuide() {
        // Null until onCreateView has built the pager, so an earlier call does nothing.
        SharedPreferences prefs = padPager == null ? null
                : padPager.getContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
        // The flag is written as soon as the guide appears, so a later call never shows it again,
        // even if the guide was never tapped.
        if (prefs != null && !prefs.getBoolean("science_guide_shown", false)) {
            scienceGuide.setVisibility(View.VISIBLE);
            prefs.edit().putBoolean("science_guide_shown", true).apply();
        }
    }

    /**
     * The scan guide was dismissed: no scan prompt is pending any more.
     */
    public void resetScan() {
        if (padPager != null) {
            padPager.getContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE)
                    .edit().putBoolean("from_scan", false).apply();
        }
    }

    public boolean hasOverlay() {
        return historyPanel.isShowing();
    }

    public void clearOverlay() {
        historyPanel.hide();
    }

    public void showHistory() {
        // Hides the hint first, so it never sits over the opened panel.
        historyPanel.hideGuide();
        historyPanel.show();
    }

    // Empties the history.
    public void onClickListenerClear() {
        if (controller != null) {
            controller.clearHistory();
            // Rebuilds the adapter from the emptied list, so an open panel shows no entries.
            historyPanel.refresh();
        }
    }

    public void updateDisplay() {
        if (controller != null) {
            // Setting the same text again pushes it to the display and moves the cursor to the
            // end.
            controller.setText(controller.getText());
        }
    }

    public HistoryPanel getHistoryPanel() {
        return historyPanel;
    }

    /**
     * The basic pad and the scientific pad.
     */
    private static class PadAdapter extends CalculatorPageAdapter {
        private final View basicPad;
        private final View sciencePad;

        PadAdapter(View basicPad, View sciencePad) {
            this.basicPad = basicPad;
            this.sciencePad = sciencePad;
        }

        @Override
        public int getCount() {
            // Fixed at two: the basic pad is page 0 and the scientific pad is page 1.
            return 2;
        }

        @Override
        public View getPageView(int position) {
            return position == 0 ? basicPad : sciencePad;
        }
    }

    /**
     * Lists earlier results over the calculator, newest first; a tapped entry goes back to the
     * display.
     */
    public class HistoryPanel {
        private View panel;
        private View guide;
        private ArrayAdapter<String> adapter;

        void bind(View root) {
            panel = root.findViewById(R.id.history_panel);
            guide = root.findViewById(R.id.history_guide);
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideGuide();
                }
            });
            root.findViewById(R.id.history_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            adapter = new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_list_item_1);
            ListView list = root.findViewById(R.id.history_list);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String[]> history = controller.getHistory();
                    // The adapter lists newest first. With 5 entries, position 0 maps to history
                    // index 4 and position 4 maps to index 0.
                    controller.setText(history.get(history.size() - 1 - position)[0]);
                    hide();
                }
            });
        }

        void refresh() {
            // Clears and refills from the live history on every call, so rows always match the
            // controller's list.
            adapter.clear();
            ArrayList<String[]> history = controller.getHistory();
            for (int i = history.size() - 1; i >= 0; i--) {
                // Each row is the expression, a line break, then "= " and the result.
                adapter.add(history.get(i)[0] + "\n= " + history.get(i)[1]);
            }
        }

        void show() {
            if (panel != null) {
                // Refreshes before showing, so the panel never appears with stale rows.
                refresh();
                panel.setVisibility(View.VISIBLE);
            }
        }

        void hide() {
            if (panel != null) {
                panel.setVisibility(View.GONE);
            }
        }

        boolean isShowing() {
            return panel != null && panel.getVisibility() == View.VISIBLE;
        }

        // The one-time hint that results are kept under the history button.
        public void showGuide() {
            if (guide != null) {
                guide.setVisibility(View.VISIBLE);
            }
        }

        void hideGuide() {
            if (guide != null) {
                guide.setVisibility(View.GONE);
            }
        }
    }
}
