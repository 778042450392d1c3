package app.galronia.acecalculator.cameracal;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import pl.droidsonroids.gif.GifImageView;

public class CameraFragment extends android.support.v4.app.Fragment {
    SubmitButton mTakePhotoButton;
    ImageView netStatue;
    ImageView mAdPlayBtn;
    ImageView mAdPlayTimeBtn;
    TextView mFirstTipTextView;
    ImageView mADPlayTipBtn;
    GifImageView mGuideGif;
    TextView mBtnGuide;
    RelativeLayout mCropControl;
    ImageView mCropImageView;
    FrameLayout mCameraPreview;
    ImageView mCameraSnapshot;
    RelativeLayout buttonFl;
    RelativeLayout controlRl;
    ImageView mBtnGuideNoti;
    ImageView mBtnGuideNotiClose;
    View mFirstTipView;
    View mPlayTipView;
    View mADPlayLoading;
    View mGuideView;
    View mScanLine;
    View mGuideScanView;

    void onTakePhotoButtonClicked() {
    }

    void onTapCropView() {
    }

    void onTapHelp() {
    }

    public void updateGuideView() {
    }

    public void refresh() {
    }

    public void startAutoFocus() {
    }

    public void cancelAutoFocus() {
    }

    public boolean isPreviewShowing() {
        return false;
    }

    public void hidePreview() {
    }

    public boolean isResultShowing() {
        return false;
    }

    public void hideResult() {
    }

    public void startScan() {
    }
}
