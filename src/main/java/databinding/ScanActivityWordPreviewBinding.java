/*
 * Looks up the seven views of scan_activity_word_preview once and keeps them in final fields, so
 * callers reach them without calling findViewById again. inflate creates the layout and hands its
 * root to bind, and bind can also be called on a root inflated elsewhere. bind checks the views in
 * a fixed order and stops at the first one that is missing, throwing a NullPointerException that
 * names its id. Because of this, no binding is ever built with a null field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.zendeza.zytnote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds scan_activity_word_preview. The root is a LinearLayout holding the back button, the time,
 * the save text, the recognized text and the recognize-again, copy and share buttons.
 */
public final class ScanActivityWordPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btCopy;

  @NonNull
  public final MaterialButton btRecognizeAgain;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final AppCompatEditText etResult;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatTextView tvSave;

  @NonNull
  public final AppCompatTextView tvTime;

  private ScanActivityWordPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btCopy, @NonNull MaterialButton btRecognizeAgain,
      @NonNull MaterialButton btnShare, @NonNull AppCompatEditText etResult,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatTextView tvSave,
      @NonNull AppCompatTextView tvTime) {
    this.rootView = rootView;
    this.btCopy = btCopy;
    this.btRecognizeAgain = btRecognizeAgain;
    this.btnShare = btnShare;
    this.etResult = etResult;
    this.ivBack = ivBack;
    this.tvSave = tvSave;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanActivityWordPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached for the
    // caller to place, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanActivityWordPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, so inflate returns the layout's own
    // root, which bind needs, rather than the parent. The parent only supplies layout params, and
    // addView then attaches the root by hand, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.scan_activity_word_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanActivityWordPreviewBinding bind(@NonNull View rootView) {
    // id keeps the id last looked up, so after a break the error can name the view that was
    // missing.
    int id;
    // Each lookup breaks out of this labeled block on null, and the constructor is reached only
    // when all seven views were found.
    missingId: {
      id = R.id.bt_copy;
      MaterialButton btCopy = ViewBindings.findChildViewById(rootView, id);
      if (btCopy == null) {
        break missingId;
      }

      id = R.id.bt_recognize_again;
      MaterialButton btRecognizeAgain = ViewBindings.findChildViewById(rootView, id);
      if (btRecognizeAgain == null) {
        break missingId;
      }

      id = R.id.btnShare;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.et_result;
      AppCompatEditText etResult = ViewBindings.findChildViewById(rootView, id);
      if (etResult == null) {
        break missingId;
      }

      id = R.id.ivBack;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tv_save;
      AppCompatTextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = R.id.tv_time;
      AppCompatTextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; a root of any other type throws
      // ClassCastException here.
      return new ScanActivityWordPreviewBinding((LinearLayout) rootView, btCopy, btRecognizeAgain,
          btnShare, etResult, ivBack, tvSave, tvTime);
    }
    // getResourceName gives the full package:id/entry name, such as package:id/bt_copy when
    // bt_copy is the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
