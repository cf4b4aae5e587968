/*
 * Lets the user pick one of four filtered versions of a decoded photo, turn it in quarter turns
 * and fine-tune brightness, contrast and saturation, then saves the result as a note picture. The
 * image is decoded on a worker thread and handed to loadHandler on the main thread, which builds
 * the filter strip and selects the third filter. sourceBitmap holds the chosen filter's unrotated
 * bitmap and displayBitmap holds what is shown and saved. applyRotation and applyColorAdjust
 * rebuild displayBitmap from sourceBitmap, rotateCount and the three colour factors. Saving runs
 * on a worker thread and ends in word recognition, a view-model save or a direct finish, while the
 * saving flag blocks repeat saves.
 */
package com.zendeza.zytnote.activity;

import app.account.AccountManager;
import app.account.KeyedTag;

import base.BaseActivity;
import androidx.core.content.ContextCompat;
import app.download.UploadTask;
import org.greenrobot.eventbus.EventBus;
import app.model.FilterItem;
import app.network.ApiClient;
import app.network.BaseObserver;
import app.network.RxSchedulers;
import app.popup.PicFineTunePopup;
import app.share.NetworkUtils;
import app.util.ToastUtils;
import com.zendeza.lib.pen.cache.FileUtils;
import app.util.ImageUtils;
import app.util.ImageUtils2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function2;

import app.notes.viewmodel.NoteEditViewModel;

import com.zendeza.zytnote.R;
import com.zendeza.zytnote.constants.FileType;
import com.zendeza.zytnote.room.RoomAiWriterDatabase;
import com.zendeza.zytnote.room.bean.NoteEntity;
import com.zendeza.zytnote.scan.ScanWordPreviewActivity;
import com.zendeza.zytnote.widget.LoadingDialog;

import note.paging.NetworkState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

public class PhotoSpecialActivity extends BaseActivity {

    /**
     * 滤镜选择布局
     */
    private LinearLayout filterContainer;

    /**
     * 单张过滤后的照片展示
     */
    private CropImageView bigImageView;
    /**
     * Filter choices in strip order; index i matches the tag of the i-th strip view, and after
     * selectFilter at most one item has selected set.
     */
    private List<FilterItem> filterItems;

    private LinearLayout bottomLayout;

    private ImageView fineTuneButton;
    /**
     * 当前选中滤镜的图片 用作旋转与调节的基础图片
     */
    private Bitmap sourceBitmap;

    /**
     * The rotated, colour-adjusted image shown in the big view and written as the thumbnail on
     * finish; the rotate buttons turn it in place instead of rebuilding it from sourceBitmap.
     */
    private Bitmap displayBitmap;
    /**
     * 亮度
     */
    private float brightness = 1.0f;

    /**
     * Contrast factor, set to progress divided by 50, so the default progress 50 gives 1.0
     * (unchanged), 0 gives 0 and 100 gives 2.0.
     */
    private float contrast = 1.0f;

    /**
     * Same progress / 50 mapping as contrast, passed to ColorMatrix.setSaturation, where 0 is
     * fully grey and 1 leaves colours as they are.
     */
    private float saturation = 1.0f;

    /**
     * Slider positions given to a new fine-tune popup so it reopens at the last values; 50 maps to
     * a factor of 1.0 for all three.
     */
    private int brightnessProgress = 50;

    private int contrastProgress = 50;

    private int saturationProgress = 50;

    /**
     * When true, a successful view-model save reopens EditPhotoActivity with the note.
     */
    private boolean fromEditPhoto;

    /**
     * Net quarter turns: +1 per +90 button press, -1 per -90 press; applyRotation replays it
     * modulo 4 when a filter is chosen.
     */
    private int rotateCount;

    /**
     * Read with default 0; a value of 1 sends the saved thumbnail to ScanWordPreviewActivity
     * instead of saving the note at once.
     */
    private int wordRecognizeMode;

