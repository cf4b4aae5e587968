/*
 * Shows the photos passed in through the intent as swipeable pages, each with a crop view, and
 * lets the user rotate, crop to the full image, retake or delete the current page before saving
 * every photo as a note. Each page's posted runnable decodes its bitmap and builds a
 * MultipleImgBean with the bitmap, crop view, path, page index, a new NoteEntity and a view model.
 * It appends the bean to imgBeanList and hands it to the handler, which loads the bitmap into the
 * crop view. Retake and delete change previewList, clear imgBeanList and refresh the adapter so
 * the beans are rebuilt. The done button walks imgBeanList one bean at a time through
 * cropAndUpload, which copies and crops on a worker thread and returns to the main thread before
 * moving to the next index, then closes the screen after the last one.
 */
package com.zendeza.zytnote.activity;

import app.account.AccountManager;
import app.account.KeyedTag;

import com.zendeza.lib.pen.cache.FileUtils;
import app.util.ImageUtils2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;
import app.dialog.CommonDialog;
import app.download.UploadTask;
import app.network.ApiClient;
import app.network.BaseObserver;
import app.network.RxSchedulers;
import app.notes.viewmodel.NoteEditViewModel;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.widget.PreviewViewPager;
import com.zendeza.zytnote.R;
import com.zendeza.zytnote.constants.FileType;
import com.zendeza.zytnote.model.jbean.MultipleImgBean;
import com.zendeza.zytnote.room.bean.NoteEntity;
import com.zendeza.zytnote.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * 照片预览和裁剪
 */

public class MultiplePicturePreviewActivity extends BaseActivity {
    private PreviewViewPager previewPager;
    private PreviewAdapter adapter;
    /**
     * Photos to show; its order defines page indexes and the title counter, and retake and delete
     * edit it in place.
     */
    private List<LocalMedia> previewList = new ArrayList<>();
    /**
     * Beans are added in the order the pages' posted runnables run, so a list index need not equal
     * a page index; it is cleared whenever previewList changes so rebuilt pages refill it without
     * duplicates.
     */
    private List<MultipleImgBean> imgBeanList = new ArrayList<>();
    private TextView titleView;
    private LayoutInflater inflater;
    /**
     * position is the page the toolbar actions act on, kept in sync by onPageSelected; uploadIndex
     * is the imgBeanList index currently being saved by the cropAndUpload chain.
     */
    private int position=0, uploadIndex = 0;
    /**
     * Only the first page whose runnable runs records the crop view's measured size.
     */
    private boolean firstLoad = true;
    private int width = 0, height = 0;
    /**
     * Runs on the main thread: what 0 reports a crop result, and any other what carries a
     * MultipleImgBean whose bitmap is loaded into its own crop view.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            Bundle bundle = msg.getData();
            switch (what) {
                case 0://裁切完成
                    String cropDir = bundle.getString("key_data");
                    // A missing or empty key_data counts as a failed crop and shows a toast
                    // instead of closing the loading dialog.
                    if (!TextUtils.isEmpty(cropDir)) {
                        LoadingDialog.dismissCurrent();
                    } else {
                        showToast(getString(R.string.crop_fail));
                    }
                    break;
                default:
                    MultipleImgBean imgBean = (MultipleImgBean) bundle.getSerializable("key_multiple_image_bean");
                    imgBean.getCropImageView().setImageToCrop(imgBean.getBitmap());
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        initViewPageAdapterData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_multiple_photo_tailor;
    }

    @Override
    protected void initIntentData() {
        // Page to open first, defaulting to 0 when the extra is absent.
        position = getIntent().getIntExtra("position", 0);
        // Replaces the field's initial empty list with the caller's selection, which must be a
        // serializable list of LocalMedia.
        previewList = (List<LocalMedia>) getIntent().getSerializableExtra("previewSelectList");
    }

    @Override
    protected void initView() {
        inflater = LayoutInflater.from(this);
        setToolbarTitle(R.string.crop);
        titleView = findView(R.id.picture_title);
        previewPager = findView(R.id.picture_preview_pager);
        // Every bound view is dispatched by id in onClick.
        bindClick(R.id.iv_rotate);
        bindClick(R.id.iv_corp);
        bindClick(R.id.iv_retake);
        bindClick(R.id.iv_delete);
        bindClick(R.id.tv_next);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the pages untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1001:
                //返回的重拍的照片
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    LocalMedia bean = bundle.getParcelable("key_multiple_image_bean");
                    // The retaken photo takes the current slot, so the list size and page order
                    // stay the same.
                    previewList.remove(position);
                    previewList.add(position, bean);
                    // Clearing the beans before notifyDataSetChanged lets the pages that
                    // getItemPosition forces to rebuild add fresh beans instead of duplicates.
                    imgBeanList.clear();
                    adapter.notifyDataSetChanged();
                    KeyedTag keyedTag = new KeyedTag(110026);
                    keyedTag.setTag(bean);
                    EventBus.getDefault().post(keyedTag);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化预览ViewPager
     */
    private void initViewPageAdapterData() {
        // The counter is one-based, so position 0 of 3 photos reads 1/3.
        titleView.setText((position + 1) + "/" + previewList.size());
        adapter = new PreviewAdapter();
        previewPager.setAdapter(adapter);
        previewPager.setCurrentItem(position);
        // Keeps up to four pages on each side of the current one alive, so their beans are not
        // rebuilt on nearby swipes.
        previewPager.setOffscreenPageLimit(4);
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                titleView.setText((i + 1) + "/" + previewList.size());
                // position must follow the visible page because every toolbar action reads it.
                position = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * PagerAdapter
     */
    public class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return previewList.size();
        }

