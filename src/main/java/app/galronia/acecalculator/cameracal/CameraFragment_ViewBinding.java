/*
 * Binds views from an inflated source tree into fields of a CameraFragment and attaches click
 * listeners that forward taps to three of its methods. The constructor does all binding, and
 * unbind later nulls every bound field and detaches the listeners. Unbind may run only once per
 * instance; a second call throws.
 */
package app.galronia.acecalculator.cameracal;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.galronia.acecalculator.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.droidsonroids.gif.GifImageView;

public class CameraFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks this binding as already cleared.
   */
  private CameraFragment target;

  /**
   * The three views with click listeners are kept here so unbind can detach the listeners without
   * looking the views up again.
   */
  private View cropControlView;

  private View takePhotoButtonView;

  private View scanHelpView;

  public CameraFragment_ViewBinding(final CameraFragment target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field and method so the error raised when no view has this
    // id says what needed it.
    view = Utils.findRequiredView(source, R.id.takePhotoButton, "field 'mTakePhotoButton' and method 'onTakePhotoButtonClicked'");
    // castView checks that the same view is a SubmitButton before it is stored in the field.
    target.mTakePhotoButton = Utils.castView(view, R.id.takePhotoButton, "field 'mTakePhotoButton'", SubmitButton.class);
    takePhotoButtonView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a rapid double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTakePhotoButtonClicked();
      }
    });
    target.netStatue = Utils.findRequiredViewAsType(source, R.id.no_net_img, "field 'netStatue'", ImageView.class);
    target.mAdPlayBtn = Utils.findRequiredViewAsType(source, R.id.ad_play_img, "field 'mAdPlayBtn'", ImageView.class);
    target.mAdPlayTimeBtn = Utils.findRequiredViewAsType(source, R.id.more_times_img, "field 'mAdPlayTimeBtn'", ImageView.class);
    // Stored as a plain View, so no type check is made for this id.
    target.mFirstTipView = Utils.findRequiredView(source, R.id.first_tips, "field 'mFirstTipView'");
    target.mFirstTipTextView = Utils.findRequiredViewAsType(source, R.id.first_tips_text, "field 'mFirstTipTextView'", TextView.class);
    target.mPlayTipView = Utils.findRequiredView(source, R.id.play_tips, "field 'mPlayTipView'");
    target.mADPlayTipBtn = Utils.findRequiredViewAsType(source, R.id.ad_play_tips_img, "field 'mADPlayTipBtn'", ImageView.class);
    target.mADPlayLoading = Utils.findRequiredView(source, R.id.loading_view, "field 'mADPlayLoading'");
    target.mGuideGif = Utils.findRequiredViewAsType(source, R.id.gifview, "field 'mGuideGif'", GifImageView.class);
    target.mGuideView = Utils.findRequiredView(source, R.id.guide_view, "field 'mGuideView'");
    target.mBtnGuide = Utils.findRequiredViewAsType(source, R.id.btn_guide, "field 'mBtnGuide'", TextView.class);
    view = Utils.findRequiredView(source, R.id.crop_control, "field 'mCropControl' and method 'onTapCropView'");
    target.mCropControl = Utils.castView(view, R.id.crop_control, "field 'mCropControl'", RelativeLayout.class);
    cropControlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTapCropView();
      }
    });
    target.mCropImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mCropImageView'", ImageView.class);
    target.mCameraPreview = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'mCameraPreview'", FrameLayout.class);
    target.mScanLine = Utils.findRequiredView(source, R.id.view_scan_line, "field 'mScanLine'");
    target.mCameraSnapshot = Utils.findRequiredViewAsType(source, R.id.camera_snapshot, "field 'mCameraSnapshot'", ImageView.class);
    target.buttonFl = Utils.findRequiredViewAsType(source, R.id.button_fl, "field 'buttonFl'", RelativeLayout.class);
    target.controlRl = Utils.findRequiredViewAsType(source, R.id.crop_control_container, "field 'controlRl'", RelativeLayout.class);
    target.mGuideScanView = Utils.findRequiredView(source, R.id.guide_noti_view, "field 'mGuideScanView'");
    target.mBtnGuideNoti = Utils.findRequiredViewAsType(source, R.id.notification_status, "field 'mBtnGuideNoti'", ImageView.class);
    target.mBtnGuideNotiClose = Utils.findRequiredViewAsType(source, R.id.btn_notiguide_close, "field 'mBtnGuideNotiClose'", ImageView.class);
    // This view only gets a click handler and is stored in no field of the fragment, so only
    // scanHelpView keeps it for unbinding.
    view = Utils.findRequiredView(source, R.id.scan_help, "method 'onTapHelp'");
    scanHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTapHelp();
      }
    });
  }

  @Override
  public void unbind() {
    CameraFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below, so the binding counts as released even though the
    // fragment's own fields are still being reset.
    this.target = null;

    target.mTakePhotoButton = null;
    target.netStatue = null;
    target.mAdPlayBtn = null;
    target.mAdPlayTimeBtn = null;
    target.mFirstTipView = null;
    target.mFirstTipTextView = null;
    target.mPlayTipView = null;
    target.mADPlayTipBtn = null;
    target.mADPlayLoading = null;
    target.mGuideGif = null;
    target.mGuideView = null;
    target.mBtnGuide = null;
    target.mCropControl = null;
    target.mCropImageView = null;
    target.mCameraPreview = null;
    target.mScanLine = null;
    target.mCameraSnapshot = null;
    target.buttonFl = null;
    target.controlRl = null;
    target.mGuideScanView = null;
    target.mBtnGuideNoti = null;
    target.mBtnGuideNotiClose = null;

    // Removing the listeners drops their references to the fragment, which each anonymous listener
    // captured through target.
    takePhotoButtonView.setOnClickListener(null);
    takePhotoButtonView = null;
    cropControlView.setOnClickListener(null);
    cropControlView = null;
    scanHelpView.setOnClickListener(null);
    scanHelpView = null;
  }
}
