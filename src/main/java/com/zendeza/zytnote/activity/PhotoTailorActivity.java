/*
 * Lets the user rotate and crop one note photo, then saves the cropped result and opens
 * PhotoSpecialActivity with it. Two static starters fill the intent extras, and initIntent reads
 * them back into fields before initView runs. In mode 1 the picture comes from the app-wide
 * thumbnail or is decoded from the file. In any other mode it comes from a local cached picture
 * for the note, or from a signed remote URL. The bitmap field holds the picture the rotate and
 * crop buttons act on, and a main-thread Handler receives both the loaded image and the path of
 * the saved crop.
 */
package com.zendeza.zytnote.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import app.account.GlideHelper;
import app.account.KeyedTag;
import base.BaseActivity;
import kotlin.jvm.functions.Function1;
import app.download.OssFileManager;
import app.network.BaseObserver;
import app.network.NoteRequests;
import app.network.RxSchedulers;
import app.util.ImageUtils2;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendeza.zytnote.MyApplication;
import com.zendeza.zytnote.R;
import com.zendeza.zytnote.model.jbean.ImageUrl;
import com.zendeza.zytnote.room.bean.NoteEntity;
import com.zendeza.zytnote.widget.LoadingDialog;

import java.io.File;

import me.pqpo.smartcropperlib.view.CropImageView;

import com.bumptech.glide.request.target.CustomTarget;

import kotlin.Unit;

import com.bumptech.glide.request.transition.Transition;

public class PhotoTailorActivity extends BaseActivity {

    private String filePath;
    private int mode;
    private String noteId;
    private NoteEntity note;

    private CropImageView cropView;
    private Bitmap bitmap;

    /**
     * Built with the no-argument constructor, so it runs on the main thread that created the
     * activity. Message what 0 carries the saved crop path under "key_data", and an empty path
     * shows the crop-failed toast. Any other what means the delayed decode has filled bitmap and
     * it can be shown. The loading dialog is dismissed in every branch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String filePath1 = msg.getData().getString("key_data");
                if (!TextUtils.isEmpty(filePath1)) {
                    // Passes both the new cropped file and the original filePath, with the note
                    // and both entry flags, so the next screen knows which route started the flow.
                    PhotoSpecialActivity.launch(PhotoTailorActivity.this, filePath1, noteId, mode, filePath, note, fromEditPhoto, wordRecognize);
                    LoadingDialog.dismissCurrent();
                } else {
                    LoadingDialog.dismissCurrent();
                    showToast(getString(R.string.crop_fail));
                }
            } else {
                LoadingDialog.dismissCurrent();
                cropView.setImageToCrop(bitmap);
            }
        }
    };

    private boolean fromEditPhoto;
    private int wordRecognize = 0;

    /**
     * Does not put key_from_edit_photo, so fromEditPhoto reads back as false.
     */
    public static void startForWordRecognize(Activity context, int mode, String id, String filePath, NoteEntity noteEntity, int wordRecognize) {
        Intent intent = new Intent(context, PhotoTailorActivity.class);
        intent.putExtra("key_data", filePath);
        intent.putExtra("key_mode", mode);
        intent.putExtra("key_id", id);
        intent.putExtra("key_object", noteEntity);
        intent.putExtra("key_is_word_recognize", wordRecognize);
        context.startActivity(intent);
    }

    /**
     * Does not put key_is_word_recognize, so wordRecognize reads back as 0.
     */
    public static void startFromEditPhoto(Activity context, int mode, String id, String filePath, NoteEntity noteEntity, boolean fromEdit) {
        Intent intent = new Intent(context, PhotoTailorActivity.class);
        intent.putExtra("key_data", filePath);
        intent.putExtra("key_mode", mode);
        intent.putExtra("key_id", id);
        intent.putExtra("key_object", noteEntity);
        intent.putExtra("key_from_edit_photo", fromEdit);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_tailor;
    }

    @Override
    protected void initIntent() {
        this.filePath = resolveFilePath();
        // Defaults to 1, so a launch without key_mode takes the file-decode branch in initView.
        this.mode = getIntent().getIntExtra("key_mode", 1);
        this.noteId = getIntent().getStringExtra("key_id");
        this.note = (NoteEntity) getIntent().getSerializableExtra("key_object");
        this.fromEditPhoto = getIntent().getBooleanExtra("key_from_edit_photo", false);
        wordRecognize = getIntent().getIntExtra("key_is_word_recognize", 0);
    }

