/*
 * Runs a Camera2 preview inside a fragment and turns preview frames into bitmaps for four capture
 * flows: certificate, single shot, multi-shot and word recognition. Opening starts from onResume
 * or the texture listener, asks for camera permission, picks a camera and sizes in
 * setUpCameraOutputs, then opens the device, whose callback builds a session with the texture and
 * a YUV ImageReader as targets. The reader listener converts every fortieth frame on
 * processExecutor into previewBitmap and, while no shot is pending, passes detected crop points to
 * the overlay. Pressing the shutter sets takingPicture and runs the focus and exposure state
 * machine in captureCallback; the next reader callback hands the latest previewBitmap to
 * onBitmapCaptured, which dispatches on takePhotoType. onPause closes the camera before stopping
 * the background thread, and cameraLock keeps opening and closing from overlapping.
 */
package app.scan

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.graphics.YuvImage
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.media.ImageReader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import android.util.Range
import android.util.Size
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import app.account.AccountManager
import app.account.AppLogger
import app.account.GlideHelper
import app.account.KeyedTag
import app.dialog.AlertDialog
import app.dialog.CommonDialog
import app.network.ApiClient
import app.network.subscribe
import app.zennovex.ZennoVexRenderer
import app.util.AppUtils
import app.util.RomUtils
import com.zendeza.lib.pen.cache.FileUtils
import app.util.ImageUtils2
import app.util.PermissionUtils
import app.util.ThreadUtils
import app.util.ToastUtils
import app.util.UriUtils

import com.google.android.material.tabs.TabLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.entity.LocalMedia
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.R
import com.zendeza.zytnote.activity.CertificatePicsPreviewActivity
import com.zendeza.zytnote.activity.EditNoteBgActivity
import com.zendeza.zytnote.activity.MultiplePicturePreviewActivity
import com.zendeza.zytnote.activity.PhotoTailorActivity
import com.zendeza.zytnote.camera2.AutoFitTextureView
import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.jbean.MultipleImgBean
import com.zendeza.zytnote.model.jbean.OcrTimesBean
import com.zendeza.zytnote.widget.DrawPreviewCropView
import com.zendeza.zytnote.widget.GridLineView
import com.zendeza.zytnote.widget.LoadingDialog

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import me.pqpo.smartcropperlib.SmartCropper
import me.pqpo.smartcropperlib.view.CropImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 拍照识别字 (Take a picture to recognize)
 */
