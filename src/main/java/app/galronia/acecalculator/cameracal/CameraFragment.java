/*
 * Runs the scan tab. onCreateView puts a SurfaceView into the preview frame and wires the guide
 * and notification-tip buttons; refresh opens the camera once, and startPreview starts it as soon
 * as both the camera and the surface exist, whichever comes second. A shutter press goes through
 * onTakePhotoButtonClicked, the picture callback, scan, toJpeg and FormulaRecognizer, and scanJpeg
 * is the token that lets an answer through only for the picture still on screen. onPause releases
 * the camera and onResume reopens it through refresh while the tab is visible. The guide and tip
 * flags live in the "profile_setting" preferences, which SolveResultActivity reads and writes too.
 */
package app.galronia.acecalculator.cameracal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ui.NotificationSettingsActivity;
import app.galronia.acecalculator.ui.ScanHelpActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Tab 2: the live camera with a crop box. The shutter takes a picture, shows it, and sends what
 * lies in the crop box to the recognition service while the scan line moves; the formula found
 * opens ScanningResultActivity. The ad views stay hidden: no rewarded-ad service is built in.
 */
public class CameraFragment extends android.support.v4.app.Fragment implements SurfaceHolder.Callback {
    /**
     * Views bound in onCreateView; they exist only while the fragment has a view, which is why the
     * public methods check getView() or a view for null before touching them.
     */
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

