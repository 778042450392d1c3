package app.galronia.acecalculator.cal;

import android.support.v4.app.Fragment;

public class ToolFragment extends Fragment {
    public void onTabSelected() {
    }

    public void refreshTools() {
    }
}
