/*
 * Shows a camera preview to retake one photo, and returns the saved image to the caller as a
 * LocalMedia result. Tapping the preview focuses, and the flash and help buttons toggle their
 * state and icons. Capture decodes the JPEG on a worker thread, rotates it 90 degrees except on
 * EMUI and Oppo ROMs, scales it to the screen, saves it, and finishes with RESULT_OK. When
 * enablePreview is true at initView, each preview frame starts a CornerDetectTask, and four
 * detected corners are drawn on the line overlay.
 */
package com.zendeza.zytnote.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.base.AutoSizeActivity;
import app.zennovex.ZennoVexRenderer;
import app.util.ImageUtils;
import app.util.ImageUtils2;
import app.util.RomUtils;

import com.luck.picture.lib.entity.LocalMedia;
import com.zendeza.zytnote.R;
import com.zendeza.zytnote.camera.CameraPreview;
import com.zendeza.zytnote.widget.DrawLineImageView;
import com.zendeza.zytnote.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

public class ReTakePhotoActivity extends AutoSizeActivity implements View.OnClickListener {
    private CameraPreview cameraPreview;
    private View helpPanel;
    private CropImageView cropImageView;
    private DrawLineImageView drawLineView;
    private ImageView captureButton;
    private ImageView flashlightView;

    /**
     * Set from each preview frame callback; CornerDetectTask reads the preview size from it.
     */
    private Camera camera;

    // detect
    private CornerDetectTask detectTask;

