/*
 * Lets the user place a note's background image. It decodes the image from the intent, rotates it
 * by its EXIF angle and draws the note's cached pen strokes over it, with left and right rotation
 * and reset. Confirming posts the image path, its on-screen rectangle and its rotation as an
 * EventBus message with code 10086, then closes with RESULT_OK. The isSaving flag ignores further
 * confirms while the loading dialog is up.
 */
package com.zendeza.zytnote.activity;

import base.BaseActivity;
import app.util.DensityUtils;
import app.util.ImageUtils2;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import com.zendeza.lib.pen.cache.NoteCacheModel;
import com.zendeza.lib.pen.cache.PenCacheManager;
import com.zendeza.lib.pen.model.PenStroke;
import com.zendeza.zytnote.R;
import com.zendeza.zytnote.widget.LoadingDialog;
import com.zendeza.zytnote.widget.TransformativeImageView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import entity.EventMessage;
import entity.ImageItem;
import entity.PenColor;

/**
 * Description: 编辑笔记背景图片
 */

public class EditNoteBgActivity extends BaseActivity {
    /**
     * Intent key for the note id whose stroke cache is loaded.
     */
    public static String ARG_NOTE_KEY = "arg_note_key";
    private TransformativeImageView imageView;
    private String imagePath;
    private String noteKey;
    private Bitmap bitmap;
    private boolean isSaving = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_note_bg;
    }

    @Override
    protected void initIntent() {
        imagePath = getIntent().getStringExtra("key_data");
        noteKey = getIntent().getStringExtra(ARG_NOTE_KEY);
    }

    @Override
    protected void initView() {
        setToolbarTitle(R.string.crop);
        titleBar.setRightImg(R.drawable.ic_menu_ok);
        imageView = (TransformativeImageView) findView(R.id.transformative_image_view);

        setClickListener(R.id.ll_reset);
        setClickListener(R.id.iv_rotate_left);
        setClickListener(R.id.iv_rotate_right);
        // Posted so the view has its size. The bitmap is sampled to that size, with the height
        // passed before the width.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int rotation = ImageUtils2.readExifRotation(imagePath);
                final Bitmap mBitmap = ImageUtils2.decodeSampledFile(imagePath,
                        imageView.getHeight(),
                        imageView.getWidth());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rotation != 0) {
                            bitmap = ImageUtils2.rotateBitmap(rotation,mBitmap);
                        } else {
                            bitmap = mBitmap;
                        }
                        // Loads or creates the cache for noteKey and makes it current, then reads
                        // it back.
                        PenCacheManager.getInstance().getOrCreateCacheData(noteKey, null);
                        NoteCacheModel cacheModel = PenCacheManager.getInstance().getCurrentCache();
                        if (cacheModel != null) {
                            cacheModel.readStrokes(new Function1<ArrayList<PenStroke>, Unit>() {
                                @Override
                                public Unit invoke(ArrayList<PenStroke> penStrokes) {
                                    // With no strokes, the bitmap is not set into the view either.
                                    if (penStrokes == null) {
                                        return null;
                                    }
                                    imageView.setImageBitmap(bitmap);
                                    for (PenStroke penStroke : penStrokes) {
                                        // Action 0 sets the pen color and width, and action 3 sets
                                        // the mark color, before drawing. Any other action is
                                        // drawn with the settings left by earlier strokes.
                                        if (penStroke.getAction() == 0) {
                                            imageView.setStrokeColor(new PenColor(penStroke.getColor(), penStroke.getColorHex()));
                                            imageView.setStrokeWidth(penStroke.getLineWidth());
                                        } else if (penStroke.getAction() == 3) {
                                            imageView.setMarkColor(new PenColor(penStroke.getColor(), penStroke.getColorHex()));
                                        }
                                        imageView.drawStroke(penStroke);
                                    }
                                    return null;
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onRightClick() {
        submitCrop();
    }

    private void submitCrop() {
        // Further confirms are ignored until the activity is destroyed.
        if (isSaving) {
            return;
        }
        isSaving = true;
        LoadingDialog.showDialog(this, 0, getString(R.string.view_loading));
        // The event is built and posted 100 ms later on the main thread, after the loading dialog
        // has been shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventMessage eventMessage = new EventMessage();
                ImageItem imageItem = new ImageItem();
                imageItem.path = imagePath;
                RectF rectF = imageView.getImageRect();
                // Both edges move up by 30 dp, so the height is kept: at density 3, top 100 and
                // bottom 500 become 10 and 410.
                rectF.bottom -= DensityUtils.dp2px(EditNoteBgActivity.this, 30f);
                rectF.top -= DensityUtils.dp2px(EditNoteBgActivity.this, 30f);
                imageItem.rect = rectF;
                imageItem.rotateDegree = imageView.getCurrentRotateDegree();
                eventMessage.data = imageItem;
                eventMessage.code = 10086;
                // Receivers pick this message out by code 10086; its data is the ImageItem.
                org.greenrobot.eventbus.EventBus.getDefault().post(eventMessage);
                setResult(RESULT_OK);
                finish();
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rotate_left:
                imageView.rotateLeft();
                break;
            case R.id.iv_rotate_right:
                imageView.rotateRight();
                break;
            case R.id.ll_reset:
                // Reset sets the decoded bitmap into the view again.
                imageView.setImageBitmap(bitmap);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the guard and closes any loading dialog still shown.
        isSaving = false;
        LoadingDialog.dismissCurrent();
    }
}
