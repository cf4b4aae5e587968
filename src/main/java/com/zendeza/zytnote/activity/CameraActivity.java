/*
 * Runs a full-screen camera that captures pictures in one of four kinds, chosen by tab: single
 * shot, multiple shots (up to five), a two-sided certificate, and word recognition. A shutter
 * click goes through onClick, then through verifyOcrTimes when the kind is word recognition, and
 * then into takePicture. The picture callback passes the JPEG bytes to processSingle,
 * processMultiple or processCertificate according to takePhotoType. Each of these decodes,
 * rotates, scales and saves the image on a worker thread, then either updates thumbnails through
 * runOnUiThread or hands the saved path to another activity. In modes 0 and 2, preview frames are
 * also decoded by ImageDecodeTask so that detected document edges are drawn live. Other screens
 * report back through onActivityResult and EventBus KeyedTag events, which edit the same image
 * lists and counters.
 */
package com.zendeza.zytnote.activity;

import app.account.AccountManager;
import app.account.GlideHelper;
import app.account.KeyedTag;

import app.base.AutoSizeActivity;

import app.dialog.AlertDialog;
import app.dialog.CommonDialog;


import app.network.ApiClient;
import app.network.BaseObserver;
import app.network.RxSchedulers;

import app.util.ToastUtils;

import app.zennovex.ZennoVexRenderer;

import app.util.AppUtils;
import com.zendeza.lib.pen.cache.FileUtils;
import app.util.ImageUtils2;
import app.util.RomUtils;
import app.util.UriUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.entity.LocalMedia;
import com.zendeza.zytnote.NewLoginActivity;
import com.zendeza.zytnote.R;
import com.zendeza.zytnote.camera.CameraPreview;
import com.zendeza.zytnote.model.jbean.MultipleImgBean;
import com.zendeza.zytnote.model.jbean.OcrTimesBean;
import com.zendeza.zytnote.widget.DrawPreviewCropView;
import com.zendeza.zytnote.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The launch mode comes from the "key_mode" extra. Mode 0 keeps the tab bar and makes the gallery
 * button open the album. Modes 1 and 2 hide the tabs and help, and turn that button into a camera
 * switch. The activity registers itself on the default EventBus in onCreate and unregisters in
 * onDestroy.
 */
public class CameraActivity extends AutoSizeActivity implements View.OnClickListener {
    // 当前
    private int mode;

    // 保存笔记的文件夹
    private String folderName;

    // 当前笔记的索引
    private int pageIndex;

    // 相机预览
    private CameraPreview cameraPreview;

    /**
     * Shows either a decoded preview frame or a captured bitmap, with corner points from
     * SmartCropper.scan. processCertificate also reads its cropped bitmap, and it is hidden while
     * the certificate tab shows guideImage.
     */
    private DrawPreviewCropView drawPreviewCropView;

    /**
     * The only uses here are turning off its guide lines in initView and hiding it on retake.
     */
    private CropImageView cropImageView;

    // 拍摄按钮
    private ImageView shutterButton;

    // 缩略图
    private ImageView thumbnailView;

    // 拍摄数量
    private int photoCount;

    // 缩略图列表
    private LinearLayout thumbnailList;
    /**
     * Shows photoCount beside the multi-shot thumbnail.
     */
    private TextView countText;

    // 帮助说明面板
    private View helpPanel;

    // 裁剪预览面板与相机面板
    private View previewPanel;
    /**
     * switchToPreview always sets this panel to the opposite visibility of previewPanel.
     */
    private View cameraPanel;

    // 闪光灯开关按钮
    private ImageView flashButton;

    // 切换/关闭 按钮
    private ImageView closeButton;
    /**
     * Bound to R.id.gallery_button. In mode 0 a click opens the album, otherwise it switches
     * cameras. It is hidden while multi-shot thumbnails are shown.
     */
    private ImageView changeCameraButton;

    // 是否对预览帧进行检边
    private boolean previewEnabled = true;

    private boolean captureEnabled = true;

    // 相机对象
    private Camera camera;

    // 预览数据块解码任务
    private ImageDecodeTask decodeTask;

    /**
     * Tabs are added in a fixed order: 0 certificate, 1 single, 2 multiple, 3 word recognition.
     * Tab indexes do not equal takePhotoType values.
     */
    private TabLayout tabLayout;
    /**
     * Card outline overlay, visible only in the certificate kind. It swaps between the front and
     * reverse images as shots are taken.
     */
    private ImageView guideImage;
    /**
     * Capture kind: 0 single, 1 multiple, 2 certificate, 3 word recognition. It starts from the
     * "key_take_photo_type" extra, then changes through the tab listener, and the picture callback
     * branches on it.
     */
    private int takePhotoType = 0;

