/*
 * Lets the user rotate and crop a photo, then saves the result and hands it to the next screen.
 * initIntent reads the mode, note id, note and flag from the intent. In mode 1, initView decodes
 * the image sized to the crop view, and the handler then makes a first crop for the preview.
 * Rotation acts on either the original or the cropped bitmap, depending on cropPreview. Next saves
 * croppedBitmap on a worker thread, and message 0 brings the saved path back to the main thread.
 */
package com.zendeza.zytnote.activity;

import app.account.KeyedTag;

import app.util.ImageUtils2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import base.BaseActivity;

import com.zendeza.zytnote.R;
import com.zendeza.zytnote.room.bean.NoteEntity;
import com.zendeza.zytnote.widget.LoadingDialog;

import me.pqpo.smartcropperlib.view.CropImageView;

public class PhotoAfterTailorActivity extends BaseActivity {

    private int mode;
    private String noteId;
    private NoteEntity note;
    private String imagePath;
    private CropImageView cropView;
    private ImageView croppedImageView;
    private ImageView cropButton;

    private Bitmap originalBitmap;
    private Bitmap croppedBitmap;
    /**
     * True while the preview image shows croppedBitmap and the crop view is hidden; it starts true
     * to match initView, and after the crop button switches to the crop view nothing sets it back.
     */
    private boolean cropPreview = true;
    private boolean fromEditPhoto;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String imageUrl = msg.getData().getString("key_data");
                if (!TextUtils.isEmpty(imageUrl)) {
                    PhotoSpecialActivity.launch(PhotoAfterTailorActivity.this, imageUrl, noteId, mode, imagePath, note, fromEditPhoto, 0);
                    // An empty or null path counts as a failed save: the dialog is closed and a
                    // toast is shown instead of moving on.
                    LoadingDialog.dismissCurrent();
                } else {
                    LoadingDialog.dismissCurrent();
                    showToast(getString(R.string.crop_fail));
                }
            } else {
                // The decoded original goes into the crop view, and its crop() result becomes the
                // first preview, so croppedBitmap is set before any rotate or Next tap.
                cropView.setImageToCrop(originalBitmap);
                croppedBitmap = cropView.crop();
                croppedImageView.setImageBitmap(croppedBitmap);
            }
        }
    };

    @Override
    protected void initViewModel() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_tailor;
    }

    @Override
    protected void initIntent() {
        imagePath = getImagePath();
        mode = getIntent().getIntExtra("key_mode", 1);
        noteId = getIntent().getStringExtra("key_id");
        note = (NoteEntity) getIntent().getSerializableExtra("key_object");
        fromEditPhoto = getIntent().getBooleanExtra("key_from_edit_photo", false);
    }

    @Override
    protected void initView() {
        setTitleText(R.string.crop);
        cropView = (CropImageView) findView(R.id.cv);
        croppedImageView = (ImageView) findView(R.id.cropped_image);
        cropButton = (ImageView) findView(R.id.iv_corp);
        cropView.setVisibility(View.INVISIBLE);
        croppedImageView.setVisibility(View.VISIBLE);
        cropButton.setImageResource(R.mipmap.scan_re_crop);
        setOnClick(R.id.iv_rotate_left);
        setOnClick(R.id.iv_rotate_right);
        setOnClick(R.id.iv_corp);
        setOnClick(R.id.tv_next);
        cropView.setShowGuideLine(false);
        if (mode == 1) {
            loadBitmap();
        }
    }

    private void loadBitmap() {
        // Posting waits until the crop view has been laid out; before that getWidth and getHeight
        // would return 0.
        cropView.post(new Runnable() {
            @Override
            public void run() {
                int maxWidth = cropView.getWidth();
                int maxHeight = cropView.getHeight();
                originalBitmap = ImageUtils2.decodeSampledFile(imagePath, maxHeight, maxWidth);
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_rotate_left) {
            // In crop mode the original is rotated and cropped again so the selection follows it;
            // in preview only croppedBitmap is rotated and the original stays as decoded.
            if (!cropPreview) {
                originalBitmap = ImageUtils2.rotateBitmap(-90, originalBitmap);
                cropView.setImageToCrop(originalBitmap);
                croppedBitmap = cropView.crop();
            } else {
                croppedBitmap = ImageUtils2.rotateBitmap(-90, croppedBitmap);
            }

        } else if (view.getId() == R.id.iv_rotate_right) {

            if (!cropPreview) {
                originalBitmap = ImageUtils2.rotateBitmap(90, originalBitmap);
                cropView.setImageToCrop(originalBitmap);
                croppedBitmap = cropView.crop();
            } else {
                croppedBitmap = ImageUtils2.rotateBitmap(90, croppedBitmap);
            }
        } else if (view.getId() == R.id.iv_corp) {
            // The first tap only swaps the preview for the crop view and returns before the shared
            // preview update; later taps reset the selection to the whole image.
            if (cropPreview) {
                croppedImageView.setVisibility(View.GONE);
                cropView.setVisibility(View.VISIBLE);
                cropPreview = false;
                cropButton.setImageResource(R.drawable.scan_icon_full);
                return;
            }
            cropView.setFullImgCrop();
            croppedBitmap = cropView.crop();
        } else if (view.getId() == R.id.tv_next) {
            if (isFastClick()) {
                return;
            }
            // In crop mode the current selection is taken now; in preview croppedBitmap already
            // holds the latest crop or rotation.
            if (!cropPreview) {
                croppedBitmap = cropView.crop();
            }
            LoadingDialog.showDialog(this, 0, getString(R.string.wait_special));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file name is the current time in milliseconds as a string.
                    String imageUrl = ImageUtils2.saveScanBitmap(PhotoAfterTailorActivity.this, croppedBitmap, System.currentTimeMillis() + "");
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("key_data", imageUrl);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }).start();
            // Returns so the shared preview update below, meant for the rotate and crop branches,
            // is skipped.
            return;
        } else {
            return;
        }
        // Reached only from the rotate and crop branches, to show the new croppedBitmap.
        croppedImageView.setImageBitmap(croppedBitmap);
    }

    @Override
    public void onMessageEvent(KeyedTag event) {
        super.onMessageEvent(event);
        // Only the event keyed 110023 closes this screen; all events still reach the base class
        // first.
        if (event.getKey() == 110023) {
            finish();
        }
    }
}
