/*
 * Shows the picked certificate images in a swipeable pager where each page is a crop view, and on
 * confirm writes cropped and uncropped copies into the certificate folder, returning the uncropped
 * paths. The adapter builds each page, and once it is laid out a bean holding the decoded bitmap,
 * the view, the path and the page index is added to imageBeans and sent through the handler, which
 * loads the bitmap into the crop view. Clicks either reset the shown page's crop to the full image
 * or hand a copy of all beans to a worker thread that saves the files and finishes with RESULT_OK.
 */
package com.zendeza.zytnote.activity;

import base.BaseActivity;
import app.notes.viewmodel.NoteEditViewModel;
import com.zendeza.lib.pen.cache.FileUtils;
import app.util.ImageUtils2;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.widget.PreviewViewPager;
import com.zendeza.zytnote.R;
import com.zendeza.zytnote.model.jbean.MultipleImgBean;
import com.zendeza.zytnote.room.bean.NoteEntity;
import com.zendeza.zytnote.widget.LoadingDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CertificatePictureEditActivity extends BaseActivity {
    private PreviewViewPager previewPager;
    private List<LocalMedia> selectList = new ArrayList<>();
    private ImagePagerAdapter adapter;
    private TextView titleView;
    /**
     * Index of the shown page. It is set from the intent and updated on every page change.
     */
    private int position = 0;
    private LayoutInflater inflater;
    /**
     * Grows as pages are built, so it only holds pages the pager has created. A page that is built
     * again adds another bean with the same position.
     */
    private List<MultipleImgBean> imageBeans = new ArrayList<>();
    /**
     * Only the first page built measures its crop view; later pages keep that size.
     */
    private boolean firstLoad = true;
    private int cropWidth = 0;
    private int cropHeight = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_certificate_pictures_edit;
    }

    @Override
    protected void initIntent() {
        position = getIntent().getIntExtra("position", 0);
        // Unchecked cast: the extra must be a serializable List of LocalMedia. The same key
        // carries the result list back.
        selectList = (List<LocalMedia>) getIntent().getSerializableExtra("previewSelectList");
    }

    @Override
    protected void initView() {
        inflater=LayoutInflater.from(this);
        setToolbarTitle(R.string.crop);
        titleView =(TextView) findView(R.id.picture_title);
        previewPager = (PreviewViewPager) findView(R.id.picture_preview_pager);
        setClickListener(R.id.iv_corp);
        setClickListener(R.id.tv_next);
    }

    @Override
    protected void initData() {
        initViewPageAdapterData();
    }

    /**
     * init adapter data
     */
    private void initViewPageAdapterData() {
        // One-based counter, e.g. page index 2 of 5 reads 3/5.
        titleView.setText(position + 1 + "/" + selectList.size());
        adapter = new ImagePagerAdapter();
        previewPager.setAdapter(adapter);
        previewPager.setCurrentItem(position);
        // Keeps one page on each side alive, so the neighbours of the shown page are built, and
        // get beans, before they are visible.
        previewPager.setOffscreenPageLimit(1);
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                titleView.setText(position + 1 + "/" + selectList.size());
                CertificatePictureEditActivity.this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Closes with no enter animation and photo_anim as the exit animation.
        overridePendingTransition(0, R.anim.photo_anim);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            // isFastClick drops a repeated tap on the confirm button.
            if (isFastClick()) {
                return;
            }
            // Copied on the main thread so the worker loops over a fixed snapshot.
            final List<MultipleImgBean> beans = new ArrayList<>(imageBeans);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reverses a copy of imageBeans taken on the main thread, so imageBeans itself
                    // keeps its order.
                    Collections.reverse(beans);
                    // With no beans yet, the thread ends with nothing saved and the activity stays
                    // open.
                    if (beans.size() > 0) {
                        LoadingDialog.showOnUiThread(CertificatePictureEditActivity.this, 0, "");
                        // Empties the certificate folder before writing, so only this run's files
                        // remain in it.
                        FileUtils.deleteDirectory(new File(ImageUtils2.certificateDir));
                        List<LocalMedia> multipleList = new ArrayList<>();
                        for (int i = 0; i < beans.size(); i++) {
                            // Crops to the current corner selection and rotates the result by -90
                            // degrees. It is saved under the front-side name for index 0 and the
                            // back-side name for any later index.
                            Bitmap bitmap = beans.get(i).cropImageView.crop();
                            bitmap = ImageUtils2.rotateBitmap(-90,bitmap);
                            ImageUtils2.saveBitmapToCertificateDir(bitmap, (i==0)?getString(R.string.certificate_positive):getString(R.string.certificate_reverse));

                            // Then saves the uncropped decoded bitmap under the current time in
                            // milliseconds. Only these paths go into the result, each with its
                            // index in the reversed order.
                            bitmap = beans.get(i).bitmap;
                            String imgPath = ImageUtils2.saveBitmapToCertificateDir(bitmap, System.currentTimeMillis() + "");
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPosition(i);
                            localMedia.setPath(imgPath);
                            multipleList.add(localMedia);
                        }
                        // The result reuses the launching intent, replacing its list extra.
                        Intent intent = getIntent();
                        intent.putExtra("previewSelectList", (Serializable) multipleList);
                        setResult(Activity.RESULT_OK, intent);
                        LoadingDialog.dismissCurrent();
                        finish();
                    }
                }
            }).start();
        } else {
            // Fallback index counted from the end of the list: with 3 beans and page 0 it is 2.
            int position1 = imageBeans.size() - 1 - position;
            MultipleImgBean multipleImgBean = null;
            // Takes the first bean whose stored page index matches the shown page.
            for (MultipleImgBean imgBean:imageBeans) {
                if (imgBean.getPosition() == position){
                    multipleImgBean = imgBean;
                    break;
                }
            }
            // Used when the visible page's bean is not in the list yet. If the index is out of
            // range, the click is ignored.
            if (multipleImgBean == null){
                if (position1 < 0 || position1 >= imageBeans.size()) {
                    return;
                }
                multipleImgBean = imageBeans.get(position1);
            }
            switch (v.getId()) {
                case R.id.iv_corp:
                    multipleImgBean.cropImageView.setFullImgCrop();
                    break;
            }
        }
    }

    public class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return selectList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view=inflater.inflate(R.layout.multiple_picture_image_preview,container,false);
            CropImageView cropImageView=view.findViewById(R.id.cv);
            cropImageView.setShowGuideLine(false);

            String path = selectList.get(position).getPath();

            cropImageView.post(new Runnable() {
                @Override
                public void run() {
                    if (firstLoad){
                        cropWidth = cropImageView.getWidth();
                        cropHeight = cropImageView.getHeight();
                        firstLoad = false;
                    }
                    // If the view was not measured, a fixed size of 680 by 1013 is used.
                    if (cropWidth == 0 || cropHeight == 0){
                        cropWidth = 680;
                        cropHeight = 1013;
                    }
                    Bitmap mBitmap = BitmapFactory.decodeFile(path);
                    MultipleImgBean multipleImgBean = new MultipleImgBean();
                    multipleImgBean.setBitmap(mBitmap);
                    multipleImgBean.setCropImageView(cropImageView);
                    multipleImgBean.setImgPath(path);
                    multipleImgBean.setPosition(position);
                    // Each bean gets a new note of type 1 with a generated id.
                    NoteEntity mNoteEntity = new NoteEntity(NoteEditViewModel.Companion.generateId());
                    mNoteEntity.setType("1");
                    // The provider keeps one NoteEditViewModel per class for this activity. So the
                    // factory runs only on the first call, and later beans share that view model,
                    // which holds the first bean's note.
                    NoteEditViewModel mViewModel = new ViewModelProvider(CertificatePictureEditActivity.this, new ViewModelProvider.Factory() {
                        @Override
                        public <T extends ViewModel> T create(Class<T> modelClass) {
                            return (T) new NoteEditViewModel(mNoteEntity, getApplication());
                        }
                    }).get(NoteEditViewModel.class);
                    multipleImgBean.setNote(mNoteEntity);
                    multipleImgBean.setViewModel(mViewModel);
                    imageBeans.add(multipleImgBean);
                    // The bean goes to the handler as message what 1, which sets its bitmap into
                    // the crop view.
                    Message msg = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putSerializable("key_multiple_image_bean", multipleImgBean);
                    msg.setData(b);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
            // Index 0 puts the new page first among the container's children.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page when the data change is
            // notified.
            return POSITION_NONE;
        }
    }

    /**
     * 处理裁剪相关消息
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            Bundle bundle = msg.getData();
            // Message what 0 carries a string under key_data. A non-empty string closes the
            // loading dialog; an empty or missing one shows the crop failure toast.
            if (what == 0) {
                String type = bundle.getString("key_data");
                if (!TextUtils.isEmpty(type)) {
                    LoadingDialog.dismissCurrent();
                } else {
                    showToast(getString(R.string.crop_fail));
                }
            } else {
                // Any other what is treated as a bean message from instantiateItem.
                MultipleImgBean data = (MultipleImgBean) bundle.getSerializable("key_multiple_image_bean");
                data.getCropImageView().setImageToCrop(data.getBitmap());
            }
        }
    };
}