    /**
     * Kept from onCreateView so onDestroyView can unbind the views again.
     */
    private Unbinder unbinder;
    /**
     * Null until refresh opens it, and null again after onPause releases it, so the next refresh
     * opens a fresh camera.
     */
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; the preview can start only while this
     * and camera are both non-null.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Stops startPreview from running twice and autofocus from running on a stopped preview;
     * cleared whenever the preview stops (pause, surface loss, picture taken).
     */
    private boolean previewing = false;
    /**
     * The cropped picture the recognition service is reading, null when none. An answer for any
     * other picture (one dropped by hidePreview) is ignored.
     */
    private byte[] scanJpeg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The surface is made in code and added to the frame, and its callbacks come back to this
        // fragment's surfaceCreated and surfaceDestroyed.
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(this);
        mCameraPreview.addView(surfaceView);
        GifDrawable guideGif = (GifDrawable) mGuideGif.getDrawable();
        // The GIF is stopped right after setup, so it plays only when updateGuideView finds the
        // guide flag set.
        guideGif.setLoopCount(999);
        guideGif.stop();
        // Ending the guide works as MainActivity's btn_guide does, then the tab is selected again,
        // which now asks for the camera.
        mBtnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuideView.setVisibility(View.GONE);
                ((GifDrawable) mGuideGif.getDrawable()).stop();
                ((GifDrawable) mGuideGif.getDrawable()).reset();
                // updateGuideView reads this flag with a default of true, so the guide shows until
                // this button is pressed once.
                profileSettings().edit().putBoolean("scan_show_guide", false).apply();
                // The cast is guarded because the fragment may be hosted by an activity other than
                // MainActivity, in which case the tab is not reselected.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).getMainFragment().onPageSelected(2);
                }
            }
        });
        // The notification tip works as NotificationSettingsActivity's.
        mBtnGuideNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuideScanView.setVisibility(View.GONE);
                startActivity(new Intent(AppApplication.getAppContext(), NotificationSettingsActivity.class));
            }
        });
        mBtnGuideNotiClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuideScanView.setVisibility(View.GONE);
                // The same three keys are written by SolveResultActivity's close button; clearing
                // first_noti hides the tip on every later refresh.
                profileSettings().edit().putLong("noti_time", System.currentTimeMillis())
                        .putBoolean("from_scan", false).putBoolean("first_noti", false).apply();
            }
        });
        updateGuideView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the tab, e.g. from the result screen, shows the live camera again.
        if (getUserVisibleHint()) {
            // The camera is opened only for the visible page, so a tab kept alive off screen by
            // the pager does not hold it.
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause frees the camera for other apps; setting it to null makes refresh
        // open it again on return.
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the token makes any recognition answer still in flight fail its identity check,
        // since the views it would touch are being unbound.
        scanJpeg = null;
        unbinder.unbind();
    }

    void onTakePhotoButtonClicked() {
        // Ignored without a camera or while a snapshot is shown, so a second press during a scan
        // cannot start a second one.
        if (camera == null || isPreviewShowing()) {
            return;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    // Taking a picture stops the camera preview, so the flag is cleared here;
                    // otherwise hidePreview's startPreview would return early and the live view
                    // would stay frozen.
                    previewing = false;
                    // The callback can arrive after the view was destroyed; scan needs the bound
                    // views.
                    if (getView() != null) {
                        scan(data);
                    }
                }
            });
        } catch (RuntimeException e) {
            // The camera takes no picture while its preview is not running.
        }
    }

    void onTapCropView() {
        startAutoFocus();
    }

    void onTapHelp() {
        startActivity(new Intent(AppApplication.getAppContext(), ScanHelpActivity.class));
    }

    public void updateGuideView() {
        if (getView() == null) {
            return;
        }
        GifDrawable guideGif = (GifDrawable) mGuideGif.getDrawable();
        // A missing flag counts as true, so a first launch shows the guide.
        if (profileSettings().getBoolean("scan_show_guide", true)) {
            mGuideView.setVisibility(View.VISIBLE);
            guideGif.start();
        } else {
            mGuideView.setVisibility(View.GONE);
            guideGif.stop();
        }
    }

    /**
     * Shows the tab as it is now: the guide, the tips, whether there is a network, and the live
     * camera (opened once).
     */
    public void refresh() {
        if (getView() == null) {
            return;
        }
        updateGuideView();
        SharedPreferences prefs = profileSettings();
        // Both tips default to shown: scan_first_tips is cleared by the first picture taken,
        // first_noti by the notification tip's buttons.
        mFirstTipView.setVisibility(prefs.getBoolean("scan_first_tips", true) ? View.VISIBLE : View.GONE);
        mGuideScanView.setVisibility(prefs.getBoolean("first_noti", true) ? View.VISIBLE : View.GONE);
        // The same view marks a failed scan (isResultShowing), so a refresh while online also
        // hides an earlier failure.
        netStatue.setVisibility(isNetworkConnected() ? View.GONE : View.VISIBLE);
        if (camera == null) {
            try {
                // The field is set only after every step succeeds, so a failure leaves camera null
                // and the next refresh tries again.
                Camera opened = Camera.open();
                // Rotates the on-screen preview by 90 degrees; setRotation below sets the rotation
                // of the pictures the camera takes.
                opened.setDisplayOrientation(90);
                Camera.Parameters parameters = opened.getParameters();
                parameters.setRotation(90);
                opened.setParameters(parameters);
                camera = opened;
            } catch (RuntimeException e) {
                // No camera, or no permission to use it yet.
                return;
            }
        }
        // Does nothing until surfaceCreated has given a holder; surfaceCreated then starts the
        // preview itself.
        startPreview();
    }

    public void startAutoFocus() {
        // Focusing is asked only of a running preview, and any exception from the camera is
        // ignored.
        if (camera != null && previewing) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
            }
        }
    }

    public void cancelAutoFocus() {
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * True while the picture taken is shown in place of the live camera.
     */
    public boolean isPreviewShowing() {
        return mCameraSnapshot != null && mCameraSnapshot.getVisibility() == View.VISIBLE;
    }

    /**
     * Drops the picture taken, and the answer still to come for it, and goes back to the live
     * camera.
     */
    public void hidePreview() {
        if (mCameraSnapshot == null) {
            return;
        }
        // Clearing the token first means the pending recognition answer, when it arrives, fails
        // the identity check and is dropped.
        scanJpeg = null;
        mScanLine.clearAnimation();
        mScanLine.setVisibility(View.INVISIBLE);
        mCropImageView.setImageDrawable(null);
        mCameraSnapshot.setVisibility(View.GONE);
        // No-op if the preview is still running; after a picture, previewing is false, so the live
        // view restarts.
        startPreview();
    }

    /**
     * True while the failure of the last scan (no network, or no answer) is shown.
     */
    public boolean isResultShowing() {
        // netStatue doubles as the no-network marker and the failed-scan marker, so this is also
        // true whenever refresh finds no network.
        return netStatue != null && netStatue.getVisibility() == View.VISIBLE;
    }

    public void hideResult() {
        if (netStatue != null) {
            netStatue.setVisibility(View.GONE);
        }
    }

    /**
     * refresh may already start autofocus through startPreview; the extra call focuses again when
     * the preview was already running and refresh started nothing.
     */
    public void startScan() {
        refresh();
        startAutoFocus();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; only the preview stops, and surfaceCreated restarts it on the new
        // surface.
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
            previewing = false;
        }
    }

    private void startPreview() {
        // Needs an open camera and a surface, and runs once per preview; the previewing flag is
        // what callers clear to allow a restart.
        if (camera == null || surfaceHolder == null || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            previewing = true;
            // Every start of the live view focuses once; setPreviewDisplay or camera errors leave
            // previewing false so a later call can retry.
            startAutoFocus();
        } catch (IOException | RuntimeException e) {
        }
    }

    /**
     * Shows the picture, crops it to the crop box and sends the crop to the recognition service.
     */
    private void scan(byte[] jpeg) {
        // The full picture is decoded at the camera's size; the crop below is cut from this
        // bitmap.
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        mCameraSnapshot.setImageBitmap(picture);
        mCameraSnapshot.setVisibility(View.VISIBLE);
        mFirstTipView.setVisibility(View.GONE);
        // Once a picture has been taken, the first tip never returns, since refresh reads this
        // flag.
        profileSettings().edit().putBoolean("scan_first_tips", false).apply();
        netStatue.setVisibility(View.GONE);

        // The snapshot fills the crop box's container, so the box's place in the container is its
        // place in the picture.
        float scaleX = picture.getWidth() / (float) controlRl.getWidth();
        float scaleY = picture.getHeight() / (float) controlRl.getHeight();
        // Example: a 1080x1920 picture over a 540x960 container gives a scale of 2 on both axes,
        // so a crop box at left 40, top 300, 460 wide and 200 high becomes the region x 80, y 600,
        // 920 by 400 of the picture.
        Bitmap cropped = Bitmap.createBitmap(picture, (int) (mCropControl.getLeft() * scaleX),
                (int) (mCropControl.getTop() * scaleY), (int) (mCropControl.getWidth() * scaleX),
                (int) (mCropControl.getHeight() * scaleY));
        mCropImageView.setImageBitmap(cropped);
        // The crop is re-encoded rather than cut from the JPEG bytes, with the source picture's
        // comment segments carried over.
        final byte[] croppedJpeg = toJpeg(cropped, jpeg);

        // Moves the scan line from the top of its parent (0) to the bottom (1) in 1.5 seconds,
        // then back, repeating until hidePreview clears the animation.
        TranslateAnimation scanAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1);
        scanAnimation.setDuration(1500);
        scanAnimation.setRepeatCount(Animation.INFINITE);
        scanAnimation.setRepeatMode(Animation.REVERSE);
        mScanLine.setVisibility(View.VISIBLE);
        mScanLine.startAnimation(scanAnimation);

        // The token is set before the network check; the offline branch clears it again through
        // hidePreview.
        scanJpeg = croppedJpeg;
        // Offline, no request is sent: the snapshot is dropped and netStatue marks the failure.
        if (!isNetworkConnected()) {
            hidePreview();
            netStatue.setVisibility(View.VISIBLE);
            return;
        }
        FormulaRecognizer.recognize(croppedJpeg, new FormulaRecognizer.Callback() {
            @Override
            public void onRecognized(String latex) {
                // Compared by identity: only the array sent with this request matches, so an
                // answer for a dropped or newer picture is ignored.
                if (scanJpeg != croppedJpeg) {
                    return;
                }
                // The snapshot is dropped before the result screen opens, so the live camera is
                // back when the user returns.
                hidePreview();
                ScanningResultActivity.start(CameraFragment.this, latex, croppedJpeg);
            }

            @Override
            public void onFailed(Exception exception) {
                if (scanJpeg != croppedJpeg) {
                    return;
                }
                hidePreview();
                netStatue.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The crop as a JPEG that keeps the comment (COM) segments of the picture it was cut from,
     * as a crop keeps its picture's description.
     */
    private static byte[] toJpeg(Bitmap cropped, byte[] pictureJpeg) {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, encoded);
        byte[] body = encoded.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two bytes of the new encoding are its JPEG start-of-image marker; the source's
        // segments go right after it.
        out.write(body, 0, 2);
        // Segments up to the image data (SOS, 0xFFDA): each is 0xFF, a marker and a length.
        int i = 2;
        // Walks the source picture from just past its own start-of-image marker, stopping at the
        // image data, at a byte that is not 0xFF, or when fewer than four bytes remain.
        while (i + 4 <= pictureJpeg.length && (pictureJpeg[i] & 0xFF) == 0xFF && (pictureJpeg[i + 1] & 0xFF) != 0xDA) {
            // The big-endian segment length counts its own two bytes but not the two marker bytes,
            // hence the step of 2 + length below.
            int length = ((pictureJpeg[i + 2] & 0xFF) << 8) | (pictureJpeg[i + 3] & 0xFF);
            // 0xFE is the JPEG comment (COM) marker; all other segments of the source, such as
            // camera metadata, are skipped.
            if ((pictureJpeg[i + 1] & 0xFF) == 0xFE) {
                // Example: a COM segment FF FE 00 08 is copied as 10 bytes; the copy is clamped
                // when a length would run past the end of the array.
                out.write(pictureJpeg, i, Math.min(2 + length, pictureJpeg.length - i));
            }
            // Example: at i = 2 a segment FF E1 00 10 is skipped, so the next marker is read at i
            // = 20.
            i += 2 + length;
        }
        // The rest of the new encoding follows, so the copied comments sit between its start
        // marker and its own segments.
        out.write(body, 2, body.length - 2);
        return out.toByteArray();
    }

    private boolean isNetworkConnected() {
        // Online means an active network that reports itself connected; no network at all gives
        // null and counts as offline.
        ConnectivityManager cm = (ConnectivityManager) AppApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static SharedPreferences profileSettings() {
        // One preferences file holds the guide, tip and notification flags for this tab and for
        // SolveResultActivity.
        return AppApplication.getAppContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
    }
}