    /**
     * Full certificate frame after decode, rotation and scaling. It is set on the picture callback
     * and then read by the worker thread started in processCertificate.
     */
    private Bitmap currentBitmap;
    /**
     * Card region cut out of currentBitmap by drawPreviewCropView, then rotated by -90 degrees
     * before saving.
     */
    private Bitmap processedBitmap;
    private final int maxShots = 19;

    /**
     * Records the time of the last accepted shutter press, and is updated only when a press is
     * accepted.
     */
    private long lastClickTime; // 用于防止快速点击

    /**
     * Written in both branches of processSingle. openTailor reads it when the sure button is
     * pressed.
     */
    private Bitmap tailorBitmap; // 单拍拍照成功回传给外面
    /**
     * Saved multi-shot images in capture order. List positions match the preview positions sent to
     * MultiplePicturePreviewActivity. Event 110024 removes an entry by index and 110026 replaces a
     * path.
     */
    private List<MultipleImgBean> multiImages = new ArrayList<>(); // 多拍
    /**
     * Index 0 holds the front shot and index 1 the reverse. Reaching two entries opens the
     * certificate preview. The list is cleared on request 22 and when switching to a
     * non-certificate tab.
     */
    private List<MultipleImgBean> certificateImages = new ArrayList<>(); // 证件

    /**
     * 识别次数校验通过后的回调
     */
    public interface ConfirmCallback {
        /**
         * Called only when the server reports the recognition count is still under the limit.
         */
        void onConfirmed();
    }

    /**
     * Requests the OCR usage count for the current uid and device id. On success, status 1 shows a
     * limit dialog instead of running the callback; any other status runs the callback. The
     * callback is reached only from onSuccess, so a failed request does not take a picture.
     */
    private void verifyOcrTimes(ConfirmCallback callback) {
        Observable call = ApiClient.getApiService().getOcrTimes(AccountManager.INSTANCE.getUid(), RomUtils.getDeviceId(CameraActivity.this), 2);
        BaseObserver<OcrTimesBean> observer = new BaseObserver<OcrTimesBean>(this) {
            @Override
            protected void handleError(int status) {
                super.handleError(status);
            }

            @Override
            protected void onSuccess(OcrTimesBean bean) {
                String title, content, rightText;
                // Status 1 means the limit is reached.
                if (bean.getStatus() == 1) { // 达到一定次数
                    // A registered user gets an empty right-button label and the user-limit text.
                    // A guest gets the longer guest text and a confirm label.
                    if (AccountManager.INSTANCE.hasUid()) { // 注册用户
                        title = getString(R.string.user_recoginze_dialog_title);
                        content = getString(R.string.user_recoginze_times_limit);
                        rightText = "";

                    } else {// 游客
                        title = getString(R.string.tourist_recoginze_dialog_title);
                        content = getString(R.string.tourist_recoginze_times_limit_long);
                        rightText = getString(R.string.tourist_recoginze_dialog_confirm);
                    }

                    CommonDialog.Builder builder = new CommonDialog.Builder();
                    // The left button only dismisses the dialog. The right button dismisses it and
                    // launches NewLoginActivity, whatever its label.
                    builder.setTitle(title).setMessage(content).setLeftButton(getString(R.string.delete_note_dialog_left_button_text), (commonDialog) -> {
                        commonDialog.dismiss();
                        return null;
                    }).setRightButton(rightText, (commonDialog) -> {
                        commonDialog.dismiss();
                        NewLoginActivity.Companion.launch(CameraActivity.this);
                        return null;
                    });
                    CommonDialog dialog = builder.create();
                    dialog.showIn(getSupportFragmentManager());

                } else { // 未超限，继续拍照
                    // Under the limit, capture goes ahead through the caller's callback.
                    callback.onConfirmed();
                }
            }
        };
        // The request is transformed with RxSchedulers' thread schedulers before subscribing, so
        // the observer receives results on the threads that transformer selects.
        call.compose(RxSchedulers.applyThreadSchedulers()).subscribe(observer);
    }

    /**
     * Resets all multi-shot state: the list, the counter, the controls (back to the pre-shot
     * layout) and the files in ImageUtils2.multipleDir. It is called when leaving the multiple
     * tab, from the close dialog and on event 110025.
     */
    private void clearCaptured() {
        multiImages.clear();
        photoCount = 0;
        updateControlsVisibility(false);
        FileUtils.deleteDirectory(new File(ImageUtils2.multipleDir));
    }

    /**
     * Does nothing until a single shot has set tailorBitmap. Otherwise it saves that bitmap and
     * opens PhotoTailorActivity with its last argument 0. If the save returns an empty path,
     * nothing opens.
     */
    private void openTailor() {
        if (tailorBitmap == null) {
            return;
        }
        String path = ImageUtils2.saveOriginal(tailorBitmap);
        if (!TextUtils.isEmpty(path)) {
            PhotoTailorActivity.startForWordRecognize(CameraActivity.this, 1, "", path, null, 0);
        }
    }

