/*
 * Camera preview surface that owns an android.hardware.Camera for as long as its surface exists:
 * surfaceCreated opens the default camera, starts a background retry thread, sets orientation and
 * preview/picture size, starts the preview and autofocuses, and surfaceDestroyed releases it. The
 * preview frames that reach FrameCallback are requested as one-shot preview callbacks, armed
 * either by a successful autofocus or by the retry thread every 1.5 s. The shared MotionDetector
 * triggers autoFocus whenever the device settles after moving. The camera reference and the
 * released flag are volatile because the retry thread reads them while the UI thread opens,
 * switches and releases the camera.
 */
package com.zendeza.zytnote.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class CameraPreview extends SurfaceView implements
        SurfaceHolder.Callback, Camera.PreviewCallback {
    private static String TAG = CameraPreview.class.getName();
    /**
     * Toggled between 0 and 1 by switchCamera; surfaceCreated opens the default camera whatever
     * this holds.
     */
    public int cameraId = 0;
    private Context context;
    /**
     * Volatile because FocusRetryTask reads it from its own thread.
     */
    private volatile Camera camera;
    private FrameCallback frameCallback;
    private SurfaceHolder holder;
    private MotionDetector motionDetector;
    /**
     * Set true before any release so the retry thread stops arming callbacks on a camera that is
     * going away; reset to false only in surfaceCreated.
     */
    private volatile boolean released;

    public CameraPreview(Context context, AttributeSet attr) {
        super(context, attr);
        setup(context);
    }

    /**
     * Width and height are swapped when isLandscape is true, then an exact match wins, otherwise
     * the closest aspect ratio (first one on ties). Example: a 1080x2340 screen is looked up as
     * 2340x1080 (ratio 2.167); between 1920x1080 (diff 0.389) and 1440x720 (diff 0.167) it picks
     * 1440x720. Returns null for an empty list.
     */
    private Camera.Size chooseBestPreviewSize(
            boolean isLandscape, int width, int height, List<Camera.Size> supportSizes) {
        Camera.Size bestSize = null;

        if (isLandscape) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        for (Camera.Size size : supportSizes) {
            if (size.width == width && size.height == height) {
                return size;
            }
        }

        // No exact match: pick the size whose aspect ratio is closest
        float findRatio = (float) width / (float) height;
        float finalRatio = Float.MAX_VALUE;
        for (Camera.Size size : supportSizes) {
            float curRatio = Math.abs(findRatio - (float) size.width
                    / (float) size.height);
            if (curRatio < finalRatio) {
                finalRatio = curRatio;
                bestSize = size;
            }
        }
        return bestSize;
    }

    /**
     * The camera is not opened here; that waits for surfaceCreated, which this registration makes
     * possible.
     */
    private void setup(Context context) {
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        holder.setKeepScreenOn(true);

        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The detector is a process-wide singleton, so setting its listener replaces the one set
        // by any other CameraPreview; motion only triggers focus after startMotionDetection is
        // called.
        motionDetector = MotionDetector.getInstance(context);
        motionDetector.setListener(new MotionDetector.MotionListener() {
            @Override
            public void onMotion() {
                autoFocus();
            }

        });
    }

    /**
     * Any failure to open is swallowed and yields null, so every caller must check the result; the
     * field is overwritten either way.
     */
    private Camera openDefaultCamera() {
        camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {

        }
        return camera;
    }

    private Camera openCamera(int cameraId) {
        camera = null;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {

        }
        return camera;
    }


    /**
     * The flag is raised before the callbacks are cleared, stopping the retry loop first; nulling
     * the field afterwards turns later autoFocus, takePicture and flash calls into no-ops.
     */
    private void releaseCamera() {
        if (camera != null) {
            this.released = true;
            camera.setOneShotPreviewCallback(null);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * A successful focus arms a one-shot preview callback through autoFocusCallback, which is how
     * a sharp frame reaches FrameCallback.
     */
    public void autoFocus() {
        if (camera != null) {
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                Log.d(TAG, "takePhoto " + e);
            }
        }
    }

    public void startMotionDetection() {
        if (motionDetector != null) {
            motionDetector.startListening();
        }
    }

    public void stopMotionDetection() {
        if (motionDetector != null) {
            motionDetector.stopListening();
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * Stops and releases the current camera, opens the other index and repeats the surfaceCreated
     * configuration, falling back to orientation-only settings if that fails. released stays true
     * here, so the retry loop does not run again for the new camera.
     */
    public void switchCamera() {
        this.cameraId = this.cameraId == 0 ? 1 : 0;
        this.released = true;
        camera.stopPreview();
        camera.release();
        openCamera(this.cameraId);
        try {
            camera.setPreviewDisplay(getHolder());
            Camera.Parameters parms = camera.getParameters();

            //根据系统设置屏幕方向
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                camera.setDisplayOrientation(90);
                parms.setRotation(90);
            } else {
                camera.setDisplayOrientation(0);
                parms.setRotation(0);
            }

            List<Camera.Size> previewSizes = parms.getSupportedPreviewSizes();
            // Always passes true, so the screen dimensions are swapped before matching against the
            // camera's sizes.
            Camera.Size previewSize = chooseBestPreviewSize(true, context.getResources().
                    getDisplayMetrics().widthPixels, context.getResources().
                    getDisplayMetrics().heightPixels, previewSizes);
            if (previewSize != null) {
                parms.setPreviewSize(previewSize.width, previewSize.height);
                parms.setPictureSize(previewSize.width, previewSize.height);
            } else {
                // Reached only when the supported list is empty.
                parms.setPreviewSize(1080, 720);
                parms.setPictureSize(1080, 720);
            }

            camera.setParameters(parms);
            camera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
            try {
                // Second attempt keeps the camera's own sizes and only sets orientation; if that
                // also fails the camera is released and left null.
                Camera.Parameters parms = camera.getParameters();

                //根据系统设置屏幕方向
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    camera.setDisplayOrientation(90);
                    parms.setRotation(90);
                } else {
                    camera.setDisplayOrientation(0);
                    parms.setRotation(0);
                }

                camera.setParameters(parms);
                camera.startPreview();
            } catch (Exception ex2) {
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                }
                camera = null;
            }
        }
    }

    /**
     * Returns true only when the flash was OFF and is now in torch mode; any other mode, including
     * null, is set to OFF and returns false.
     */
    public boolean toggleFlash() {
        if (camera != null) {
            Camera.Parameters parms = camera.getParameters();

            if (parms.getFlashMode() != null &&
                    parms.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                parms.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parms);
                return true;
            } else {
                parms.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parms);
                return false;
            }
        }
        return false;
    }

    /**
     * Only the JPEG callback is supplied; Android stops the preview after a capture, and
     * startPreview can restart it.
     */
    public void takePicture(Camera.PictureCallback handler) {
        if (camera != null) {
            try {
                camera.takePicture(null, null, handler);
            } catch (Exception e) {
                Log.d(TAG, "takePhoto " + e);
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Without a registered callback the frame is dropped.
        if (frameCallback != null) {
            frameCallback.onFrame(data, camera);
        }
    }

    public void setPreViewCallBack(FrameCallback callBack) {
        this.frameCallback = callBack;
    }

    /**
     * Size changes do not reconfigure the camera; sizes are chosen only when the surface is
     * created or the camera switched.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each surface creation starts a new retry thread; one started earlier exits after
        // releaseCamera sets released.
        camera = openDefaultCamera();
        if (camera != null) {
            this.released = false;
            try {
                new Thread(new FocusRetryTask()).start();
                camera.setPreviewDisplay(holder);
                Camera.Parameters parms = camera.getParameters();

                //根据系统设置屏幕方向
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    camera.setDisplayOrientation(90);
                    parms.setRotation(90);
                } else {
                    camera.setDisplayOrientation(0);
                    parms.setRotation(0);
                }

                List<Camera.Size> previewSizes = parms.getSupportedPreviewSizes();
                Camera.Size previewSize = chooseBestPreviewSize(true, context.getResources().
                        getDisplayMetrics().widthPixels, context.getResources().
                        getDisplayMetrics().heightPixels, previewSizes);
                if (previewSize != null) {
                    parms.setPreviewSize(previewSize.width, previewSize.height);
                    parms.setPictureSize(previewSize.width, previewSize.height);
                } else {
                    parms.setPreviewSize(1080, 720);
                    parms.setPictureSize(1080, 720);
                }

                camera.setParameters(parms);
                camera.startPreview();
                // The first autofocus usually arms the first frame callback before the retry
                // loop's next pass.
                autoFocus();

            } catch (Exception e) {
                Log.d(TAG, "Error setting camera preview: " + e.getMessage());
                try {
                    // Fallback keeps the camera's default sizes and only applies orientation; if
                    // this also fails the camera is released and nulled.
                    Camera.Parameters parms = camera.getParameters();

                    //根据系统设置屏幕方向
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        camera.setDisplayOrientation(90);
                        parms.setRotation(90);
                    } else {
                        camera.setDisplayOrientation(0);
                        parms.setRotation(0);
                    }

                    camera.setParameters(parms);
                    camera.startPreview();
                    autoFocus();
                } catch (Exception ex2) {
                    e.printStackTrace();
                    camera.release();
                    camera = null;
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                // Failed focus arms nothing; the retry thread still requests a frame within 1.5 s.
                camera.setOneShotPreviewCallback(CameraPreview.this);
            }
        }
    };

    // Requests a preview frame every 1.5 s until the camera is released
    class FocusRetryTask implements Runnable {

        @Override
        public void run() {
            // The loop ends only through the thread's interrupt flag, which it sets itself.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Reads the volatile field once so the null check and the call use the same
                    // camera object.
                    Camera current = camera;
                    if (current != null &&
                            !released) {
                        try {
                            current.
                                    setOneShotPreviewCallback
                                            (CameraPreview.this);
                        } catch (RuntimeException re) {
                            Log.d(TAG, "setOneShotPreviewCallback " + re);
                        }
                        Thread.sleep(1500);
                    } else {
                        // A null or released camera ends the loop on its next check.
                        Thread.currentThread().interrupt();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // sleep clears the interrupt flag when it throws, so it is set again to make
                    // the loop exit.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Receives the raw preview bytes in the camera's preview format, along with the camera that
     * produced them.
     */
    public interface FrameCallback {
        void onFrame(byte[] data, Camera camera);
    }

}