    private boolean enablePreview = false;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_take_photo);
        init();
    }

    @Override
    protected void onStart() {
        // Motion detection runs only while the activity is visible, started in onStart and stopped
        // in onStop.
        super.onStart();
        if (cameraPreview != null) {
            cameraPreview.startMotionDetection();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cameraPreview != null) {
            cameraPreview.stopMotionDetection();
        }
    }

    private void init() {
        initView();
        bindClickListeners();
    }

    private void initView() {
        drawLineView = findViewById(R.id.dliv_crop);
        cameraPreview = findViewById(R.id.camera_preview);
        cropImageView = findViewById(R.id.crop_image_view);
        cropImageView.setShowGuideLine(false);
        flashlightView = findViewById(R.id.iv_flashlight);
        flashlightView.setBackgroundResource(R.drawable.camera_light_close);
        helpPanel = findViewById(R.id.iv_just_choose);
        captureButton = findViewById(R.id.iv_capture_photo);
        // The help button starts selected, and onClick flips it together with the panel's
        // visibility.
        findViewById(R.id.iv_help).setSelected(true);
        if (enablePreview) {
            cameraPreview.setPreViewCallBack(new CameraPreview.FrameCallback() {
                @Override
                public void onFrame(byte[] data, Camera camera) {
                    ReTakePhotoActivity.this.camera = camera;
                    if (detectTask != null) {
                        // A RUNNING task makes this frame be dropped. A PENDING task is cancelled
                        // before the new one replaces it. A FINISHED task is simply replaced.
                        switch (detectTask.getStatus()) {
                            case RUNNING:
                                return;
                            case PENDING:
                                detectTask.cancel(false);
                                break;
                            default:
                                break;
                        }
                    }
                    detectTask = new CornerDetectTask(data);
                    detectTask.execute((Void) null);
                }
            });
        }
    }

    private void processPhoto(final byte[] data, Camera camera) {
        // Stopping the preview freezes the image while the picture is processed, and the flash
        // icon is reset to off.
        camera.stopPreview();
        flashlightView.setBackgroundResource(R.drawable.camera_light_close);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap originBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Other ROMs get a 90-degree turn, while EMUI and Oppo keep the decoded
                // orientation.
                if (!RomUtils.isEmui() && !RomUtils.isOppo())
                    originBitmap = ImageUtils2.rotateBitmap(90, originBitmap);
                bitmap = originBitmap;
                bitmap = ZennoVexRenderer.Companion.getSharedInstance().scaleToScreen(bitmap);
                String origin = ImageUtils2.saveBitmapToMultipleDir(ReTakePhotoActivity.this, bitmap, System.currentTimeMillis() + "");
                LocalMedia localMedia = new LocalMedia();
                // The position the caller passed in (default 0) is echoed back so it can place the
                // retaken image. The incoming intent itself is reused as the result data.
                localMedia.setPosition(getIntent().getIntExtra("key_multiple_image_bean_position", 0));
                localMedia.setPath(origin);
                Intent intent = getIntent();
                Bundle data = new Bundle();
                data.putParcelable("key_multiple_image_bean", localMedia);
                intent.putExtras(data);
                setResult(RESULT_OK, intent);
                finish();
            }
        }).start();
    }

    private void bindClickListeners() {
        cameraPreview.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        captureButton.setOnClickListener(this);
        findViewById(R.id.iv_flashlight).setOnClickListener(this);
        findViewById(R.id.iv_help).setOnClickListener(this);
    }

    private void takePicture() {
        // Disabling the preview keeps taps from triggering autofocus during capture. It is not
        // re-enabled, because processPhoto finishes the activity.
        cameraPreview.setEnabled(false);
        LoadingDialog.showOnUiThread(this, 0, "");
        cameraPreview.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                LoadingDialog.dismissCurrent();
                processPhoto(data, camera);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.camera_preview) {
            cameraPreview.autoFocus();
        } else if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.iv_capture_photo) {
            takePicture();
        } else if (viewId == R.id.iv_flashlight) {
            // toggleFlash returns the new flash state, and that state chooses the icon.
            boolean flashlightOn = cameraPreview.toggleFlash();
            flashlightView.setBackgroundResource(flashlightOn ? R.drawable.camera_light_open : R.drawable.camera_light_close);
        } else if (viewId == R.id.iv_help) {
            View helpView = findViewById(R.id.iv_help);
            helpView.setSelected(!helpView.isSelected());
            helpPanel.setVisibility(helpView.isSelected() ? View.VISIBLE : View.GONE);
            helpView.setBackgroundResource(helpView.isSelected() ? R.drawable.help_light_open : R.drawable.help_light_close);
        }
    }

    private class CornerDetectTask extends AsyncTask<Void, Void, Point[]> {
        private byte[] data;

        public CornerDetectTask(byte[] data) {
            this.data = data;
        }

        @Override
        protected Point[] doInBackground(Void... jj) {
            // Steps: NV21 preview frame, then JPEG at quality 100, then an ARGB_8888 bitmap, then
            // a 90-degree rotation, sharpening and grayscale, then SmartCropper.scan. The JPEG
            // buffer starts at the raw frame's length.
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;
            YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
            Rect rect = new Rect(0, 0, width, height);
            ByteArrayOutputStream jpg = new ByteArrayOutputStream(data.length);
            yuv.compressToJpeg(rect, 100, jpg);
            byte[] jpgBytes = jpg.toByteArray();
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap srcBitmap = BitmapFactory.decodeByteArray(jpgBytes, 0, jpgBytes.length, bitmapFactoryOptions);
            srcBitmap = ImageUtils2.rotateBitmap(90, srcBitmap);
            srcBitmap = ImageUtils.sharpen(srcBitmap);
            Bitmap grayBitmap = ImageUtils.toGrayscale(srcBitmap);
            return SmartCropper.scan(grayBitmap);
        }

        @Override
        protected void onPostExecute(Point[] points) {
            super.onPostExecute(points);
            // Only a result of four non-null corners, ordered top-left, top-right, bottom-right,
            // bottom-left, updates the overlay; otherwise the previous lines stay.
            if (points.length == 4) {
                Point topLeft = points[0];
                Point topRight = points[1];
                Point bottomRight = points[2];
                Point bottomLeft = points[3];
                if (topLeft == null || topRight == null || bottomRight == null || bottomLeft == null) {
                    return;
                }
                drawLineView.setPoint(points);
            }
        }
    }

}