    private String imagePath;

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there even
     * though the message comes from the decode thread in initData.
     */
    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // BitmapFactory.decodeFile gives null when the file can't be decoded, which lands in
            // the toast branch.
            if (sourceBitmap != null) {
                bigImageView.setImageBitmap(displayBitmap);
                filterContainer = findView(R.id.ll_container);
                filterItems = new ArrayList<>();

                // A mutable ARGB_8888 copy that every filter item is derived from, so the filters
                // start from the same pixels.
                Bitmap bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

                filterItems.add(new FilterItem(bitmap, false, getString(R.string.original)));
                filterItems.add(new FilterItem(ImageUtils.adjustBrightness(bitmap, 60), false, getString(R.string.brighten_up)));
                // The enhance item is created already marked selected, and selectFilter(2) below
                // picks it, so the sharpened and brightened version is the first one shown.
                filterItems.add(new FilterItem(ImageUtils.adjustBrightness(SmartCropper.sharp(bitmap), 70), true, getString(R.string.enhance)));
                filterItems.add(new FilterItem(ImageUtils.toGrayscale(bitmap), false, getString(R.string.gray_scale)));

                refreshFilterItems();
                selectFilter(2);
            } else {
                showToast("图片解析失败");
            }
        }
    };

    /**
     * Starts this screen with the image to edit under key_data and the original under key_object;
     * noteId may be empty for a new note, and a null noteEntity makes initViewModel create one.
     */
    public static void launch(Activity activity, final String imagePath, String noteId, int mode, final String originImagePath, NoteEntity noteEntity, boolean fromEditPhoto, int isWordRecognize) {
        Intent intent = new Intent(activity, PhotoSpecialActivity.class);
        intent.putExtra("key_data", imagePath);
        intent.putExtra("key_id", noteId);
        intent.putExtra("key_mode", mode);
        intent.putExtra("key_object", originImagePath);
        intent.putExtra("key_object_arr", noteEntity);
        intent.putExtra("key_from_edit_photo", fromEditPhoto);
        intent.putExtra("key_is_word_recognize", isWordRecognize);
        activity.startActivity(intent);
    }

    /**
     * Id of the note being edited; empty means a new note, which changes the dialog text, triggers
     * the operate record call and changes how imgId is chosen on save.
     */
    private String noteId;

    private String originImagePath;

    /**
     * Defaults to 1 when the extra is missing; only the thumbnail upload file name depends on it.
     */
    private int mode;

    private NoteEntity noteEntity;

    /**
     * Rebuilds the whole strip from filterItems on each call, so selection marks follow the
     * selected flags set by selectFilter.
     */
    public void refreshFilterItems() {
        if (filterContainer.getChildCount() > 0) {
            filterContainer.removeAllViews();
        }

        for (int i = 0; i < filterItems.size(); i++) {
            FilterItem item = filterItems.get(i);

            // Inflating with the container as root attaches the new item and returns the container
            // itself, not the item.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.item_img_special, filterContainer);
            // The container was cleared and gains one child per pass, so child i is the item just
            // inflated.
            View inflate = linearLayout.getChildAt(i);
            // The tag carries the list index so the shared click handler knows which filter to
            // select.
            inflate.setTag(i);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    selectFilter(index);
                }
            });
            TextView textView = inflate.findViewById(R.id.tv_name);
            ImageView iv = inflate.findViewById(R.id.iv);
            iv.setImageBitmap(item.bitmap);
            View ivSelect = inflate.findViewById(R.id.iv_select);
            if (item.selected) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
            }
            textView.setText(item.label);
            textView.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Starts at -1 so the first selectFilter call, from loadHandler, is never skipped as a repeat.
     */
    private int selectedIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_specia;
    }

    private NoteEditViewModel viewModel;

    /**
     * Reads noteId and noteEntity, which initData fills from the intent, so it expects initData to
     * have run first.
     */
    @Override
    protected void initViewModel() {
        if (noteEntity == null) {
            // A new note gets the passed id if there is one, otherwise a generated id, and type
            // "1".
            noteEntity = new NoteEntity(TextUtils.isEmpty(noteId) ? NoteEditViewModel.Companion.generateId() : noteId);
            noteEntity.setType("1");
        }
        // The factory hands noteEntity to the view model; the unchecked cast holds because only
        // NoteEditViewModel is requested.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new NoteEditViewModel(noteEntity, getApplication());
            }
        }).get(NoteEditViewModel.class);
        viewModel.getResultState().observe(this, new Observer<NetworkState>() {
            @Override
            public void onChanged(NetworkState networkState) {
                // Any result status clears saving, so the finish button works again after a
                // failure.
                saving = false;
                switch (networkState.getStatus()) {
                    case SUCCESS:
                        showToast(R.string.save_img_success);
                        LoadingDialog.dismissCurrent();
                        // Posts key 110023 before finishing so other screens can refresh their
                        // data.
                        KeyedTag DataSetChanged = new KeyedTag(110023);
                        EventBus.getDefault().post(DataSetChanged);
                        finish();
                        if (fromEditPhoto) {
                            Intent intent = new Intent(PhotoSpecialActivity.this,
                                EditPhotoActivity.class);
                            intent.putExtra("arg_note_bean", noteEntity);
                            startActivity(intent);
                        }
                        break;
                    case FAILED:
                        // Only a failure tagged 0 shows a toast, chosen by network availability;
                        // every failure closes the loading dialog.
                        int tag = (Integer) networkState.getTag();
                        if (tag == 0) {
                            if (NetworkUtils.isNetworkAvailable()) {
                                ToastUtils.showToast(PhotoSpecialActivity.this, getString(R.string.toast_edit_note_save_failed));
                            } else {
                                ToastUtils.showToast(PhotoSpecialActivity.this, getString(R.string.toast_edit_note_save_failed_no_net));
                            }
                        }
                        LoadingDialog.dismissCurrent();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        originImagePath = getIntent().getStringExtra("key_object");
        imagePath = getIntent().getStringExtra("key_data");
        noteId = getIntent().getStringExtra("key_id");
        noteEntity = (NoteEntity) getIntent().getSerializableExtra("key_object_arr");
        fromEditPhoto = getIntent().getBooleanExtra("key_from_edit_photo", false);
        mode = getIntent().getIntExtra("key_mode", 1);
        wordRecognizeMode = getIntent().getIntExtra("key_is_word_recognize", 0);

        bigImageView = findView(R.id.iv_big);
        bigImageView.setShowGuideLine(false);
        // post defers this until after the first layout pass of the view.
        bigImageView.post(new Runnable() {
            @Override
            public void run() {
                cropHeight = bigImageView.getHeight();

                // Decoding runs off the main thread; the result is handed to loadHandler, which
                // touches the views on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sourceBitmap = BitmapFactory.decodeFile(imagePath);
                        // Both fields start as the same decoded bitmap, with no rotation or
                        // adjustment applied.
                        displayBitmap = sourceBitmap;
                        Message msg = new Message();
                        msg.what = 0;
                        loadHandler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }

    @Override
    protected void initView() {
        setTitle(R.string.effect);

        bottomLayout = findView(R.id.rl_bot);
        fineTuneButton = findView(R.id.iv_fine_tune);
        fineTuneButton.setSelected(false);

        bindClick(R.id.iv_rotate_left);
        bindClick(R.id.iv_rotate_right);
        bindClick(R.id.iv_fine_tune);
        bindClick(R.id.tv_finish);
    }


    /**
     * Makes the filter at index the new sourceBitmap and rebuilds displayBitmap from it. Example:
     * with rotateCount 1 and the grey item tapped, the grey bitmap is turned once by 90 and
     * recoloured.
     */
    public void selectFilter(final int index) {
        if (index == selectedIndex) {
            //当前已经被选择中
            return;
        }
        for (int i = 0; i < filterItems.size(); i++) {
            FilterItem item = filterItems.get(i);
            item.selected = i == index;
            if (item.selected) {
                sourceBitmap = item.bitmap;
            }
        }
        // Must follow the sourceBitmap update, since applyRotation reads it; selectedIndex is set
        // only afterwards.
        applyRotation();
        selectedIndex = index;
        refreshFilterItems();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.iv_rotate_left) {
            // Turns the current displayBitmap, so colour adjustments already in it are kept, and
            // counts the turn so a later filter change can replay it.
            displayBitmap = ImageUtils2.rotateBitmapSafe(-90, displayBitmap);
            bigImageView.setImageBitmap(displayBitmap);
            rotateCount--;
        } else if (v.getId() == R.id.iv_rotate_right) {
            displayBitmap = ImageUtils2.rotateBitmapSafe(90, displayBitmap);
            bigImageView.setImageBitmap(displayBitmap);
            rotateCount++;
        } else if (v.getId() == R.id.iv_fine_tune) {
            // Only one popup at a time; a press while one is open does nothing.
            if (fineTunePopup == null) {
                fineTunePopup = new PicFineTunePopup(PhotoSpecialActivity.this, brightnessProgress, contrastProgress
                    , saturationProgress);
                fineTunePopup.setCallback(new Function2<Integer, Integer, Unit>() {
                    @Override
                    public Unit invoke(Integer integer, Integer integer2) {
                        // First argument picks the slider (0 brightness, 1 contrast, otherwise
                        // saturation); the second is its progress. Example: brightness 30 gives
                        // (50 + 30) / 100 = 0.8, progress 0 gives 0.5 and 100 gives 1.5.
                        if (integer == 0) {
                            brightnessProgress = integer2;
                            brightness = (50 + integer2) / 100.0f;
                        } else if (integer == 1) {
                            contrastProgress = integer2;
                            contrast = integer2 / 50.0f;
                        } else {
                            saturationProgress = integer2;
                            saturation = integer2 / 50.0f;
                        }
                        // The rotated, unadjusted base is built once per popup session, so each
                        // slider move recolours that base instead of stacking adjustments on an
                        // already adjusted image.
                        if (adjustedBitmap == null) {
                            adjustedBitmap = applyRotation();
                        }
                        applyColorAdjust(adjustedBitmap, true);
                        return null;
                    }
                });
                fineTunePopup.showAbove(bottomLayout);
                // The button's selected state is flipped on show and flipped back on dismiss, so
                // it marks that the popup is open.
                fineTuneButton.setSelected(!fineTuneButton.isSelected());
                fineTunePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        fineTuneButton.setSelected(!fineTuneButton.isSelected());
                        // Clearing both lets the next press make a fresh popup and rebuild the
                        // base from the current rotation.
                        fineTunePopup = null;
                        adjustedBitmap = null;
                    }
                });
            }
        } else if (v.getId() == R.id.tv_finish) {
            // Nothing to save if decoding failed or hasn't finished yet.
            if (sourceBitmap == null) {
                return;
            }

            if (isBusy()) return;
            if (saving) {
                return;
            }

            // New notes show the saving label; edited notes show the other string.
            LoadingDialog.showDialog(this, 0, getString(TextUtils.isEmpty(noteId) ? R.string.label_edit_note_saving : R.string.reset_go_on));
            // For a new note with a signed-in account, an operate record is sent; its result is
            // ignored.
            if (TextUtils.isEmpty(noteId)) {
                AccountManager accountManager = AccountManager.INSTANCE;
                if (accountManager.hasUid()) {
                    ApiClient.getApiService().addOperateRecord(accountManager.getUid(), accountManager.getAccessToken(), 1)
                            .compose(RxSchedulers.applyThreadSchedulers())
                            .subscribe(new BaseObserver<Object>(this) {
                                @Override
                                protected void onSuccess(Object bean) {
                                }
                            });
                }
            }
            // File copies and the thumbnail write run on a worker thread; UI work is sent back
            // with runOnUiThread.
            new Thread(new Runnable() {
                private void finishSave() {
                    showToast(R.string.save_img_success);
                    LoadingDialog.dismissCurrent();
                    KeyedTag DataSetChanged = new KeyedTag(110023);
                    EventBus.getDefault().post(DataSetChanged);
                    KeyedTag noteListRefresh = new KeyedTag(110027);
                    EventBus.getDefault().post(noteListRefresh);
                    finish();
                }

                @Override
                public void run() {
                    RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(PhotoSpecialActivity.this);
                    String imgId = noteEntity.getNoteId();

                    // The image id is the edited note's id if there is one; otherwise the new
                    // note's id, and the original file is copied into the note's slot 2 picture file.
                    if (!TextUtils.isEmpty(noteId)) {
                        imgId = noteId;
                    } else if (!TextUtils.isEmpty(originImagePath)) {
                        imgId = noteEntity.getNoteId();
                        File originFile = new File(originImagePath);
                        // Slot 2 receives the copied original, kept apart from the edited
                        // thumbnail written below.
                        File dstFile = ImageUtils2.createPicFile(PhotoSpecialActivity.this, imgId, 2);
                        FileUtils.copyFile(originFile, dstFile);
                        if (AccountManager.INSTANCE.hasUid()) {
                            viewModel.setFileType(imgId, FileType.ORIGIN_IMG_FILE);
                            UploadTask uploadTask = new UploadTask(imgId, FileType.ORIGIN_IMG_FILE, 0);
                            // Takes the uid from the first stored user row, so it expects at least
                            // one row to exist whenever hasUid is true.
                            uploadTask.setUserId(db.userDao().getAll().get(0).getUid());
                            uploadTask.setFileName("Origin.png");
                            uploadTask.setTimestamp(System.currentTimeMillis());
                            uploadTask.setLocalPath(ImageUtils2.getPicPath(PhotoSpecialActivity.this, imgId, 2));
                            viewModel.addUploadTask(uploadTask);
                        }
                    }

                    // Saves the rotated, colour-adjusted displayBitmap under the note entity's id
                    // and keeps the returned path for upload and word recognition.
                    String thumbnailPath = ImageUtils2.saveTouristJpg(PhotoSpecialActivity.this, noteEntity.getNoteId(), displayBitmap, 1, false);
                    if (AccountManager.INSTANCE.hasUid()) {
                        viewModel.setFileType(imgId, FileType.IMG_FILE);
                        UploadTask uploadTask = new UploadTask(imgId, FileType.IMG_FILE, 0);
                        uploadTask.setUserId(db.userDao().getAll().get(0).getUid());
                        // Example: with mode 2, uid "u1" and imgId "n5", the name is
                        // "u1-n5-thumbnail.png"; mode 1 uses plain "thumbnail.png".
                        uploadTask.setFileName(mode == 1 ? "thumbnail.png" : db.userDao().getAll().get(0).getUid() + "-" + imgId + "-" + "thumbnail.png");
                        uploadTask.setTimestamp(System.currentTimeMillis());
                        uploadTask.setLocalPath(thumbnailPath);
                        viewModel.addUploadTask(uploadTask);
                        viewModel.setModified(true);
                        // Word recognition opens the preview with just the thumbnail and leaves
                        // the loading dialog and saving flag as they are.
                        if (wordRecognizeMode == 1) {
                            ArrayList<String> picPathList = new ArrayList<>();
                            picPathList.add(thumbnailPath);
                            ScanWordPreviewActivity.Companion.start(PhotoSpecialActivity.this, picPathList, true);
                        } else {
                            // Set on the worker thread before the save is posted, so another
                            // finish press is ignored until the view-model result clears it.
                            saving = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewModel.trySaveNote();
                                }
                            });
                        }
                    } else {
                        if (wordRecognizeMode == 1) {
                            ArrayList<String> picPathList = new ArrayList<>();
                            picPathList.add(thumbnailPath);
                            ScanWordPreviewActivity.Companion.start(PhotoSpecialActivity.this, picPathList, true);
                        } else {
                            saving = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Without an account there is nothing to upload, so the screen
                                    // finishes locally and posts both refresh events.
                                    finishSave();
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    private PicFineTunePopup fineTunePopup;
    private int cropHeight;


    private boolean saving = false;

    @Override
    public void onMessageEvent(KeyedTag event) {
        super.onMessageEvent(event);
        if (event.getKey() == 110030) {
            saving = true;
            if (AccountManager.INSTANCE.hasUid()) {
                viewModel.trySaveNote();
            } else {
                showToast(R.string.save_img_success);
                LoadingDialog.dismissCurrent();
                KeyedTag DataSetChanged = new KeyedTag(110023);
                EventBus.getDefault().post(DataSetChanged);
                KeyedTag noteListRefresh = new KeyedTag(110027);
                EventBus.getDefault().post(noteListRefresh);
                finish();
            }
        }
    }

    /**
     * Rotated but unadjusted base kept while the fine-tune popup is open; null otherwise.
     */
    private Bitmap adjustedBitmap = null;

    /**
     * Draws orgBitmap through one combined colour matrix into a new bitmap of the same size and
     * shows it; every caller passes saveSrc true, which also makes the result the new
     * displayBitmap.
     */
    private void applyColorAdjust(Bitmap orgBitmap, boolean saveSrc) {
        // A new bitmap each time, so orgBitmap itself is never changed and can be recoloured
        // again.
        Bitmap result = Bitmap.createBitmap(orgBitmap.getWidth(), orgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix brightnessMatrix = new ColorMatrix();
        brightnessMatrix.set(new float[] {
            brightness, 0, 0, 0, 0,
            0, brightness, 0, 0, 0,
            0, 0, brightness, 0, 0,
            0, 0, 0, 1, 0
        });

        // 调整对比度
        ColorMatrix contrastMatrix = new ColorMatrix();
        float c = contrast;
        // Scales R, G and B about mid-grey, so values spread away from or toward 128 and alpha is
        // left as it is.
        float t = (1 - c) * 128;
        contrastMatrix.set(new float[] {
            c, 0, 0, 0, t,
            0, c, 0, 0, t,
            0, 0, c, 0, t,
            0, 0, 0, 1, 0
        }); // R G B A

        ColorMatrix satMatrix = new ColorMatrix();
        satMatrix.setSaturation(saturation);

        ColorMatrix finalMatrix = new ColorMatrix();
        // postConcat applies each added matrix after the ones before it, so pixels are brightened
        // first, then contrasted, then desaturated.
        finalMatrix.postConcat(brightnessMatrix);
        finalMatrix.postConcat(contrastMatrix);
        finalMatrix.postConcat(satMatrix);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(finalMatrix));

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(orgBitmap, 0, 0, paint);

        // Shown whether or not saveSrc is set.
        bigImageView.setImageBitmap(result);
        if (saveSrc) {
            displayBitmap = result;
        }
    }

    /**
     * Turns sourceBitmap by the net rotateCount, recolours it into displayBitmap and returns the
     * turned bitmap before colour adjustment, for use as the fine-tune base.
     */
    private Bitmap applyRotation() {
        Bitmap outBitmap;
        if (rotateCount == 0) {
            applyColorAdjust(sourceBitmap, true);
            outBitmap = sourceBitmap;
        } else {
            Bitmap fileteredBitmap = sourceBitmap;
            if (rotateCount > 0) {
                // Only rotateCount modulo 4 turns are done. Example: 5 gives one turn of 90, and
                // -6 gives abs 6 % 4 = 2 turns of -90.
                for (int i = 0; i < rotateCount % 4; i++) {
                    fileteredBitmap = ImageUtils2.rotateBitmapSafe(90, fileteredBitmap);
                }
                applyColorAdjust(fileteredBitmap, true);
                outBitmap = fileteredBitmap;
            } else {
                for (int i = 0; i < Math.abs(rotateCount) % 4; i++) {
                    fileteredBitmap = ImageUtils2.rotateBitmapSafe(-90, fileteredBitmap);
                }
                applyColorAdjust(fileteredBitmap, true);
                outBitmap = fileteredBitmap;
            }
        }
        return outBitmap;
    }
}