        /**
         * The position parameter shadows the activity field, so the runnable records this page's
         * index, not the selected page; loading is deferred with post so it runs after the view is
         * attached, still on the main thread.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = inflater.inflate(R.layout.multiple_picture_image_preview, container, false);
            CropImageView cropImageView = contentView.findViewById(R.id.cv);
            cropImageView.setShowGuideLine(false);
            String path = previewList.get(position).getPath();
            cropImageView.post(new Runnable() {
                @Override
                public void run() {
                    if (firstLoad) {
                        width = cropImageView.getWidth();
                        height = cropImageView.getHeight();
                        firstLoad = false;
                    }
                    if (width == 0 || height == 0) {
                        width = 680;
                        height = 1013;
                    }
                    // Decodes the file at full size; BitmapFactory returns null if the path cannot
                    // be decoded.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    MultipleImgBean multipleImgBean = new MultipleImgBean();
                    multipleImgBean.setBitmap(bitmap);
                    multipleImgBean.setCropImageView(cropImageView);
                    multipleImgBean.setImgPath(path);
                    multipleImgBean.setPosition(position);
                    //再对ViewModel进行初始化
                    NoteEntity noteEntity = new NoteEntity(NoteEditViewModel.Companion.generateId());
                    noteEntity.setType("1");
                    // ViewModelProvider keeps one instance per class for this activity, so this
                    // factory runs only for the first page built and later pages receive that same
                    // view model, created with the first page's note.
                    NoteEditViewModel viewModel = new ViewModelProvider(MultiplePicturePreviewActivity.this, new ViewModelProvider.Factory() {
                        @NonNull
                        @Override
                        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                            //noinspection unchecked
                            return (T) new NoteEditViewModel(noteEntity, getApplication());
                        }
                    }).get(NoteEditViewModel.class);
                    multipleImgBean.setNote(noteEntity);
                    multipleImgBean.setViewModel(viewModel);
                    imgBeanList.add(multipleImgBean);
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_multiple_image_bean", multipleImgBean);
                    msg.setData(bundle);
                    // Any what other than 0 takes the handler's bitmap-loading branch.
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
            container.addView(contentView, 0);
            return contentView;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every
            // live page, which is what rebuilds the beans after a retake or delete.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onClick(View v) {
        MultipleImgBean multipleImgBean = null;
        if (v.getId() != R.id.tv_next) {
            //裁切旋转删除
            int reversePosition = imgBeanList.size() - 1 - position;
            boolean isNeedClear = false;
            for (MultipleImgBean multipleImgBean1 : imgBeanList) {
                if (multipleImgBean1.getPosition() == position) {
                    isNeedClear = true;
                    multipleImgBean = multipleImgBean1;
                    break;
                }
            }
            if (!isNeedClear) {
                multipleImgBean = imgBeanList.get(reversePosition);
            }
        }
        // Rotation replaces the bean's bitmap, so repeated taps add 90 degree turns and the later
        // crop works on the rotated image.
        if (v.getId() == R.id.iv_rotate) {//旋转
            Bitmap bitmap = multipleImgBean.getBitmap();
            bitmap = ImageUtils2.rotateBitmap(90, bitmap);
            multipleImgBean.setBitmap(bitmap);
            multipleImgBean.getCropImageView().setImageToCrop(bitmap);
        } else if (v.getId() == R.id.iv_corp) {//裁切
            // Sets the crop selection to the whole image.
            multipleImgBean.getCropImageView().setFullImgCrop();
        } else if (v.getId() == R.id.iv_retake) {
            Intent intent = new Intent(MultiplePicturePreviewActivity.this, ReTakePhotoActivity.class);
            // The current page index is passed along, and the result returns to onActivityResult
            // under request code 1001.
            intent.putExtra("key_multiple_image_bean_position", position);
            startActivityForResult(intent, 1001);
        } else if (v.getId() == R.id.iv_delete) {//删除
            // Nothing is removed until the right button confirms and calls removeCurrentImage.
            new CommonDialog.Builder()
                    .setTitle(getString( R.string.multiple_pics_preview_confirm_tips))
                    .setLeftButton(getString(R.string.cancel), MultiplePicturePreviewActivity::dismissDialog)
                    .setRightButton(getString(R.string.delete_note_dialog_right_button_text), this::removeCurrentImage)
                    .create().showIn(getSupportFragmentManager());
        } else if (v.getId() == R.id.tv_next) {//完成
            // Ignores rapid repeat taps so the save chain starts once.
            if (isFastClick()) return;
            // If no page has built its bean yet, the tap does nothing.
            if (imgBeanList.size() > 0) {
                LoadingDialog.showDialog(MultiplePicturePreviewActivity.this, 0, getString(R.string.label_edit_note_saving));
                // The operation record is sent only for a signed-in user, its result is ignored,
                // and it runs alongside the saves rather than before them.
                if (AccountManager.INSTANCE.hasUid()) {
                    ApiClient.getApiService().addOperateRecord(AccountManager.INSTANCE.getUid(), AccountManager.INSTANCE.getAccessToken(), 1)
                            .compose(RxSchedulers.applyThreadSchedulers())
                            .subscribe(new BaseObserver<Object>(this) {
                                @Override
                                protected void onSuccess(Object o) {
                                }
                            });
                }
                // Starts the sequential chain at the first bean; each later step is started only
                // after the previous bean is handled.
                uploadIndex = 0;
                cropAndUpload(imgBeanList.get(0));
            }
        }
    }

    /**
     * Returns null typed as Unit to fit the Kotlin function type the dialog builder expects.
     */
    private static Unit dismissDialog(CommonDialog commonDialog) {
        commonDialog.dismiss();
        return null;
    }