    @Override
    protected void initView() {
        setToolbarTitle(R.string.crop);
        cropView = (CropImageView) findView(R.id.cv);
        bindClick(R.id.iv_rotate_left);
        bindClick(R.id.iv_rotate_right);
        bindClick(R.id.iv_corp);
        bindClick(R.id.tv_next);
        cropView.setShowGuideLine(false);
        if (mode == 1) {
            // The 100 ms delay gives cropView time to be laid out, so getWidth and getHeight are
            // usable as sampling bounds. View.postDelayed runs this on the main thread, and the
            // result is handed on through the handler with what 1.
            cropView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int widthOfView = cropView.getWidth();
                    int heightOfView = cropView.getHeight();
                    if (MyApplication.Companion.getInstance().getThumbnail() == null) {
                        bitmap = ImageUtils2.decodeSampledFile(filePath, heightOfView, widthOfView);
                    } else {
                        // The shared thumbnail is used instead of decoding the file when one is
                        // set, and onDestroy clears it.
                        bitmap = MyApplication.Companion.getInstance().getThumbnail();
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }, 100);
        } else {//编辑模式
            // In edit mode, a local picture stored for this noteId (type 2) is preferred over any
            // network request.
            String path = ImageUtils2.getPicPath(this, noteId, 2);
            File file = new File(path);
            if (file.exists()) {//如果有本地缩略图,直接显示本地
                loadImage(path);
            } else {
                LoadingDialog.showDialog(this, 0, "");
                // Remote path: fetch the image record for the note, then ask OssFileManager to
                // sign its url and objectKey, and load the signed URL. The dialog is closed on
                // success, handleError and onError alike.
                NoteRequests.Companion.getInstance().getOriginImage2(noteId).compose(RxSchedulers.applyThreadSchedulers()).subscribe(new BaseObserver<ImageUrl>(MyApplication.Companion.getInstance()) {
                    @Override
                    protected void handleError(int code) {
                        super.handleError(code);
                        LoadingDialog.dismissCurrent();
                    }

                    @Override
                    protected void onSuccess(ImageUrl imageUrl) {
                        LoadingDialog.dismissCurrent();
                        String url = imageUrl.url;
                        OssFileManager.Companion.getInstance().getSignedUrl(url, imageUrl.objectKey, new Function1<String, Unit>() {
                            @Override
                            public Unit invoke(String signedUrl) {
                                loadImage(signedUrl);
                                return null;
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingDialog.dismissCurrent();
                    }
                });
            }
        }
    }

    @Override
    protected void onAfterInit() {

    }

    private void loadImage(String url) {
        // Loads as a Bitmap with no disk cache, so every call fetches the source again. Until
        // onResourceReady stores the result in bitmap, all four buttons return early on the null
        // check.
        GlideHelper.with(this).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.ic_default_thumbnail).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                bitmap = resource;
                cropView.setImageToCrop(bitmap);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_rotate_left) {// 左旋转角度
            if (bitmap == null) return;
            // The rotated copy replaces bitmap, so turns accumulate; for example, two left taps
            // give -180 degrees from the loaded image.
            bitmap = ImageUtils2.rotateBitmap(-90, bitmap);
            cropView.setImageToCrop(bitmap);
        } else if (v.getId() == R.id.iv_rotate_right) {// 右旋转角度
            if (bitmap == null) return;
            bitmap = ImageUtils2.rotateBitmap(90, bitmap);
            cropView.setImageToCrop(bitmap);
        } else if (v.getId() == R.id.iv_corp) {// 裁剪全屏
            if (bitmap == null) return;
            cropView.setFullImgCrop();
        } else if (v.getId() == R.id.tv_next) {// 裁剪
            if (bitmap == null) return;
            // isLoading stops a second tap from starting another crop while the dialog is up.
            if (isLoading()) return;
            LoadingDialog.showDialog(PhotoTailorActivity.this, 0, getString(R.string.wait_special));
            // Cropping and saving run on a worker thread. The file is named after the current
            // millisecond time, and the path goes back to the handler as what 0.
            new Thread(new Runnable() {
                public void run() {
                    Bitmap bitmap = cropView.crop();
                    String imagePath = ImageUtils2.saveScanBitmap(PhotoTailorActivity.this, bitmap, System.currentTimeMillis() + "");
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle data = new Bundle();
                    data.putString("key_data", imagePath);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
            ).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the app-wide thumbnail means a later mode-1 open decodes its own file instead
        // of reusing this picture.
        MyApplication.Companion.getInstance().setThumbnail(null);
    }

    @Override
    public void onMessageEvent(KeyedTag keyedTag) {
        super.onMessageEvent(keyedTag);
        // An event with key 110023 closes this screen; other keys get only the base class
        // handling.
        if (keyedTag.getKey() == 110023) {
            finish();
        }
    }

}