class CameraFragment : Fragment(), View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Read from the key_mode intent extra in onViewCreated. 0 shows the tabs and album button and
     * routes single shots to PhotoTailorActivity; 1 hides the tabs and helpers, turns the album
     * button into a camera switch and sends shots to EditNoteBgActivity.
     */
    private var mode = 0

    /**
     * Current capture flow, one of the TAKE_PHOTO_TYPE_ constants. It is seeded from
     * key_take_photo_type, changed only by tab selection, and read by onBitmapCaptured to route a
     * shot. Value 2 (certificate) also keeps the crop overlay hidden in setCameraControlsVisible.
     */
    private var takePhotoType = 0

    /**
     * [TextureView.SurfaceTextureListener] handles several lifecycle events on a [TextureView].
     */
    private val textureListener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        // Fires once the texture exists. openCamera needs real view dimensions to size the
        // preview, so opening is deferred to here when onResume finds the texture not yet
        // available.
        override fun onSurfaceTextureAvailable(
            surfaceTexture: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            openCamera(width, height)
        }

        override fun onSurfaceTextureSizeChanged(
            surfaceTexture: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            // configureTransform reads the window rotation and sets the texture matrix, so it is
            // sent to the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                configureTransform(width, height)
            }
        }

        // Returning true lets the TextureView release the SurfaceTexture itself; the camera is
        // closed separately in onPause.
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
    }

    /**
     * ID of the current [CameraDevice].
     */
    private lateinit var cameraId: String

    /**
     * An [AutoFitTextureView] for camera preview.
     */
    private lateinit var textureView: AutoFitTextureView

    /**
     * A [CameraCaptureSession] for camera preview.
     */
    private var captureSession: CameraCaptureSession? = null

    /**
     * A reference to the opened [CameraDevice].
     */
    private var cameraDevice: CameraDevice? = null

    /**
     * The [android.util.Size] of camera preview.
     */
    private lateinit var previewSize: Size

    /**
     * [CameraDevice.StateCallback] is called when [CameraDevice] changes its state.
     */
    private val cameraStateCallback: CameraDevice.StateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(cameraDevice: CameraDevice) {
            // This method is called when the camera is opened.  We start camera preview here.
            cameraLock.release()
            // createPreviewSession dereferences cameraDevice to build its requests, so the field
            // must be set before that call.
            this@CameraFragment.cameraDevice = cameraDevice
            createPreviewSession()
        }

        // Releases the permit taken in openCamera so a later closeCamera or reopen does not block
        // on it. It then clears the field so onConfigured and captureStillPicture treat the camera
        // as gone.
        override fun onDisconnected(cameraDevice: CameraDevice) {
            cameraLock.release()
            cameraDevice.close()
            this@CameraFragment.cameraDevice = null
        }

        // Any device error is handled as a disconnect and then finishes the hosting activity; the
        // error code is not inspected.
        override fun onError(cameraDevice: CameraDevice, error: Int) {
            onDisconnected(cameraDevice)
            activity?.finish()
        }
    }

    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    private var backgroundThread: HandlerThread? = null

    /**
     * A [Handler] for running tasks in the background.
     */
    private var backgroundHandler: Handler? = null

    /**
     * An [ImageReader] that handles still image capture.
     */
    private var imageReader: ImageReader? = null

    /**
     * This is the output file for our picture.
     */
    private lateinit var file: File

    private val captureResultQueue: BlockingQueue<CaptureResult> = LinkedBlockingDeque()

    private val executor: Executor = Executors.newSingleThreadExecutor()

    /**
     * [CaptureRequest.Builder] for the camera preview
     */
    private lateinit var previewRequestBuilder: CaptureRequest.Builder

    /**
     * [CaptureRequest] generated by [previewRequestBuilder]
     */
    private lateinit var previewRequest: CaptureRequest

    /**
     * The current state of camera state for taking pictures.
     *
     * @see captureCallback
     */
    private var captureState = STATE_PREVIEW

    /**
     * A [Semaphore] to prevent the app from exiting before closing the camera.
     */
    private val cameraLock: Semaphore = Semaphore(1)

    /**
     * Whether the current camera device supports Flash or not.
     */
    private var flashSupported = false

    /**
     * Orientation of the camera sensor
     */
    private var sensorOrientation = 0

    /**
     * multiple images captured
     */
    private var multipleImgs: MutableList<MultipleImgBean> = ArrayList()
    /**
     * Holds the front and back certificate shots in order. Its size picks the file name and UI
     * step in startCropCertificate, and it is cleared on leaving the certificate tab or on
     * returning from the preview with request 22.
     */
    private val certificateImgs: MutableList<MultipleImgBean> = ArrayList()

    /**
     * A [CameraCaptureSession.CaptureCallback] that handles events related to JPEG capture.
     */
    private val captureCallback: CameraCaptureSession.CaptureCallback = object : CameraCaptureSession.CaptureCallback() {
        // Decides the next step once the autofocus trigger has been sent. Any AF state other than
        // a lock (focused or not) keeps waiting. A lock with exposure not yet converged starts the
        // precapture sequence. A lock with converged or absent AE, or a camera that reports no AF
        // state at all, goes straight to captureStillPicture.
        private fun capturePicture(result: CaptureResult) {
            val afState = result.get(CaptureResult.CONTROL_AF_STATE)
            if (afState != null) {
                if (afState != CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED && afState != CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                    return
                }
                val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                if (aeState != null && aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                    runPrecaptureSequence()
                    return
                }
            }
            // Setting STATE_PICTURE_TAKEN first makes process ignore the repeating results that
            // keep arriving, so the still request is issued only once.
            captureState = STATE_PICTURE_TAKEN
            captureStillPicture()
        }

        // Drives the shot state machine from each result. WAITING_LOCK goes to capturePicture.
        // WAITING_PRECAPTURE waits until AE enters PRECAPTURE or FLASH_REQUIRED, or reports
        // nothing. WAITING_NON_PRECAPTURE waits until AE leaves PRECAPTURE and then captures.
        // STATE_PREVIEW and STATE_PICTURE_TAKEN do nothing.
        private fun process(result: CaptureResult) {
            when (captureState) {
                STATE_PREVIEW -> {}
                STATE_WAITING_LOCK -> capturePicture(result)
                STATE_WAITING_PRECAPTURE -> {
                    val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                    if (aeState == null ||
                        aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                        aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                    ) {
                        captureState = STATE_WAITING_NON_PRECAPTURE
                    }
                }
                STATE_WAITING_NON_PRECAPTURE -> {
                    val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        captureState = STATE_PICTURE_TAKEN
                        captureStillPicture()
                    }
                }
            }
        }

        // Partial results are fed in too, so a focus lock or an AE change can be acted on before
        // the full result arrives.
        override fun onCaptureProgressed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            partialResult: CaptureResult
        ) {
            process(partialResult)
        }

        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            process(result)
        }
    }

    /**
     * Bitmaps handed from onBitmapCaptured to the flow handlers: originalBitmap and cropBitmap for
     * certificates, takeBitmap for single and word-recognize shots, multipleBitmap for multi-shot.
     * Being lateinit, each can be read only after its own flow has assigned it.
     */
    private lateinit var originalBitmap: Bitmap
    private lateinit var cropBitmap: Bitmap
    private lateinit var takeBitmap: Bitmap
    private lateinit var multipleBitmap: Bitmap

    /**
     * [ImageReader.OnImageAvailableListener]
     */
    private val imageListener = ImageReader.OnImageAvailableListener { reader ->
        if (takingPicture) {
            // While a shot is pending, the new reader image is not acquired. The frame kept in
            // previewBitmap by earlier preview processing becomes the picture.
            AppLogger.logError("Rowan", "onImageAvailableListener: file:${file}")
            // readyToSave lets only the first callback after the shutter deliver a bitmap.
            // onMultipleCaptured, startCropCertificate, tab changes and onResume set it back. If
            // no preview frame has been converted yet, previewBitmap is null and nothing is
            // delivered.
            if (readyToSave) {
                readyToSave = false
                previewBitmap?.let {
                    onBitmapCaptured(it)
                }
            }
        } else {
            // Preview path. processImage copies the planes, closes the image and, on every
            // fortieth call, builds a rotated bitmap on processExecutor and returns it through
            // this lambda, which therefore runs on that executor thread.
            val image = reader.acquireNextImage()
            processImage(image){
                previewBitmap = it
                if(autoFocus){
                    // The bitmap is posted through ThreadUtils.postTask, while setPoint below is
                    // called directly on the executor thread with the corner points that
                    // SmartCropper.scan finds in the same frame.
                    ThreadUtils.postTask {
                        requireView().findViewById<DrawPreviewCropView>(R.id.div).setImageBitmap(it)
                    }
                    requireView().findViewById<DrawPreviewCropView>(R.id.div).setPoint(SmartCropper.scan(it))
                }
            }
        }
    }

    /**
     * True from the shutter press until a flow handler resets it. It switches imageListener from
     * preview processing to delivering previewBitmap. runLockFocus clears it early when no preview
     * request exists yet.
     */
    private var takingPicture = false

    private var autoRecognize = false
    /**
     * Cleared on each shutter press and set true by the still capture's onCaptureCompleted in
     * captureStillPicture.
     */
    private var captureCompleted = false
    /**
     * Constant true, so imageListener always forwards converted preview frames to the crop
     * overlay.
     */
    private val autoFocus = true
    private var readyToSave = true


    /**
     * Starts a shot by sending a single AF trigger capture and moving to STATE_WAITING_LOCK;
     * captureCallback then advances the state machine from the results that follow. Before
     * createPreviewSession has built previewRequestBuilder there is nothing to trigger, so the
     * pending shot is cancelled and the loading dialog is closed.
     */
    private fun runLockFocus() {
        if (!::previewRequestBuilder.isInitialized) {
            takingPicture = false
            LoadingDialog.dismissCurrent()
            return
        }
        try {
            // This is how to tell the camera to lock focus.
            previewRequestBuilder.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_START
            )
            // Tell #captureCallback to wait for the lock.
            captureState = STATE_WAITING_LOCK
            // Sent on backgroundHandler with captureCallback, so the result of this trigger
            // request also runs through process().
            captureSession?.capture(
                previewRequestBuilder.build(),
                captureCallback,
                backgroundHandler
            )
        } catch (e: CameraAccessException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Button callback of the multi-shot exit dialog. Only which == 1 discards the shots; the
     * dialog is dismissed in every case.
     */
    private fun onExitConfirmed(dialog: DialogInterface, which: Int) {
        if (which == 1) {
            clearMultiplePics()
        }
        dialog.dismiss()
    }


    /**
     * Torch state chosen by the user. applyFlashMode turns it into FLASH_MODE_TORCH or
     * FLASH_MODE_OFF on a request. onTakePictureFinished, a full multi-shot set and a completed
     * certificate pair set it back to false together with the icon.
     */
    private var flashOn = false

    /**
     * lens facing
     */
    private var lensFacing = 0

    /**
     * Swaps the shooting controls and the result bar, which are always shown as opposites. The
     * crop overlay follows the controls except in certificate mode, where it stays hidden.
     */
    private fun setCameraControlsVisible(isVisible: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.ll_camera_option).visibility =
            if (isVisible) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<RelativeLayout>(R.id.ll_camera_result).visibility =
            if (isVisible) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<DrawPreviewCropView>(R.id.div).visibility =
            if (isVisible && takePhotoType != 2) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Maps the preview buffer onto the view for the current display rotation. For 90 or 270, the
     * buffer rect is built with width and height swapped, centred on the view and filled. It is
     * then scaled so the preview covers the view and rotated by 90 * (rotation - 2): -90 degrees
     * for ROTATION_90 and +90 for ROTATION_270. ROTATION_180 only turns 180 degrees, and
     * ROTATION_0 leaves the identity. It reads previewSize, so it must follow setUpCameraOutputs.
     */
    private fun configureTransform(width: Int, height: Int) {
        val activity = activity ?: return
        val rotation = activity.windowManager.defaultDisplay.rotation
        val matrix = Matrix()
        val viewRect = RectF(
            0f, 0f,
            width.toFloat(), height.toFloat()
        )
        val bufferRect = RectF(
            0f,
            0f,
            previewSize.height.toFloat(),
            previewSize.width.toFloat()
        )
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            // Example: a 1920x1080 landscape view with a 1440x1080 preview gives max(1080 / 1080,
            // 1920 / 1440) = 1.333. The larger ratio wins, so the preview covers the view and the
            // overflow is cropped.
            val scale = max(
                height.toFloat() / previewSize.height.toFloat(),
                width.toFloat() / previewSize.width.toFloat()
            )
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            matrix.postScale(scale, scale, centerX, centerY)
            matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY)
        } else if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180f, centerX, centerY)
        }
        textureView!!.setTransform(matrix)
    }

    /**
     * Opens the camera specified by [cameraId].
     */
    private fun openCamera(width: Int, height: Int) {
        // Everything runs inside the permission callback, so nothing opens when permission is
        // refused. Once it is granted, outputs and the transform are set up before cameraLock is
        // taken and the device is opened on backgroundHandler.
        requestCameraPermission {
            setUpCameraOutputs(width, height)
            configureTransform(width, height)
            val activity = activity
            val manager = activity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            try {
                // The permit is released in onOpened or onDisconnected, or below if the open call
                // fails, so closeCamera cannot tear down a device that is still opening. Waiting
                // longer than 2500 ms is treated as fatal.
                if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    throw RuntimeException("Time out waiting to lock camera opening.")
                }
                manager.openCamera(cameraId, cameraStateCallback, backgroundHandler)
            } catch (e: CameraAccessException) {
                cameraLock.release()
                Log.e(TAG, e.toString())
            } catch (e: InterruptedException) {
                throw RuntimeException("Interrupted while trying to lock camera opening.", e)
            }
        }
    }

    /**
     * Null and already-recycled bitmaps are skipped, so it can be called more than once on the
     * same bitmap.
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    /**
     * Runs the precapture sequence for capturing a still image.
     */
    private fun runPrecaptureSequence() {
        // Sets the AE precapture trigger on the shared preview builder and sends one request. The
        // state moves to WAITING_PRECAPTURE, so process() waits for AE to start and then finish
        // precapture before capturing.
        try {
            previewRequestBuilder.set(
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START
            )
            captureState = STATE_WAITING_PRECAPTURE
            captureSession?.capture(
                previewRequestBuilder.build(),
                captureCallback,
                backgroundHandler
            )
        } catch (e: CameraAccessException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Writes the torch choice only when the chosen camera reports a flash. On a camera without
     * one, FLASH_MODE is left as the template set it and toggling flashOn has no effect.
     */
    private fun applyFlashMode(builder: CaptureRequest.Builder) {
        if (flashSupported) {
            builder.set(
                CaptureRequest.FLASH_MODE,
                if (flashOn) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF
            )
        }
    }

    /**
     * Time in ms of the last accepted shutter tap, used by isDoubleClick. It starts at 0, so the
     * first tap always passes.
     */
    private var lastClickTime: Long = 0

    /**
     * Sets up member variables related to camera.
     */
    private fun setUpCameraOutputs(width: Int, height: Int) {
        // Walks the camera list and takes the first camera that the lens-facing filter keeps and
        // that has a stream map. For that camera it stores cameraId, sensorOrientation,
        // previewSize, flashSupported and a new YUV ImageReader, then returns. If no camera
        // qualifies, those fields keep their earlier values.
        val activity = activity
        val manager = activity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            for (cameraId in manager.cameraIdList) {
                val characteristics = manager.getCameraCharacteristics(cameraId)

                // Skip cameras facing the other way than the selected lens facing.
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                // lensFacing 0 skips front cameras and 1 skips back ones; cameras that report no
                // facing are accepted.
                if (facing != null && facing == if (lensFacing == 0) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK) {
                    continue
                }
                val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    ?: continue

                // For still image captures, we use the largest available size.
                val largest = Collections.max(
                    listOf(
                        *map.getOutputSizes(
                            ImageFormat.JPEG
                        )
                    ), CompareSizesByArea()
                )

                // Find out if we need to swap dimension to get the preview size relative to sensor
                // coordinate.
                val displayRotation = requireActivity().windowManager.defaultDisplay.rotation


                // The sensor angle is stored before isSensorSwapped, which reads this field
                // instead of taking it as an argument.
                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
                val swappedDimensions: Boolean = isSensorSwapped(displayRotation)
                val displaySize = Point()
                requireActivity().windowManager.defaultDisplay.getSize(displaySize)
                // When swapped, the view's width and height are exchanged so they compare with
                // sizes in sensor orientation. The display bounds are swapped the same way and
                // clamped to 1440x1080. Example: a 1080x1920 portrait view with a 90-degree sensor
                // on a 1080x2340 display asks for at least 1920x1080, within limits of 1440x1080.
                val rotatedPreviewWidth = if (swappedDimensions) height else width
                val rotatedPreviewHeight = if (swappedDimensions) width else height
                var maxPreviewWidth = if (swappedDimensions) displaySize.y else displaySize.x
                var maxPreviewHeight = if (swappedDimensions) displaySize.x else displaySize.y
                if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
                    maxPreviewWidth = MAX_PREVIEW_WIDTH
                }
                if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) {
                    maxPreviewHeight = MAX_PREVIEW_HEIGHT
                }
                // The largest JPEG size only supplies the aspect ratio here. For example, a
                // 4000x3000 JPEG size limits the choice to 4:3 preview sizes such as 1440x1080.
                previewSize = chooseOptimalSize(
                    map.getOutputSizes(SurfaceTexture::class.java),
                    rotatedPreviewWidth,
                    rotatedPreviewHeight,
                    maxPreviewWidth,
                    maxPreviewHeight,
                    largest
                )


                // We fit the aspect ratio of TextureView to the size of preview we picked.
                val orientation = resources.configuration.orientation
                // previewSize is given in sensor orientation, which is landscape, so in portrait
                // the aspect ratio is set with its sides exchanged.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    textureView!!.setAspectRatio(previewSize.width, previewSize.height)
                } else {
                    textureView!!.setAspectRatio(previewSize.height, previewSize.width)
                }

                // Check if the flash is supported.
                val available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                // A missing FLASH_INFO_AVAILABLE value counts as no flash.
                flashSupported = available != null && available


                // ImageReader
                imageReader = ImageReader.newInstance(
                    previewSize.width,
                    previewSize.height,
                    ImageFormat.YUV_420_888,
                    /*maxImages*/2
                ).apply {
                    // The reader matches the preview size in YUV_420_888 and holds at most two
                    // images. Its listener runs on backgroundHandler, so onResume starts the
                    // background thread before opening.
                    setOnImageAvailableListener(imageListener, backgroundHandler)
                }

                this.cameraId = cameraId

                // We've found a viable camera and finished setting up member variables,
                // so we don't need to iterate through other available cameras.
                return
            }
        } catch (e: CameraAccessException) {
            // Access errors are logged. A NullPointerException, such as one from a missing
            // SENSOR_ORIENTATION value, is swallowed, and the method returns without finishing the
            // setup.
            Log.e(TAG, e.toString())
        } catch (ignored: NullPointerException) {
        }
    }

    /**
     * Starts a background thread and its [Handler].
     */
    private fun startBackgroundThread() {
        // Camera callbacks, captures and ImageReader frames are all posted to this thread's
        // handler. onResume starts it before openCamera so the handler exists when the device and
        // reader are set up.
        backgroundThread = HandlerThread("CameraBackground")
        backgroundThread!!.start()
        backgroundHandler = Handler(backgroundThread!!.looper)
    }

    /**
     * Stops the background thread and its [Handler].
     */
    private fun stopBackgroundThread() {
        // quitSafely lets queued messages finish, and join waits for the thread to end, so camera
        // callbacks stop before onPause returns. The fields are cleared only if the join was not
        // interrupted.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Switch between front camera and back camera
     */
    private fun switchCamera() {
        // Closes the current device before flipping lensFacing, so setUpCameraOutputs picks the
        // other camera. If the texture is not ready, opening waits for the texture listener.
        closeCamera()
        lensFacing = if (lensFacing == 0) 1 else 0
        if (textureView!!.isAvailable) {
            openCamera(textureView!!.width, textureView!!.height)
        } else {
            textureView!!.surfaceTextureListener = textureListener
        }
    }

    /**
     * Ends a shot. It sends one request that cancels the AF trigger and carries the current torch
     * setting, then returns to STATE_PREVIEW and restarts the repeating preview that
     * captureStillPicture stopped. The repeating request is previewRequest, built in onConfigured
     * or by the flash toggle, so it does not carry the AF start trigger.
     */
    private fun unlockFocus() {
        try {
            previewRequestBuilder.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_CANCEL
            )
            applyFlashMode(previewRequestBuilder)
            captureSession?.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler)
            // Go back to the normal preview state
            captureState = STATE_PREVIEW
            captureSession?.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler)
        } catch (e: CameraAccessException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * 多拍layout适配
     */
    private fun updateMultipleUi(isMultiple: Boolean) {
        // In the multi-shot state, the album button is hidden and the cancel button and thumbnail
        // strip are shown; false restores the single-shot layout.
        requireView().findViewById<ImageView>(R.id.btn_photo_album).visibility =
            if (isMultiple) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.btn_take_photo_multiple_cancel).visibility =
            if (isMultiple) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.multiple_selected_pics_layout).visibility =
            if (isMultiple) View.VISIBLE else View.GONE
    }


    /**
     * Returns true when the sensor's long side runs across the display: portrait rotations (0,
     * 180) with a 90 or 270 degree sensor, or landscape rotations with a 0 or 180 degree sensor.
     * Example: ROTATION_0 with a 90-degree sensor gives true. Any other rotation value is logged
     * and treated as not swapped.
     */
    private fun isSensorSwapped(rotation: Int): Boolean {
        var swappedDimensions = false
        when (rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    swappedDimensions = true
                }
            }
            Surface.ROTATION_90, Surface.ROTATION_270 ->
                // 竖屏模式,判断横屏时的情况
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    swappedDimensions = true
                }
            else -> Log.e(TAG, "Display rotation is invalid: $rotation")
        }
        return swappedDimensions
    }

    /**
     * Capture a still picture. This method should be called when we get a response in
     * [captureCallback] from [runLockFocus].
     */
    private fun captureStillPicture() {
        // Returns quietly if the fragment is detached or the device is already gone.
        try {
            val activity = activity
            if (null == activity || null == cameraDevice) {
                return
            }
            val rotation = activity.windowManager.defaultDisplay.rotation

            // This is the CaptureRequest.Builder that we use to take a picture.
            val captureBuilder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
                ?.apply {
                    // Only the ImageReader is a target, so the still frame goes to imageListener.
                    // With takingPicture set, that listener delivers previewBitmap instead of
                    // acquiring this image.
                    imageReader?.surface?.let { addTarget(it) }

                    // Orientation
                    set(
                        CaptureRequest.JPEG_ORIENTATION,
                        (ORIENTATIONS[rotation] + sensorOrientation + 270) % 360
                    )

                    // Use the same AE and AF modes as the preview.
                    set(
                        CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                    )
                    // Uses the same frame-rate range as the preview, chosen by chooseFpsRange.
                    // When no range qualifies, the template's default is kept.
                    val fpsRange = chooseFpsRange()
                    fpsRange?.let {
                        set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, it)
                    }
                    applyFlashMode(this)
                }

            // This callback only records completion through setCaptureCompleted and does not feed
            // process(), so captureState stays at STATE_PICTURE_TAKEN until unlockFocus resets it.
            val CaptureCallback: CameraCaptureSession.CaptureCallback = object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                    AppLogger.logError("Rowan", "CaptureCallback: file:${file}")
                    setCaptureCompleted(true)
                }
            }

            // The repeating preview is stopped and in-flight captures are aborted before the still
            // request, so the still is the next request the session runs. unlockFocus later
            // restarts the preview.
            captureSession?.apply {
                stopRepeating()
                abortCaptures()
                captureBuilder?.build()?.also { captureRequest ->

                    capture(captureRequest, CaptureCallback, null)
                }

            }

        } catch (e: CameraAccessException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Requests the camera permission and runs [callback] once it is granted.
     */
    private fun requestCameraPermission(callback: () -> Unit) {
        // The callback runs only when every requested permission is granted. Partial grants and
        // denials do nothing, which leaves the preview unopened. The interceptor is given the
        // camera message string to show with the request.
        val permissions = XXPermissions.with(this).permission(PermissionUtils.cameraPermissions)
        val message = getString(R.string.common_permission_get_camera_message)
        permissions.interceptor(PermissionUtils.PermissionDescriptionInterceptor(message))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        callback()
                    }
                }
            })
    }

    /**
     * Checks the remaining recognition times and runs [callback] if the limit is not reached,
     * otherwise shows the limit dialog.
     */
    private fun checkOcrTimes(callback: () -> Unit) {
        // The check is made on every word-recognize shutter press. result.status 1 shows a dialog
        // whose buttons do nothing; only guests get a confirm label. Any other status runs
        // callback. A response with isSuccess false does nothing at all, so that press is dropped.
        val ocrTimesRequest = ApiClient.getInstance().getOcrTimes(
            AccountManager.getUid(),
            RomUtils.getDeviceId(requireContext()),
            2
        )
        subscribe(ocrTimesRequest) { entity: BaseEntity<OcrTimesBean> ->
            if (entity.isSuccess) {
                if (entity.result.status == 1) {
                    val title: String
                    val content: String
                    val confirmText: String
                    if (AccountManager.hasUid()) {
                        title = getString(R.string.user_recoginze_dialog_title)
                        content = getString(R.string.user_recoginze_times_limit)
                        confirmText = ""
                    } else {
                        title = getString(R.string.tourist_recoginze_dialog_title)
                        content = getString(R.string.tourist_recoginze_times_limit_long)
                        confirmText = getString(R.string.tourist_recoginze_dialog_confirm)
                    }
                    val builder = CommonDialog.Builder().setTitle(title).setMessage(content)
                    val cancelText = getString(R.string.delete_note_dialog_left_button_text)
                    val dialog = builder.setLeftButton(cancelText) { }
                        .setRightButton(confirmText) { }
                        .build()
                    dialog.showIn(childFragmentManager)
                } else {
                    callback()
                }
            }
        }
    }

    /**
     * Creates a new [CameraCaptureSession] for camera preview.
     */
    private fun createPreviewSession() {
        // Builds previewRequestBuilder with both the texture surface and the reader surface as
        // targets, so every preview frame also reaches imageListener. The session is created with
        // the same two surfaces, because a request may only target surfaces the session was
        // configured with.
        try {
            val texture = textureView.surfaceTexture

            // We configure the size of default buffer to be the size of camera preview we want.
            texture?.setDefaultBufferSize(previewSize.width, previewSize.height)

            // This is the output Surface we need to start preview.
            val surface = Surface(texture)


            // We set up a CaptureRequest.Builder with the output Surface.
            previewRequestBuilder =
                cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            previewRequestBuilder.addTarget(surface)
            imageReader?.surface?.let {
                previewRequestBuilder.addTarget(it)
            }

            // Here, we create a CameraCaptureSession for camera preview.
            cameraDevice?.createCaptureSession(
                listOf(surface, imageReader?.surface),
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                        // The camera is already closed.
                        if (null == cameraDevice) {
                            return
                        }

                        // When the session is ready, we start displaying the preview.
                        captureSession = cameraCaptureSession
                        // The AF mode, fps range and torch are set on the builder before
                        // previewRequest is built. unlockFocus and the flash toggle then reuse a
                        // request that already carries them.
                        try {
                            // Auto focus should be continuous for camera preview.
                            previewRequestBuilder.set(
                                CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                            )
                            val fpsRange = chooseFpsRange()
                            fpsRange?.let {
                                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, it)
                            }
                            applyFlashMode(previewRequestBuilder)
                            // Finally, we start displaying the camera preview.
                            previewRequest = previewRequestBuilder.build()
                            captureSession?.setRepeatingRequest(
                                previewRequest,
                                captureCallback,
                                backgroundHandler
                            )
                        } catch (e: CameraAccessException) {
                            Log.e(TAG, e.toString())
                        }
                    }

                    // A configuration failure is ignored: captureSession stays null and no preview
                    // starts.
                    override fun onConfigureFailed(
                        cameraCaptureSession: CameraCaptureSession
                    ) {
                    }
                },
                null
            )
        } catch (e: CameraAccessException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Closes the current [CameraDevice].
     */
    private fun closeCamera() {
        // Takes cameraLock, so it cannot run while openCamera holds the permit for a device that
        // is still opening. It then closes the session, device and reader in that order and nulls
        // each. The permit is returned in finally.
        try {
            cameraLock.acquire()
            captureSession?.close()
            captureSession = null
            cameraDevice?.close()
            cameraDevice = null
            imageReader?.close()
            imageReader = null
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            cameraLock.release()
        }
    }

    /**
     * Returns true if the last click was less than a second ago.
     */
    private fun isDoubleClick(): Boolean {
        // A tap within 1000 ms of the last accepted one is rejected and does not move
        // lastClickTime, so the window is measured from the last accepted tap.
        if (System.currentTimeMillis() - lastClickTime <= 1000L) {
            return true
        }
        lastClickTime = System.currentTimeMillis()
        return false
    }


    /**
     * 其他按钮事件
     */
    private fun onReservedAction() {

    }

    /**
     * display orientation
     */
    private fun getDisplayOrientation(
        rotation: Int,
        camera: String
    ): Int {
        // Converts the display rotation to degrees and subtracts it from the sensor angle, adding
        // 360 so the result stays in 0..359. Example: a 90-degree sensor gives 90 at ROTATION_0, 0
        // at ROTATION_90, and (90 - 270 + 360) % 360 = 180 at ROTATION_270.
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
            else -> {
                degrees = rotation * 90
            }
        }
        return (sensorOrientation - degrees + 360) % 360
    }

    /**
     * Reads the AE target ranges of cameraId on each call, so it must run after
     * setUpCameraOutputs. It returns null when every range starts below 10 fps, and callers then
     * leave the template's range.
     */
    private fun chooseFpsRange(): Range<Int>? {
        val cameraManager =
            context!!.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val capabilities = try {
            cameraManager.getCameraCharacteristics(cameraId)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
            null
        }
        val fpsThreshold = 10
        val desiredFps = 15

        // Take the first range starting at 10 fps or more, then prefer wider ranges
        // whose lower bound is at most 15 fps.
        val fpsRanges: Array<Range<Int>> =
            capabilities!!.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)!!
        var rangeResult: Range<Int>? = null
        // Example: the ranges [15,15], [7,30], [10,30], [15,30], [30,30] give [15,15] first, then
        // [10,30] because its width of 20 beats 0. [15,30] is narrower and [30,30] starts above
        // 15, so the result is [10,30].
        for (range in fpsRanges) {
            if (range.lower >= fpsThreshold) {
                if (rangeResult != null) {
                    if (range.lower > desiredFps) {
                        continue
                    }
                    if (range.upper - range.lower <= rangeResult.upper - rangeResult.lower) {
                        continue
                    }
                }
                rangeResult = range
            }
        }
        return rangeResult
    }


    /**
     * Latest rotated preview frame. It is replaced every fortieth frame from processExecutor and
     * read by imageListener on the camera thread when a shot is pending. startCropCertificate
     * compares against it by identity before recycling.
     */
    private var previewBitmap: Bitmap? = null

    /**
     * Restores the preview with unlockFocus, then, through ThreadUtils.postTask, stores the bitmap
     * in the current flow's field and calls that flow's handler. Word recognition shares the
     * single-shot path.
     */
    private fun onBitmapCaptured(bitmap: Bitmap?) {
        if (bitmap != null) {
            unlockFocus()
            ThreadUtils.postTask {
                when (takePhotoType) {
                    TAKE_PHOTO_TYPE_SINGLE, TAKE_PHOTO_TYPE_WORD_RECOGNIZE -> {
                        takeBitmap = bitmap
                        onTakePictureFinished()
                    }
                    TAKE_PHOTO_TYPE_MULTIPLE -> {
                        multipleBitmap = bitmap
                        onMultipleCaptured()
                    }
                    TAKE_PHOTO_TYPE_CERTIFICATE -> {
                        originalBitmap = bitmap
                        startCropCertificate()
                    }
                }
            }
        }
    }

    /**
     * Re-arms the shutter first. At five stored shots it only turns the torch icon off and closes
     * the loading dialog. Otherwise it saves the frame to the multi-shot folder on a new thread
     * and posts the list, counter, thumbnail and layout update. The worker closes the loading
     * dialog right after posting, without waiting for the posted task.
     */
    private fun onMultipleCaptured() {
        takingPicture = false
        readyToSave = true
        if (multipleImgs.size == 5) {
            requireView().findViewById<ImageView>(R.id.camera_light)
                ?.setBackgroundResource(R.drawable.camera_light_close)
            flashOn = false
            LoadingDialog.dismissCurrent()
            return
        }
        Thread {
            kotlin.run {
                val path =
                    ImageUtils2.saveBitmapToMultipleDir(
                        activity,
                        multipleBitmap,
                        System.currentTimeMillis().toString() + ""
                    )
                val media = MultipleImgBean()
                media.bitmap = multipleBitmap
                media.imgPath = path
                val bitmap2 = multipleBitmap
                ThreadUtils.postTask {
                    kotlin.run {
                        multipleImgs.add(media)
                        picCount++
                        requireView().findViewById<ImageView>(R.id.multiple_pictures_img)
                            ?.setImageBitmap(bitmap2)
                        requireView().findViewById<TextView>(R.id.pic_num).text =
                            "" + picCount
                        updateMultipleUi(true)
                    }
                }
            }
                .also { LoadingDialog.dismissCurrent() }
        }.start()
    }

    /**
     * Number shown in pic_num. It rises with each added shot, falls on the delete event and is
     * reset by clearMultiplePics, alongside multipleImgs.
     */
    private var picCount = 0

    /**
     * Only every fortieth call (frameCount 0, 40, 80 and so on) does any work, and that work runs
     * on processExecutor so the camera thread is not held. The planes are merged into a reused
     * NV21 buffer, JPEG-encoded at quality 100, decoded back, rotated by getDisplayOrientation and
     * passed to ret. While processExecutor is null, before initUi or after onDestroy, the frame is
     * dropped.
     */
    private fun processYuvFrame(
        yArray: ByteArray,
        uArray: ByteArray,
        vArray: ByteArray,
        previewSize: Size,
        rStride: Int,
        ret: (Bitmap)->Unit
    ) {
        if (frameCount++ % frameInterval == 0) {
            processExecutor?.execute {
                if (yuvBuffer == null || yuvBuffer!!.size < rStride * previewSize.height * 3 / 2) {
                    // The buffer is reallocated when too small, sized as NV21 for the row stride rather than
                    // the visible width. For example, a stride of 1088 and a height of 1080 give
                    // 1088 * 1080 * 3 / 2 = 1762560 bytes.
                    yuvBuffer = ByteArray(rStride * previewSize.height * 3 / 2)
                }
                // The integer ratio of the Y and U array sizes selects the merge helper. Chroma
                // planes about half the size of Y give 2; planes a quarter of its size give 4.
                // Example: a 2073600-byte Y plane with a 1036799-byte U plane gives 2.
                if (yArray.size / uArray.size == 2) {
                    FileUtils.mergeBytesStrided(yArray, uArray, vArray, yuvBuffer, rStride, previewSize.height)
                } else if (yArray.size / uArray.size == 4) {
                    FileUtils.mergeBytes(yArray, uArray, vArray, yuvBuffer, rStride, previewSize.height)
                }
                // The image is declared rStride wide so padded rows line up. The JPEG rect then
                // takes only the first previewSize.width columns, dropping the padding.
                val yuvImage = YuvImage(
                    yuvBuffer, //YUV数据
                    ImageFormat.NV21, //YUV的格式
                    rStride, previewSize.height, null
                )
                val stream = ByteArrayOutputStream()
                yuvImage.compressToJpeg(
                    Rect(0, 0, previewSize.width, previewSize.height),
                    100,  //压缩质量 0-100
                    stream
                )
                val byteArraySrc: ByteArray = stream.toByteArray()
                val options = BitmapFactory.Options()
                options.inSampleSize = 1 //尽量不缩放

                val imgBitmap = BitmapFactory.decodeByteArray(byteArraySrc, 0, byteArraySrc.size, options)
                val matrix = Matrix()
                // Example: a 90-degree sensor at ROTATION_0 turns a 1440x1080 frame into a
                // 1080x1440 portrait bitmap.
                val value: Int = getDisplayOrientation(
                    requireActivity().windowManager.defaultDisplay.rotation,
                    "0"
                )
                matrix.postRotate(value.toFloat())
                val rotatedBitmap = Bitmap.createBitmap(
                    imgBitmap, 0, 0,
                    imgBitmap.width, imgBitmap.height, matrix, false
                )
                ret.invoke(rotatedBitmap)
            }
        }
    }

    /**
     * Counts every frame handed to processYuvFrame, processed or not. With frameInterval 40, a 30
     * fps preview yields a converted bitmap about every 1.3 s.
     */
    private var frameCount = 0
    private val frameInterval = 40 // 每40帧处理一次
    /**
     * Created in initUi and shut down in onDestroy. Its tasks run one after another, so frames are
     * converted one at a time and share yuvBuffer without overlapping.
     */
    private var processExecutor: ExecutorService? = null
    /**
     * Reused across frames and replaced only when it is too small for the current stride and
     * height.
     */
    private var yuvBuffer: ByteArray? = null

    /**
     * Copies the three YUV planes out of the Image, then hands the copies and the Y row stride to
     * processYuvFrame. Non-YUV images are closed without processing. Closing at the end of every
     * call returns the buffer to the reader, which holds at most two images.
     */
    private fun processImage(image: Image, result:(Bitmap)->Unit) {
        val lock = ReentrantLock()
        //分析图像
        if(image.format == ImageFormat.YUV_420_888) {

            val planes = image.planes
            lock.lock()
            val yArray = ByteArray(planes[0].buffer.limit() - planes[0].buffer.position())
            val uArray = ByteArray(planes[1].buffer.limit() - planes[1].buffer.position())
            val vArray = ByteArray(planes[2].buffer.limit() - planes[2].buffer.position())


            if (image.planes.get(0).buffer.remaining() == yArray.size) {
                planes[0].buffer[yArray]
                planes[1].buffer[uArray]
                planes[2].buffer[vArray]
                processYuvFrame(
                    yArray,
                    uArray,
                    vArray,
                    previewSize,
                    planes[0].rowStride,
                    result
                )
            }
            lock.unlock()
        }
        image.close()
    }


    /**
     * Re-arms the shutter, then crops originalBitmap with a CropImageView that is not attached to
     * the layout and turns the result -90 degrees. The crop is saved under the front or back name
     * by how many certificate shots exist. The uncropped frame is saved separately under a
     * timestamp name, and that path is what certificateImgs keeps.
     */
    private fun startCropCertificate() {
        takingPicture = false
        readyToSave = true
        val cropImageView = CropImageView(activity)
        cropImageView.setImageToCrop(originalBitmap)
        Thread {
            kotlin.run {
                cropBitmap = cropImageView.crop()
                cropBitmap = ImageUtils2.rotateBitmap(-90, cropBitmap)

                ImageUtils2.saveBitmapToCertificateDir(
                    cropBitmap,
                    if (certificateImgs.size == 0) getString(R.string.certificate_positive)
                    else getString(R.string.certificate_reverse)
                )
                val path = ImageUtils2.saveBitmapToCertificateDir(
                    originalBitmap,
                    System.currentTimeMillis().toString() + ""
                )
                val media = MultipleImgBean()
                media.bitmap = originalBitmap
                media.imgPath = path
                certificateImgs.add(media)
                // After the first shot, the user is told to turn the card over and the overlay
                // switches to the reverse image. UI calls are posted because this runs on a worker
                // thread.
                if (certificateImgs.size == 1) {
                    ThreadUtils.postTask {
                        kotlin.run {
                            ToastUtils.showTips(activity, getString(R.string.certificate_rotate_tips))
                            GlideHelper.with(activity!!).load(R.mipmap.certificate_reverse)
                                .into(
                                    requireView().findViewById<ImageView>(R.id.bg_certificate)
                                )
                        }
                    }
                }
                // originalBitmap may be the same object as previewBitmap, which imageListener can
                // still hand out, so it is recycled only when it is a different bitmap.
                if (originalBitmap !== previewBitmap) recycleBitmap(originalBitmap)
                recycleBitmap(cropBitmap)
                // The second shot completes the pair. The torch goes off, and the two saved
                // original paths are sent in order as LocalMedia to CertificatePicsPreviewActivity
                // under request 22, whose OK result clears certificateImgs. The overlay then
                // returns to the front image for a new pair.
                if (certificateImgs.size == 2) {
                    ThreadUtils.postTask {
                        requireView().findViewById<ImageView>(R.id.camera_light)
                            ?.setBackgroundResource(R.drawable.camera_light_close)
                    }
                    flashOn = false
                    //证件模式,2张图片完成后,浏览图片
                    val images: MutableList<LocalMedia?> = ArrayList<LocalMedia?>()
                    for (position in certificateImgs.indices) {
                        val media = LocalMedia()
                        media.position = position
                        media.path = certificateImgs[position].imgPath
                        images.add(media)
                    }
                    val intent = Intent(activity, CertificatePicsPreviewActivity::class.java)
                    intent.putExtra("previewSelectList", images as java.io.Serializable?)
                    startActivityForResult(intent, 22)

                    LoadingDialog.dismissCurrent()

                    ThreadUtils.postTask {
                        kotlin.run {
                            GlideHelper.with(activity!!).load(R.mipmap.certificate_positive)
                                .into(
                                    requireView().findViewById<ImageView>(R.id.bg_certificate)
                                )
                        }
                    }
                } else {
                    LoadingDialog.dismissCurrent()
                }
            }
        }.start()

    }

    /**
     * Turns the torch state and icon off, then saves takeBitmap on a worker thread and opens the
     * next screen by mode. Mode 0 saves the original, places takeBitmap in the application's
     * thumbnail field and opens the tailor screen, passing 1 only for word recognition. Other
     * modes save a scan image and open EditNoteBgActivity with the hosting intent's note key under
     * request 21, whose OK result finishes this activity.
     */
    private fun onTakePictureFinished() {
        requireView().findViewById<ImageView>(R.id.camera_light)
            ?.setBackgroundResource(R.drawable.camera_light_close)
        flashOn = false
        Thread {
            kotlin.run {
                if (mode == 0) {
                    val path = ImageUtils2.saveOriginal(takeBitmap)

                    val myApplication = MyApplication.getInstance()
                    myApplication.thumbnail = takeBitmap
                    PhotoTailorActivity.startForWordRecognize(
                        activity,
                        1,
                        "",
                        path,
                        null,
                        if (takePhotoType == TAKE_PHOTO_TYPE_WORD_RECOGNIZE) 1 else 0
                    )
                } else {
                    val path = ImageUtils2.saveScanBitmap(
                        activity, takeBitmap,
                        System.currentTimeMillis().toString() + ""
                    )
                    val intent = Intent(activity, EditNoteBgActivity::class.java)
                    intent.putExtra("key_data", path)
                    intent.putExtra(
                        EditNoteBgActivity.ARG_NOTE_KEY,
                        activity!!.intent.getStringExtra(EditNoteBgActivity.ARG_NOTE_KEY)
                    )
                    startActivityForResult(intent, 21)
                }
            }.also { LoadingDialog.dismissCurrent() }
        }.start()
    }

    /**
     * Drops the shots held in memory, the counter, the multi-shot layout and the files saved in
     * the multi-shot folder. Tab changes away from multi-shot, the exit dialog and event 110025
     * all use it.
     */
    private fun clearMultiplePics() {
        multipleImgs.clear()
        picCount = 0
        updateMultipleUi(false)
        FileUtils.deleteDirectory(File(ImageUtils2.multipleDir))
    }


    /**
     * initialize tab layout
     */
    private fun setupTabLayout() {
        // Tabs are added as certificate, single, multiple, word recognize, which is not the order
        // of the TAKE_PHOTO_TYPE values (certificate is 2 but sits at index 0), so the listener
        // matches tabs by text. The initial tab is index 1 for type 0 and index 3 for any other
        // type. It is selected before the listener is added, so that selection skips the switch
        // code.
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.setVisibility(if (mode == 1) View.GONE else View.VISIBLE)
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.scan_tab_certificate)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.scan_take_photo_single)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.scan_take_photo_multiple)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.scan_take_photo_word_recognize)))
        val tab =
            tabLayout.getTabAt(if (takePhotoType == 0) 1 else 3)
        tab!!.select()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Each branch returns early when its flow is already active. Otherwise it re-arms
                // the shutter, cleans up what the previous flow left (the multi-shot list and
                // files, or the certificate folder, list and overlay image), sets overlay
                // visibility, and only then changes takePhotoType, so the cleanup tests still see
                // the old type.
                if (tab.isSelected) {
                    if (tab.text == getString(R.string.scan_tab_certificate)) {
                        if (takePhotoType == TAKE_PHOTO_TYPE_CERTIFICATE) {
                            return
                        }
                        takingPicture = false
                        readyToSave = true
                        //从拍多图切到证件时,清除多图缓存和照片
                        if (takePhotoType == TAKE_PHOTO_TYPE_MULTIPLE) {
                            clearMultiplePics()
                        }
                        requireView().findViewById<DrawPreviewCropView>(R.id.div).visibility =
                            View.GONE
                        requireView().findViewById<ImageView>(R.id.bg_certificate).visibility =
                            View.VISIBLE
                        takePhotoType = TAKE_PHOTO_TYPE_CERTIFICATE
                    } else if (tab.text == getString(R.string.scan_take_photo_single)) {
                        if (takePhotoType == TAKE_PHOTO_TYPE_SINGLE) {
                            return
                        }
                        takingPicture = false
                        readyToSave = true
                        if (takePhotoType == TAKE_PHOTO_TYPE_MULTIPLE) {
                            clearMultiplePics()
                        } else {
                            // Any previous flow other than multi-shot gets the certificate folder,
                            // list and overlay reset, whether or not they hold anything.
                            FileUtils.deleteDirectory(File(ImageUtils2.certificateDir))
                            certificateImgs.clear()
                            GlideHelper.with(activity!!).load(R.mipmap.certificate_positive)
                                .into(
                                    requireView().findViewById<ImageView>(R.id.bg_certificate)
                                )
                        }
                        requireView().findViewById<DrawPreviewCropView>(R.id.div).visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.bg_certificate).visibility =
                            View.GONE
                        takePhotoType = TAKE_PHOTO_TYPE_SINGLE
                    } else if (tab.text == getString(R.string.scan_take_photo_multiple)) {
                        if (takePhotoType == TAKE_PHOTO_TYPE_MULTIPLE) {
                            return
                        }
                        takingPicture = false
                        readyToSave = true
                        // Entering multi-shot always resets certificate state; the early return
                        // above rules out multi-shot as the previous flow.
                        FileUtils.deleteDirectory(File(ImageUtils2.certificateDir))
                        certificateImgs.clear()
                        GlideHelper.with(activity!!).load(R.mipmap.certificate_positive)
                            .into(requireView().findViewById<ImageView>(R.id.bg_certificate))
                        requireView().findViewById<DrawPreviewCropView>(R.id.div).visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.bg_certificate).visibility =
                            View.GONE
                        takePhotoType = TAKE_PHOTO_TYPE_MULTIPLE
                    } else if (tab.text == getString(R.string.scan_take_photo_word_recognize)) {
                        if (takePhotoType == TAKE_PHOTO_TYPE_WORD_RECOGNIZE) {
                            return
                        }
                        takingPicture = false
                        readyToSave = true
                        if (takePhotoType == TAKE_PHOTO_TYPE_MULTIPLE) {
                            clearMultiplePics()
                        } else {
                            FileUtils.deleteDirectory(File(ImageUtils2.certificateDir))
                            certificateImgs.clear()
                            GlideHelper.with(activity!!).load(R.mipmap.certificate_positive)
                                .into(
                                    requireView().findViewById<ImageView>(R.id.bg_certificate)
                                )
                        }
                        requireView().findViewById<DrawPreviewCropView>(R.id.div).visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.bg_certificate).visibility =
                            View.GONE
                        takePhotoType = TAKE_PHOTO_TYPE_WORD_RECOGNIZE
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
    }


    /**
     * 是否开始自动标识
     *
     * @param autoRecognize
     */
    fun setAutoRecognize(autoRecognize: Boolean) {
        this.autoRecognize = autoRecognize
    }

    /**
     * 标识成功后，本地捕捉图像成功
     *
     * @param captureCompleted
     */
    fun setCaptureCompleted(captureCompleted: Boolean) {
        this.captureCompleted = captureCompleted
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built here because the activity is attached by now and getExternalFilesDir needs it.
        file = File(activity?.getExternalFilesDir(null), "result.jpg")
    }

    /**
     * Acts only on RESULT_OK and handles three request codes: 20 is the album pick, 21 the
     * note-background editor and 22 the certificate preview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 20 && data != null) {
            var uri: Uri?
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.parse(
                    "file:///" + UriUtils.getPath(
                        activity,
                        data.data
                    )
                )
            } else {
                uri = data.data
            }
            if (uri != null) {
                try {
                    val path = UriUtils.getPath(activity, uri)
                    if (!TextUtils.isEmpty(path)) {
                        // The picked file is decoded, turned upright from its EXIF data, scaled to
                        // the screen by the shared renderer and saved as the original before the
                        // tailor screen opens with flag 0. An exception anywhere on that path
                        // shows the no-picture toast.
                        val bitmap = BitmapFactory.decodeFile(path)
                        val resultBitmap =
                            AppUtils.rotateBitmapByExif(path, bitmap)
                        val bitmap2 =
                            ZennoVexRenderer.sharedInstance
                                .scaleToScreen(resultBitmap!!)
                        val path_ = ImageUtils2.saveOriginal(bitmap2)
                        PhotoTailorActivity.startForWordRecognize(
                            activity,
                            1,
                            "",
                            path_,
                            null,
                            0
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.updateAndShow(getString(R.string.toast_no_any_pictures))
                }
            } else {
                ToastUtils.updateAndShow(getString(R.string.toast_no_any_pictures))
            }
        } else if (requestCode == 21) {
            activity?.finish()
        } else if (requestCode == 22) {
            certificateImgs.clear()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_camera_close -> activity?.finish()
            R.id.iv_camera_result_ok -> onReservedAction()
            R.id.iv_camera_take -> {
                //拍多图只拍5张
                if (takePhotoType == TAKE_PHOTO_TYPE_MULTIPLE && multipleImgs.size == 5) {
                    ToastUtils.showWarning(
                        activity,
                        getString(R.string.scan_multiple_pics_max_limit)
                    )
                    return
                }
                // The five-shot check runs before the double-tap check, so a tap blocked at the
                // limit does not update lastClickTime.
                if (isDoubleClick()) {
                    return
                }
                // Word recognition first waits for the server count check, and only if it passes
                // does it show the loading dialog and start the shot. The other flows start at
                // once with the same steps and write the flags directly instead of through the
                // setters.
                if (takePhotoType == TAKE_PHOTO_TYPE_WORD_RECOGNIZE) {
                    checkOcrTimes {
                        LoadingDialog.show(activity, 0, "")
                        takingPicture = true
                        setAutoRecognize(false)
                        setCaptureCompleted(false)
                        runLockFocus()
                    }
                } else {
                    LoadingDialog.show(activity, 0, "")
                    takingPicture = true
                    autoRecognize = false
                    captureCompleted = false
                    runLockFocus()
                }
            }
            R.id.btn_photo_album -> {
                // In mode 0 the button opens the gallery under request 20. In mode 1 onViewCreated
                // gave it a switch icon, and it flips the camera.
                if (mode == 0) {
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.setType("image/*")
                    startActivityForResult(intent, 20)
                } else {
                    switchCamera()
                }
            }
            R.id.camera_light -> {
                // Ignored until a preview session has built the request builder.
                if (!::previewRequestBuilder.isInitialized) return
                flashOn = !flashOn
                val builder = previewRequestBuilder
                // The preview request is rebuilt with idle triggers and restarted, so the torch
                // state reaches the camera at once and survives unlockFocus.
                applyFlashMode(builder)
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
                builder.set(
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE
                )
                previewRequest = builder.build()
                try {
                    captureSession?.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler)
                } catch (e: CameraAccessException) {
                    Log.e(TAG, e.toString())
                }
                requireView().findViewById<ImageView>(R.id.camera_light).setBackgroundResource(
                    if (flashOn) R.drawable.camera_light_open else R.drawable.camera_light_close
                )
            }
            // The exit dialog appears only when multi-shot holds at least one shot; its button
            // runs onExitConfirmed.
            R.id.btn_take_photo_multiple_cancel -> {
                //多拍取消
                if (takePhotoType == TAKE_PHOTO_TYPE_MULTIPLE && multipleImgs.size > 0) {
                    AlertDialog.AlertDialogBuilder(activity)
                        .setMessageRes(0)
                        .setContentRes(R.string.scan_take_photo_multiple_exit_tips)
                        .setRightButton(
                            R.string.scan_take_photo_multiple_exit
                        ) { dialog, which -> onExitConfirmed(dialog, which) }
                        .create()
                        .show()
                }
            }
            R.id.multiple_selected_pics_layout -> {
                //图片预览
                val images: MutableList<LocalMedia?> = ArrayList<LocalMedia?>()
                // Passes every stored path in order and opens the preview at index size - 1, the
                // newest shot.
                for (position in multipleImgs.indices) {
                    val media = LocalMedia()
                    media.position = position
                    media.path = multipleImgs[position].imgPath
                    images.add(media)
                }
                val intent =
                    Intent(activity, MultiplePicturePreviewActivity::class.java)
                intent.putExtra("position", multipleImgs.size - 1)
                intent.putExtra("previewSelectList", images as java.io.Serializable)
                startActivity(intent)
            }
            // Returns from the result bar to the shooting controls.
            R.id.iv_cancel -> setCameraControlsVisible(true)
            R.id.help_light -> {
                //开启关闭格子参考线
                val helpLight = requireView().findViewById<Button>(R.id.help_light)
                // The grid and the button icon follow the toggled selected state; initUi starts
                // the toggle selected.
                helpLight.isSelected = !helpLight.isSelected
                requireView().findViewById<GridLineView>(R.id.gv).setVisibility(
                    if (helpLight.isSelected) View.VISIBLE else View.GONE
                )
                helpLight.setBackgroundResource(
                    if (helpLight.isSelected) R.drawable.help_light_open else R.drawable.help_light_close
                )
            }
            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_camera_new, container, false)
    }

    override fun onDestroy() {
        // shutdown accepts no new frames, though ones already queued still run. Setting the field
        // to null makes later processYuvFrame calls skip. The EventBus registration made in
        // onViewCreated is removed here.
        processExecutor?.shutdown()
        processExecutor = null
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(bean: KeyedTag) {
        when (bean.getKey()) {
            110023 -> {
                activity?.finish()

            }
            110024 -> {
                val position = bean.getTag() as Int
                // The tag must be an Int index inside multipleImgs. After removal the thumbnail
                // reads the new last element, so at least one shot has to remain.
                multipleImgs.removeAt(position)
                picCount--
                requireView().findViewById<ImageView>(R.id.multiple_pictures_img)
                    .setImageBitmap(multipleImgs[multipleImgs.size - 1].bitmap)
                requireView().findViewById<TextView>(R.id.pic_num).text = "" + picCount
            }
            110025 -> clearMultiplePics()
            110026 -> {
                val selectList = bean.getTag() as LocalMedia
                // Only the path changes; the bitmap kept in the entry stays the old one, while the
                // thumbnail is decoded from the new file.
                multipleImgs[selectList.position].imgPath = selectList.getPath()
                if (selectList.position == multipleImgs.size - 1) {
                    requireView().findViewById<ImageView>(R.id.multiple_pictures_img)
                        ?.setImageBitmap(
                            BitmapFactory.decodeFile(
                                selectList.getPath()
                            )
                        )
                }
            }
        }
    }

    override fun onPause() {
        // The camera is closed before the background thread stops, so callbacks fired while the
        // device shuts down still have a live handler.
        closeCamera()
        stopBackgroundThread()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Re-arms the shutter flags in case the screen was left mid-shot, then starts the
        // background thread that openCamera's device and reader callbacks rely on.
        takingPicture = false
        readyToSave = true
        startBackgroundThread()

        // When the screen is turned off and turned back on, the SurfaceTexture is already
        // available, and "onSurfaceTextureAvailable" will not be called. In that case, we can open
        // a camera and start preview from here (otherwise, we wait until the surface is ready in
        // the SurfaceTextureListener).
        if (textureView!!.isAvailable) {
            openCamera(textureView!!.width, textureView!!.height)
        } else {
            textureView!!.surfaceTextureListener = textureListener
        }
    }

    private fun initUi() {
        // The grid toggle starts selected and the torch icon off. processExecutor is created here,
        // so frame conversion starts only after onViewCreated.
        requireView().findViewById<Button>(R.id.help_light).isSelected = true

        requireView().findViewById<ImageView>(R.id.camera_light)
            ?.setBackgroundResource(R.drawable.camera_light_close)

        processExecutor = Executors.newSingleThreadExecutor()
    }

    private fun setUpClickListeners() {
        // Routes every button to onClick. The ?. lookups skip views missing from the layout, while
        // iv_camera_result_ok must exist.
        requireView().findViewById<ImageView>(R.id.btn_photo_album)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_camera_take)?.setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_camera_close)
            ?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_camera_result_ok).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.camera_light)?.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.help_light)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_cancel)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn_take_photo_multiple_cancel)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.multiple_selected_pics_layout)?.setOnClickListener(this)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // initUi and the listeners need the inflated view. mode and takePhotoType are read from
        // the intent before setupTabLayout, which uses both, and textureView is assigned before
        // onResume opens the camera.
        initUi()
        setUpClickListeners()
        EventBus.getDefault().register(this)
        mode = requireActivity().intent.getIntExtra("key_mode", 0)
        takePhotoType = requireActivity().intent.getIntExtra(
            "key_take_photo_type",
            0
        )
        textureView = view.findViewById(R.id.texture)
        setupTabLayout()
        updateMultipleUi(false)
        // Mode 1 hides the grid, the grid toggle and the tips (setupTabLayout already hid the
        // tabs) and reuses the album button as the front/back switch.
        if (mode == 1) {
            requireView().findViewById<Button>(R.id.help_light).visibility = View.GONE
            requireView().findViewById<GridLineView>(R.id.gv).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btn_photo_album)
                .setImageResource(R.mipmap.change_camera)
        }
    }

    /**
     * Holds the shot states for captureCallback, the rotation-to-angle table, the preview size
     * limits and the capture flow constants shared by the tabs and the routing code.
     */
    companion object {
        /**
         * Camera state: Showing camera preview.
         */
        private val STATE_PREVIEW = 0

        /**
         * Filled in init below; captureStillPicture adds sensorOrientation + 270 to the entry for
         * the current rotation. Example: ROTATION_0 maps to 90, so a 90-degree sensor gives (90 +
         * 90 + 270) % 360 = 90 for JPEG_ORIENTATION.
         */
        private val ORIENTATIONS = SparseIntArray()

        /**
         * Tag for the [Log].
         */
        private val TAG = "Camera2BasicFragment"

        /**
         * Camera state: Waiting for the focus to be locked.
         */
        private val STATE_WAITING_LOCK = 1

        /**
         * Camera state: Waiting for the exposure to be precapture state.
         */
        private val STATE_WAITING_PRECAPTURE = 2

        /**
         * Camera state: Waiting for the exposure state to be something other than precapture.
         */
        private val STATE_WAITING_NON_PRECAPTURE = 3

        /**
         * Camera state: Picture was taken.
         */
        private val STATE_PICTURE_TAKEN = 4

        /**
         * Max preview width that is guaranteed by Camera2 API
         */
        private val MAX_PREVIEW_WIDTH = 1440

        /**
         * Max preview height that is guaranteed by Camera2 API
         */
        private val MAX_PREVIEW_HEIGHT = 1080

        /**
         * Values of takePhotoType. Single and word recognize share onTakePictureFinished, and only
         * word recognize triggers the OCR count check.
         */
        private const val TAKE_PHOTO_TYPE_SINGLE = 0
        private const val TAKE_PHOTO_TYPE_MULTIPLE = 1
        private const val TAKE_PHOTO_TYPE_CERTIFICATE = 2
        private const val TAKE_PHOTO_TYPE_WORD_RECOGNIZE = 3

        /**
         * Plain factory. The fragment reads its settings from the hosting activity's intent, not
         * from arguments.
         */
        fun createFragment(): CameraFragment {
            return CameraFragment()
        }

        init {
            ORIENTATIONS.append(Surface.ROTATION_0, 90)
            ORIENTATIONS.append(Surface.ROTATION_90, 0)
            ORIENTATIONS.append(Surface.ROTATION_180, 270)
            ORIENTATIONS.append(Surface.ROTATION_270, 180)
        }

        /**
         * Given `choices` of `Size`s supported by a camera, chooses the smallest one whose
         * width and height are at least as large as the respective requested values, and whose aspect
         * ratio matches with the specified value.
         *
         * @param choices           The list of sizes that the camera supports for the intended output class
         * @param textureViewWidth  The width of the texture view relative to sensor coordinate
         * @param textureViewHeight The height of the texture view relative to sensor coordinate
         * @param maxWidth          The maximum width that can be chosen
         * @param maxHeight         The maximum height that can be chosen
         * @param aspectRatio       The aspect ratio
         * @return The optimal `Size`, or an arbitrary one if none were big enough
         */
        private fun chooseOptimalSize(
            choices: Array<Size>,
            textureViewWidth: Int,
            textureViewHeight: Int,
            maxWidth: Int,
            maxHeight: Int,
            aspectRatio: Size
        ): Size {
            // Collect the supported resolutions that are at least as big as the preview Surface
            val bigEnough: MutableList<Size> = ArrayList<Size>()
            // Collect the supported resolutions that are smaller than the preview Surface
            val notBigEnough: MutableList<Size> = ArrayList<Size>()
            // The aspect test uses integer arithmetic: option.height must equal option.width * h /
            // w after truncation. Example with a 4000x3000 JPEG size: 1440x1080 passes since 1440
            // * 3000 / 4000 = 1080, while 1920x1080 fails since 1920 * 3000 / 4000 = 1440.
            val w = aspectRatio.width
            val h = aspectRatio.height
            for (option in choices) {
                if (option.width <= maxWidth && option.height <= maxHeight &&
                    option.height == option.width * h / w
                ) {
                    // Example: with a request of 1920x1080 and limits of 1440x1080, every 4:3
                    // option is narrower than 1920 and lands in notBigEnough, so the largest of
                    // them, 1440x1080, is returned.
                    if (option.width >= textureViewWidth &&
                        option.height >= textureViewHeight
                    ) {
                        bigEnough.add(option)
                    } else {
                        notBigEnough.add(option)
                    }
                }
            }

            // Pick the smallest of those big enough. If there is no one big enough, pick the
            // largest of those not big enough.
            return if (bigEnough.size > 0) {
                Collections.min(bigEnough, CompareSizesByArea())
            } else if (notBigEnough.size > 0) {
                Collections.max(notBigEnough, CompareSizesByArea())
            } else {
                Log.e(TAG, "Couldn't find any suitable preview size")
                // With no matching size, the first supported size is returned regardless of ratio
                // or limits.
                choices[0]
            }
        }
    }
}
