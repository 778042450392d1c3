package app.galronia.acecalculator.ui;

import android.view.View;

public class GuideNotiActivity extends android.app.Activity {

    void onConfirmClick() {
    }
}
