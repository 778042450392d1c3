package app.galronia.acecalculator.cal;

import android.support.v4.app.Fragment;

public class CalculatorFragment extends Fragment {
    public void setHistoryEnabled(boolean enabled) {
    }

    public void loadProfileSettings() {
    }

    public void hideGuides() {
    }

    public void playScienceGuide() {
    }

    public void resetScan() {
    }

    public boolean hasOverlay() {
        return false;
    }

    public void clearOverlay() {
    }

    public void showHistory() {
    }

    public void onClickListenerClear() {
    }

    public void updateDisplay() {
    }

    public HistoryPanel getHistoryPanel() {
        return new HistoryPanel();
    }

    public static class HistoryPanel {
        public void showGuide() {
        }
    }
}