    /**
     * Rejects a press that comes within 1000 ms of the last accepted one. For example, accepted at
     * 5000, then a press at 5800 gives 800 and is dropped without moving lastClickTime. A press at
     * 6000 gives exactly 1000 and is also dropped, and one at 6001 is accepted.
     */
    private boolean isClickTooFast() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime <= 1000) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Decodes, rotates and scales the shot, then shows it in drawPreviewCropView. A worker thread
     * detects corners, crops the card, saves both the crop and the full frame, and records the
     * frame. After the first shot it prompts the user to flip the card. After the second it opens
     * CertificatePicsPreviewActivity with request code 22.
     */
    private void processCertificate(byte[] datas, Camera camera) {
        currentBitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
        // The same rule is used on every capture path: rotate 90 degrees unless the ROM is EMUI or
        // OPPO.
        if (!RomUtils.isEmui() && !RomUtils.isOppo()) {
            currentBitmap = ImageUtils2.rotateBitmap(90, currentBitmap);
        }

        // Scaled to the screen through the shared renderer before display and detection.
        currentBitmap = ZennoVexRenderer.Companion.getSharedInstance().scaleToScreen(currentBitmap);
        drawPreviewCropView.setImageBitmap(currentBitmap);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // SmartCropper.scan returns the corner points. Setting them on the view is what
                // lets getCroppedBitmap cut out that quadrilateral.
                Point[] pointFArray = SmartCropper.scan(currentBitmap);
                drawPreviewCropView.setPoint(pointFArray);
                processedBitmap = drawPreviewCropView.getCroppedBitmap();

                // This -90 rotation is applied whether or not the 90-degree rotation above ran.
                processedBitmap = ImageUtils2.rotateBitmap(-90, processedBitmap);
                // 第一次证件正面：经过裁剪，保存在本地, 两张照片均拍照后, 显示在预览界面
                String side;
                // The crop's file name is chosen by how many sides are already recorded: none
                // gives the front label, one or more gives the reverse label.
                if (certificateImages.size() == 0) {
                    side = getString(R.string.certificate_positive);
                } else {
                    side = getString(R.string.certificate_reverse);
                }
                // 证件保存到本地
                ImageUtils2.saveBitmapToCertificateDir(processedBitmap, side);

                // The full frame is saved under a timestamp name, and this path, not the crop's,
                // is the one added to the list and shown in the preview.
                String path = ImageUtils2.saveBitmapToCertificateDir(currentBitmap, System.currentTimeMillis() + "");

                MultipleImgBean multipleImgBean = new MultipleImgBean();
                multipleImgBean.bitmap = currentBitmap;
                multipleImgBean.imgPath = path;
                certificateImages.add(multipleImgBean);

                // 第一张完成后提示翻面，并切换为反面引导图
                if (certificateImages.size() == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(CameraActivity.this, getString(R.string.certificate_rotate_tips));
                            GlideHelper.with(CameraActivity.this).load(R.mipmap.certificate_reverse).into(guideImage);

                            cameraPreview.setEnabled(true);
                            cameraPreview.startPreview();
                        }
                    });
                }

                recycleBitmap(currentBitmap);
                recycleBitmap(processedBitmap);

                // 两张都拍完后跳转到证件预览界面
                if (certificateImages.size() == 2) {
                    ArrayList<LocalMedia> selectList = new ArrayList<>();
                    for (int i = 0; i < certificateImages.size(); i++) {
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPosition(i);
                        localMedia.setPath(certificateImages.get(i).getImgPath());
                        selectList.add(localMedia);
                    }
                    // 跳转到证件预览界面
                    Intent intent = new Intent(CameraActivity.this, CertificatePicsPreviewActivity.class);
                    intent.putExtra("previewSelectList", selectList);
                    // Request code 22 is matched in onActivityResult, which clears
                    // certificateImages so the next shot counts as the front again.
                    startActivityForResult(intent, 22);
                    LoadingDialog.dismissCurrent();
                    // The flash icon and the front guide are reset on the UI thread for the next
                    // certificate.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 关闭状态
                            flashButton.setBackgroundResource(R.drawable.camera_light_close);
                            // 重置为正面引导图
                            GlideHelper.with(CameraActivity.this).load(R.mipmap.certificate_positive).into(guideImage);
                        }
                    });
                } else {
                    LoadingDialog.dismissCurrent();
                }
            }
        }).start();
    }

    private void processMultiple(byte[] datas, Camera camera) {
        // With five shots already stored, this capture is not saved. The preview stops, the flash
        // icon is reset and the loading dialog is closed.
        if (multiImages.size() == 5) {
            // 已满5张，停止预览
            camera.stopPreview();
            // 关闭状态
            flashButton.setBackgroundResource(R.drawable.camera_light_close);
            LoadingDialog.dismissCurrent();
            return;
        }
        // Decoding, rotating, scaling and saving run off the UI thread. Only the view updates
        // below go back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
                // 非 EMUI/OPPO 机型需旋转90度
                if (!RomUtils.isEmui() && !RomUtils.isOppo()) {
                    bitmap = ImageUtils2.rotateBitmap(90, bitmap);
                }

                bitmap = ZennoVexRenderer.Companion.getSharedInstance().scaleToScreen(bitmap);
                // Each shot is saved to the multiple-shot folder under a timestamp name, which
                // clearCaptured deletes as a whole.
                String path = ImageUtils2.saveBitmapToMultipleDir(CameraActivity.this, bitmap, System.currentTimeMillis() + "");

                MultipleImgBean multipleImgBean = new MultipleImgBean();
                multipleImgBean.bitmap = bitmap;
                multipleImgBean.imgPath = path;
                multiImages.add(multipleImgBean);

                // For example, after the third stored shot the counter becomes 3 and the text
                // below shows "3".
                photoCount++;
                // 将缩略图更新
                Bitmap finalBitmap = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 多张更新缩略图
                        thumbnailView.setImageBitmap(finalBitmap);
                        countText.setText("" + photoCount);
                        // Re-enables tapping and restarts the preview stopped by the capture, then
                        // switches to the layout with the close button and thumbnail.
                        cameraPreview.setEnabled(true);
                        cameraPreview.startPreview();
                        updateControlsVisibility(true);
                    }
                });
                LoadingDialog.dismissCurrent();
            }
        }).start();
    }

    /**
     * Stops the preview and resets the flash icon on the calling thread, then finishes on a
     * worker. Mode 0 rotates, scales and saves the shot, then opens PhotoTailorActivity. Mode 1
     * saves a scan image and opens EditNoteBgActivity with request 21. Any other mode returns the
     * saved path to the caller and finishes.
     */
    private void processSingle(byte[] datas, Camera camera) {
        camera.stopPreview();
        // 关闭状态
        flashButton.setBackgroundResource(R.drawable.camera_light_close);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
                String path;
                if (mode == 0) {
                    if (!RomUtils.isEmui() && !RomUtils.isOppo()) {
                        bitmap = ImageUtils2.rotateBitmap(90, bitmap);
                    }

                    tailorBitmap = bitmap;
                    tailorBitmap = ZennoVexRenderer.Companion.getSharedInstance().scaleToScreen(tailorBitmap);
                    String result = ImageUtils2.saveOriginal(tailorBitmap);
                    // The last argument is 1 when the word-recognition tab (type 3) took the shot,
                    // and 0 for the single tab.
                    PhotoTailorActivity.startForWordRecognize(CameraActivity.this, 1, "", result, null, takePhotoType == 3 ? 1 : 0);
                } else {
                    // In modes other than 0, a front-camera shot is turned 180 degrees. A
                    // back-camera shot follows the usual ROM rule. This path does not scale the
                    // image.
                    if (cameraPreview.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        bitmap = ImageUtils2.rotateBitmap(180, bitmap);
                    } else {
                        if (!RomUtils.isEmui() && !RomUtils.isOppo()) {
                            bitmap = ImageUtils2.rotateBitmap(90, bitmap);
                        }
                    }

                    tailorBitmap = bitmap;
                    if (mode == 1) {
                        path = ImageUtils2.saveScanBitmap(CameraActivity.this, tailorBitmap, System.currentTimeMillis() + "");
                        Intent intent = new Intent(CameraActivity.this, EditNoteBgActivity.class);
                        intent.putExtra("key_data", path);
                        // Forwards the note key from the launching intent, which startWithFolder
                        // puts there.
                        intent.putExtra(EditNoteBgActivity.ARG_NOTE_KEY, getIntent().getStringExtra(EditNoteBgActivity.ARG_NOTE_KEY));
                        startActivityForResult(intent, 21);
                    } else {
                        path = ImageUtils2.saveScanBitmap(CameraActivity.this, tailorBitmap, System.currentTimeMillis() + "");
                        // The launching intent is reused as the result, so the caller gets its own
                        // extras back plus "result_pic_path".
                        Intent intent = getIntent();
                        intent.putExtra("result_pic_path", path);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                LoadingDialog.dismissCurrent();
            }
        }).start();
    }

    /**
     * Modes 1 and 2 hide the tab bar, the help button and panel and the scan tips, and show the
     * switch-camera icon. All four tabs are still added. The listener maps each tab to a
     * takePhotoType value and clears the stored images of the kind being left.
     */
    private void initTabs() {
        tabLayout = findViewById(R.id.type_tabs);
        guideImage = findViewById(R.id.guide_image);
        if (mode == 1 || mode == 2) {
            tabLayout.setVisibility(View.GONE);
            findViewById(R.id.help_button).setVisibility(View.GONE);
            helpPanel.setVisibility(View.GONE);
            findViewById(R.id.scan_tips).setVisibility(View.GONE);
            changeCameraButton.setImageResource(R.mipmap.change_camera);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.scan_tab_certificate)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.scan_take_photo_single)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.scan_take_photo_multiple)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.scan_take_photo_word_recognize)));


        // 默认单拍
        int index = takePhotoType != 0 ? 3 : 1;

        // A type of 0 selects tab 1 (single), and any other type selects tab 3. Selecting before
        // the listener is added means this first selection does not run the switching logic.
        tabLayout.getTabAt(index).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab is identified by its label, not its index.
                if (tab.isSelected()) {
                    // The selected tab is identified by comparing tab.getText() with the label strings
                    // added above, so the four labels must stay distinct.
                    if (tab.getText().equals(getString(R.string.scan_tab_certificate))) {
                        // Choosing the current kind again does nothing, so no data is cleared.
                        // Leaving multiple discards its shots. The crop view is swapped for the
                        // card guide.
                        if (takePhotoType == 2) {
                            return;
                        }

                        // 清理旧数据
                        if (takePhotoType == 1) {
                            clearCaptured();
                        }
                        drawPreviewCropView.setVisibility(View.GONE);
                        guideImage.setVisibility(View.VISIBLE);
                        // 证件
                        takePhotoType = 2;
                    } else if (tab.getText().equals(getString(R.string.scan_take_photo_single))) {
                        // Leaving multiple clears its shots. Leaving any other kind deletes the
                        // certificate folder and list and resets the guide to the front image.
                        if (takePhotoType == 0) {
                            return;
                        }

                        // 清理旧数据
                        if (takePhotoType == 1) {
                            clearCaptured();
                        } else {
                            FileUtils.deleteDirectory(new File(ImageUtils2.certificateDir));
                            certificateImages.clear();
                            GlideHelper.with(CameraActivity.this).load(R.mipmap.certificate_positive).into(guideImage);
                        }
                        drawPreviewCropView.setVisibility(View.VISIBLE);
                        guideImage.setVisibility(View.GONE);
                        // 单拍
                        takePhotoType = 0;
                    } else if (tab.getText().equals(getString(R.string.scan_take_photo_multiple))) {
                        // Multiple shots are kept, because this point is reached only when the
                        // previous kind was not multiple. Certificate data is discarded.
                        if (takePhotoType == 1) {
                            return;
                        }

                        FileUtils.deleteDirectory(new File(ImageUtils2.certificateDir));
                        certificateImages.clear();
                        GlideHelper.with(CameraActivity.this).load(R.mipmap.certificate_positive).into(guideImage);
                        drawPreviewCropView.setVisibility(View.VISIBLE);
                        guideImage.setVisibility(View.GONE);
                        // 多拍
                        takePhotoType = 1;
                    } else if (tab.getText().equals(getString(R.string.scan_take_photo_word_recognize))) {
                        // The same clean-up as the single tab, then the kind becomes word
                        // recognition.
                        if (takePhotoType == 3) {
                            return;
                        }
                        // 清理旧数据
                        if (takePhotoType == 1) {
                            clearCaptured();
                        } else {
                            FileUtils.deleteDirectory(new File(ImageUtils2.certificateDir));
                            certificateImages.clear();
                            GlideHelper.with(CameraActivity.this).load(R.mipmap.certificate_positive).into(guideImage);
                        }
                        drawPreviewCropView.setVisibility(View.VISIBLE);
                        guideImage.setVisibility(View.GONE);
                        // 文字识别
                        takePhotoType = 3;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Every listener is this activity, and onClick branches on the view id.
     */
    private void bindClickListeners() {
        cameraPreview.setOnClickListener(this);
        changeCameraButton.setOnClickListener(this);
        findViewById(R.id.camera_back).setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        findViewById(R.id.sure_button).setOnClickListener(this);
        findViewById(R.id.flash_button).setOnClickListener(this);
        findViewById(R.id.help_button).setOnClickListener(this);
        findViewById(R.id.shot_retake).setOnClickListener(this);
        closeButton.setOnClickListener(this);
        thumbnailList.setOnClickListener(this);
    }

    /**
     * Starts the camera without expecting a result.
     */
    public static void start2(Activity activity, int mode, int takePhotoType) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("key_mode", mode);
        intent.putExtra("key_take_photo_type", takePhotoType);
        activity.startActivity(intent);
    }

    /**
     * The folder name is stored under EditNoteBgActivity.ARG_NOTE_KEY. Mode 1 forwards it to
     * EditNoteBgActivity.
     */
    public static void startWithFolder(Activity activity, int mode, String folderName, int takePhotoType) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("key_mode", mode);
        intent.putExtra(EditNoteBgActivity.ARG_NOTE_KEY, folderName);
        intent.putExtra("key_take_photo_type", takePhotoType);
        activity.startActivity(intent);
    }

    /**
     * Uses request code 69632. The path the caller receives is set by processSingle in modes other
     * than 0 and 1.
     */
    public static void startForResult(Activity activity, int mode, int takePhotoType) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("key_mode", mode);
        intent.putExtra("key_take_photo_type", takePhotoType);
        activity.startActivityForResult(intent, 69632);
    }

    /**
     * Ignores null and already-recycled bitmaps, so calling it twice is harmless.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        bitmap.recycle();
    }

    /**
     * 点击拍照。单拍、文字识别，或多拍将拍第5张、证件已有2张时，会禁用预览的点击
     */
    private void takePicture() {
        if (takePhotoType == 0 || takePhotoType == 3 || (takePhotoType == 1 && multiImages.size() == 4) || (takePhotoType == 2 && certificateImages.size() == 2)) {
            cameraPreview.setEnabled(false);
        }

        // The loading dialog is shown before capture. Each of the three process methods closes it
        // on its own paths.
        LoadingDialog.showOnUiThread(CameraActivity.this, 0, "");

        // The branch is chosen from takePhotoType when the picture arrives, not when the shutter
        // was pressed.
        cameraPreview.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] datas, Camera camera) {
                // 单拍或文字识别
                if (takePhotoType == 0 || takePhotoType == 3) {
                    processSingle(datas, camera);
                } else if (takePhotoType == 1) {
                    processMultiple(datas, camera);
                } else if (takePhotoType == 2) {
                    processCertificate(datas, camera);
                }
            }
        });
    }

    /**
     * 更新界面UI状态
     *
     * @param start true-拍摄中，false-拍摄前
     */
    private void updateControlsVisibility(boolean start) {
        // The switch button and the close/thumbnail controls are shown mutually exclusively.
        changeCameraButton.setVisibility(start ? View.GONE : View.VISIBLE);
        closeButton.setVisibility(start ? View.VISIBLE : View.GONE);
        thumbnailList.setVisibility(start ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after setContentView. initView assigns the view fields that bindClickListeners then
     * uses, so the order matters.
     */
    private void init() {
        folderName = getIntent().getStringExtra("WeiKeFolder");
        pageIndex = getIntent().getIntExtra("CurPageIndex", 0);
        initView();
        bindClickListeners();
    }

    private void initView() {
        // 拍摄预览窗口
        drawPreviewCropView = findViewById(R.id.dpcv_crop_view);
        cameraPreview = findViewById(R.id.camera_preview);
        previewPanel = findViewById(R.id.crop_preview_panel);
        cameraPanel = findViewById(R.id.camera_preview_panel);

        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        cropImageView.setShowGuideLine(false);

        flashButton = (ImageView) findViewById(R.id.flash_button);    // 闪光灯按键
        flashButton.setBackgroundResource(R.drawable.camera_light_close);
        helpPanel = findViewById(R.id.help_panel);
        changeCameraButton = (ImageView) findViewById(R.id.gallery_button);
        shutterButton = (ImageView) findViewById(R.id.shutter_button);    // 拍摄按钮
        closeButton = (ImageView) findViewById(R.id.close_button);    // 关闭按钮
        thumbnailList = (LinearLayout) findViewById(R.id.thumbnail_list);
        thumbnailView = (ImageView) findViewById(R.id.thumbnail_view);    // 缩略图更新
        countText = (TextView) findViewById(R.id.count_text);

        // 初始化标签
        initTabs();

        // The help button starts selected, so its first click deselects it and hides helpPanel.
        findViewById(R.id.help_button).setSelected(true);
        // With previewEnabled true, live edge detection is installed for modes 0 and 2. Mode 1
        // gets no frame callback.
        if ((previewEnabled && mode == 0) || mode == 2) {
            cameraPreview.setPreViewCallBack(new CameraPreview.FrameCallback() {
                @Override
                public void onFrame(byte[] data, Camera camera) {
                    // The camera is kept so that ImageDecodeTask can read the preview size from
                    // it.
                    CameraActivity.this.camera = camera;
                    // 上一帧仍在解码则跳过，尚在等待则取消
                    if (decodeTask != null) {
                        // At most one decode runs at a time. A frame that arrives while one is
                        // running is dropped. A task still waiting is cancelled and replaced by
                        // the newest frame.
                        switch (decodeTask.getStatus()) {
                            case RUNNING:
                                return;
                            case PENDING:
                                decodeTask.cancel(false);
                                break;
                        }
                    }
                    decodeTask = new ImageDecodeTask(data);
                    decodeTask.execute((Void) null);
                }
            });
        }
        // Starts in the pre-shot layout with the switch button visible.
        updateControlsVisibility(false);
    }

    /**
     * With flag true, the crop preview panel is shown over the hidden camera panel. The crop view
     * shows only when the kind is not certificate. INVISIBLE keeps the hidden views' layout space.
     */
    public void switchToPreview(boolean flag) {
        previewPanel.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        cameraPanel.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
        drawPreviewCropView.setVisibility(flag && takePhotoType != 2 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 处理相册选图、编辑背景页与证件预览页返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Request 0x14 is the album pick, 21 is
        // EditNoteBgActivity from mode 1, and 22 is the certificate preview.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 0x14: {
                        if (data == null) {
                            break;
                        }
                        Uri uri;
                        // Below API 24, the URI is rebuilt as a file URI from the resolved path.
                        // From 24 up, the returned URI is used as given.
                        if (Build.VERSION.SDK_INT < 24) {
                            uri = Uri.parse("file:///" + UriUtils.getPath(this, data.getData()));
                        } else {
                            uri = data.getData();
                        }

                        if (uri != null) {
                            try {
                                String path = UriUtils.getPath(CameraActivity.this, uri);
                                if (!TextUtils.isEmpty(path)) {
                                    // 按图片方向校正并缩放后进入裁剪界面
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    bitmap = AppUtils.INSTANCE.rotateBitmapByExif(path, bitmap);
                                    bitmap = ZennoVexRenderer.Companion.getSharedInstance().scaleToScreen(bitmap);
                                    path = ImageUtils2.saveOriginal(bitmap);
                                    PhotoTailorActivity.startForWordRecognize(CameraActivity.this, 1, "", path, null, 0);
                                    // After a successful hand-off the case ends here. An empty
                                    // path falls through without a message, and exceptions are
                                    // logged and shown as a toast.
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure in decoding or saving ends in a no-pictures toast
                                // instead of a crash.
                                Toast.makeText(CameraActivity.this, getString(R.string.toast_no_any_pictures), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(CameraActivity.this, getString(R.string.toast_no_any_pictures), Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    // Set by processSingle in mode 1. Once the background editor returns OK, the
                    // camera has nothing left to do.
                    case 21: {
                        // 拍照返回，直接关闭该页面
                        finish();
                        break;
                    }
                    // Emptying the list makes the next certificate shot be treated as the front
                    // again.
                    case 22:
                        // 证件预览页返回
                        certificateImages.clear();
                        break;
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the preview requests autofocus.
        if (id == R.id.camera_preview) {
            cameraPreview.autoFocus();
        } else if (id == R.id.camera_back) {
            finish();
        } else if (id == R.id.close_button) {
            // With stored multi shots, closing asks for confirmation before clearCaptured. With
            // none, the button does nothing.
            if (takePhotoType == 1 && multiImages.size() > 0) {
                new AlertDialog.AlertDialogBuilder(CameraActivity.this)
                        .setMessageRes(0)
                        .setContentRes(R.string.scan_take_photo_multiple_exit_tips)
                        .setRightButton(R.string.scan_take_photo_multiple_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 1) {
                                    clearCaptured();
                                }
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        } else if (id == R.id.shutter_button) {
            // 多拍已有五张, 不能进行拍照
            if (takePhotoType == 1 && multiImages.size() == 5) {
                // Blocked at five shots before the debounce check, so a refused press does not
                // move lastClickTime.
                ToastUtils.showWarning(CameraActivity.this, getString(R.string.scan_multiple_pics_max_limit));
                return;
            }

            if (isClickTooFast()) {
                return;
            }

            // 文字识别需先校验识别次数
            if (takePhotoType == 3) {
                verifyOcrTimes(new ConfirmCallback() {
                    @Override
                    public void onConfirmed() {
                        takePicture();
                    }
                });
            } else {
                takePicture();
            }
        } else if (id == R.id.thumbnail_list) {
            // 传递已有照片列表给下个页面
            ArrayList<LocalMedia> selectList = new ArrayList<>();
            // Shot paths are passed with their list positions. The preview opens at the last one,
            // so with 3 shots "position" is 2.
            for (int i = 0; i < multiImages.size(); i++) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPosition(i);
                localMedia.setPath(multiImages.get(i).getImgPath());
                selectList.add(localMedia);
            }

            // 跳转到多张拍照预览界面
            Intent intent = new Intent(this, MultiplePicturePreviewActivity.class);
            intent.putExtra("position", multiImages.size() - 1);
            intent.putExtra("previewSelectList", selectList);
            startActivity(intent);
        } else if (id == R.id.sure_button) {
            // Reopens the tailor screen with the last single shot, if there is one.
            openTailor();
        } else if (id == R.id.gallery_button) {
            // 从相册选择图片，其他模式下切换摄像头
            if (mode == 0) {
                Intent getAlbum = new Intent(Intent.ACTION_PICK);
                getAlbum.setType("image/*");
                // 0x14 is the request code handled first in onActivityResult.
                startActivityForResult(getAlbum, 0x14);
            } else {
                cameraPreview.switchCamera();
            }
        } else if (id == R.id.flash_button) {
            // toggleFlash returns the new flash state, and the icon is set to match.
            boolean state = cameraPreview.toggleFlash();
            flashButton.setBackgroundResource(state ? R.drawable.camera_light_open : R.drawable.camera_light_close);
        } else if (id == R.id.help_button) {
            // 显示/隐藏 说明信息
            View button = findViewById(R.id.help_button);
            // Selected state, panel visibility and icon are toggled together, so they stay in
            // step.
            button.setSelected(!button.isSelected());
            helpPanel.setVisibility(button.isSelected() ? View.VISIBLE : View.GONE);
            button.setBackgroundResource(button.isSelected() ? R.drawable.help_light_open : R.drawable.help_light_close);
        } else if (id == R.id.shot_retake) {
            // 重拍
            switchToPreview(true);
            cropImageView.setVisibility(View.INVISIBLE);
            cameraPreview.setEnabled(true);
            cameraPreview.startPreview();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // mode and takePhotoType are read before init, because initTabs and initView branch on
        // both.
        mode = getIntent().getIntExtra("key_mode", 0);
        takePhotoType = getIntent().getIntExtra("key_take_photo_type", 0);
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events are delivered on the main thread. 110023 closes the screen, 110024 deletes a multi
     * shot, 110025 discards all shots, and 110026 replaces an edited shot's path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyedTag keyedTag) {
        if (keyedTag.getKey() == 110023) {
            finish();
        } else if (keyedTag.getKey() == 110024) {
            int index = (Integer) keyedTag.getTag();
            // The Integer is unboxed to int, so List.remove(int) removes by position. For example,
            // from 3 shots, removing index 1 leaves 2, the count shows "2", and the thumbnail
            // shows the former third shot.
            multiImages.remove(index);
            photoCount--;
            thumbnailView.setImageBitmap(multiImages.get(multiImages.size() - 1).getBitmap());
            countText.setText("" + photoCount);
        } else if (keyedTag.getKey() == 110025) {
            clearCaptured();
        } else if (keyedTag.getKey() == 110026) {
            // 预览界面编辑后回调-多张
            LocalMedia localMedia = (LocalMedia) keyedTag.getTag();
            // Only the path is replaced; the stored bitmap is left as it was. The thumbnail is
            // re-decoded from the new file only when the last shot was edited.
            multiImages.get(localMedia.getPosition()).setImgPath(localMedia.getPath());
            if (localMedia.getPosition() == multiImages.size() - 1) {
                thumbnailView.setImageBitmap(BitmapFactory.decodeFile(localMedia.getPath()));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // cameraPreview is assigned in initView, so this guard covers the case where it was never
        // set.
        if (cameraPreview != null) {
            cameraPreview.startMotionDetection();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Motion detection is stopped on every onStop and restarted in onStart.
        if (cameraPreview != null) {
            cameraPreview.stopMotionDetection();
        }
    }

    /**
     * Turns a raw preview frame into an upright bitmap in the background. It then draws that
     * bitmap, with the corners SmartCropper finds, in drawPreviewCropView on the UI thread.
     */
    private class ImageDecodeTask extends AsyncTask<Void, Void, Bitmap> {

        private byte[] previewData;

        public ImageDecodeTask(byte[] data) {
            previewData = data;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // 将预览帧(NV21)转为 JPEG 后解码，并旋转90度
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;

            YuvImage yuvImage = new YuvImage(previewData, ImageFormat.NV21, width, height, null);
            // The stream is presized to the frame length, and the full frame is compressed as JPEG
            // at quality 100 before decoding.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(previewData.length);
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
            byte[] rawImage = baos.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, options);

            // Rotated 90 degrees with no ROM check, unlike the capture paths.
            return ImageUtils2.rotateBitmap(90, bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the UI thread, so corner scanning for live frames happens here on the main
            // thread.
            drawPreviewCropView.setImageBitmap(bitmap);
            drawPreviewCropView.setPoint(SmartCropper.scan(bitmap));
        }
    }
}