    private Unit removeCurrentImage(CommonDialog commonDialog) {
        if (previewList.size() > 1) {// 当图片列表大于1个
            KeyedTag keyedTag = new KeyedTag(110024);
            keyedTag.setTag(position);
            EventBus.getDefault().post(keyedTag);
            previewList.remove(position);
            // Deleting the last page steps position back to the new last page, e.g. deleting page
            // 3 of 3 leaves position 1 and the title 2/2.
            if (position >= previewList.size()) {
                position--;
            }
            imgBeanList.clear();
            adapter.notifyDataSetChanged();
            titleView.setText((position + 1) + "/" + previewList.size());
            commonDialog.dismiss();
        } else {//当列表个数为1时跳转回拍照页面
            KeyedTag keyedTag = new KeyedTag(110025);
            EventBus.getDefault().post(keyedTag);
            commonDialog.dismiss();
            finish();
        }
        return null;
    }

    /**
     * 存储裁剪图到本地，并进行上传
     */
    private void cropAndUpload(MultipleImgBean bean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = AccountManager.INSTANCE.getUid();
                String imgPath = bean.getImgPath();
                // The original is copied only when the bean has a path; the crop below runs either
                // way.
                if (!TextUtils.isEmpty(imgPath)) {
                    File originImg = new File(imgPath);
                    // Copies the untouched original into the note's picture location so it can be
                    // uploaded separately from the crop.
                    File destImg = ImageUtils2.createPicFile(MultiplePicturePreviewActivity.this, bean.getNote().getNoteId(), 2);
                    FileUtils.copyFile(originImg, destImg);
                    //添加原图上传任务
                    if (AccountManager.INSTANCE.hasUid()) {
                        UploadTask originUploadTask = new UploadTask(bean.getNote().getNoteId(), FileType.ORIGIN_IMG_FILE, uploadIndex);
                        originUploadTask.setUserId(userId);
                        originUploadTask.setFileName("Origin.png");
                        originUploadTask.setTimestamp(System.currentTimeMillis());
                        originUploadTask.setLocalPath(ImageUtils2.getPicPath(MultiplePicturePreviewActivity.this, bean.getNote().getNoteId(), 2));
                        bean.getViewModel().addUploadTask(originUploadTask);
                    }
                }
                //保存裁切图本地
                String thumbPath = ImageUtils2.saveTouristJpg(MultiplePicturePreviewActivity.this, bean.getNote().getNoteId(), bean.getCropImageView().crop(), 1, false);
                //添加裁切图上传任务
                if (AccountManager.INSTANCE.hasUid()) {
                    UploadTask uploadTask = new UploadTask(bean.getNote().getNoteId(), FileType.IMG_FILE, uploadIndex);
                    uploadTask.setUserId(userId);
                    uploadTask.setFileName("thumbnail.png");
                    uploadTask.setTimestamp(System.currentTimeMillis());
                    uploadTask.setLocalPath(thumbPath);
                    bean.getViewModel().addUploadTask(uploadTask);
                    //创建笔记
                    MultiplePicturePreviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The next bean starts only from this callback, so notes are created
                            // in order, and the success flag does not stop the chain.
                            bean.getViewModel().createNote(bean.getNote(), (success, s) -> {
                                // Finishes after the last index, e.g. three beans end when
                                // uploadIndex is 2.
                                if (uploadIndex == imgBeanList.size() - 1) {
                                    LoadingDialog.dismissCurrent();
                                    showToast(getString(R.string.multiple_pics_upload_complete));
                                    KeyedTag keyedTag = new KeyedTag(110023);
                                    EventBus.getDefault().post(keyedTag);
                                    finish();
                                    overridePendingTransition(0, R.anim.photo_anim);
                                    // The temporary folder is deleted only after the last bean has
                                    // been handled.
                                    FileUtils.deleteDirectory(new File(ImageUtils2.multipleDir));
                                } else {
                                    uploadIndex = uploadIndex + 1;
                                    cropAndUpload(imgBeanList.get(uploadIndex));
                                }
                                return null;
                            });
                        }
                    });

                } else {//如果未登录的时候直接使用本地图片
                    MultiplePicturePreviewActivity.this.runOnUiThread(this::uploadNext);
                }
            }

            /**
             * 上传完成后续操作
             */
            private void uploadNext() {
                if (uploadIndex == imgBeanList.size() - 1) {
                    LoadingDialog.dismissCurrent();
                    showToast(getString(R.string.multiple_pics_upload_complete));
                    KeyedTag keyedTag = new KeyedTag(110023);
                    EventBus.getDefault().post(keyedTag);
                    KeyedTag keyedTag1 = new KeyedTag(110027);
                    EventBus.getDefault().post(keyedTag1);
                    finish();
                    overridePendingTransition(0, R.anim.photo_anim);
                    FileUtils.deleteDirectory(new File(ImageUtils2.multipleDir));
                } else {
                    uploadIndex = uploadIndex + 1;
                    cropAndUpload(imgBeanList.get(uploadIndex));
                }
            }
        }).start();
    }

    /**
     * Plays the same exit animation as a completed save.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, R.anim.photo_anim);
    }

}
