/*
 * Binds the scan_activity_image_special layout, a LinearLayout root, to ten typed fields around a
 * CropImageView. The others are back, fine-tune and rotate icons, two LinearLayouts, a
 * RelativeLayout toolbar and two text views. Either inflate overload builds the view tree and
 * hands its root to bind. bind resolves each child by id in field order and throws, naming the
 * first id not found. The root is cast to LinearLayout when the binding is built.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.zendeza.zytnote.R;

import me.pqpo.smartcropperlib.view.CropImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScanActivityImageSpecialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivBack;

  /**
   * Filled from the id ivCropImageView; the layout element must be a CropImageView, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final AppCompatImageView ivFineTune;

  @NonNull
  public final AppCompatImageView ivRotateLeft;

  @NonNull
  public final AppCompatImageView ivRotateRight;

  /**
   * Filled from the layout id layoutBottom.
   */
  @NonNull
  public final LinearLayout layoutBottom;

  /**
   * Filled from the layout id ll_container.
   */
  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final RelativeLayout rlToolbar;

  @NonNull
  public final AppCompatTextView tvFinish;

  @NonNull
  public final AppCompatTextView tvToolbarTitle;

  /**
   * Private, so every instance comes from bind, with all ten views checked for null first.
   */
  private ScanActivityImageSpecialBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivBack, @NonNull CropImageView cropImageView,
      @NonNull AppCompatImageView ivFineTune, @NonNull AppCompatImageView ivRotateLeft,
      @NonNull AppCompatImageView ivRotateRight, @NonNull LinearLayout layoutBottom,
      @NonNull LinearLayout llContainer, @NonNull RelativeLayout rlToolbar,
      @NonNull AppCompatTextView tvFinish, @NonNull AppCompatTextView tvToolbarTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.cropImageView = cropImageView;
    this.ivFineTune = ivFineTune;
    this.ivRotateLeft = ivRotateLeft;
    this.ivRotateRight = ivRotateRight;
    this.layoutBottom = layoutBottom;
    this.llContainer = llContainer;
    this.rlToolbar = rlToolbar;
    this.tvFinish = tvFinish;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanActivityImageSpecialBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so this path never reaches addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanActivityImageSpecialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only gives the root its layout params here; attaching is decided just
    // below.
    View root = inflater.inflate(R.layout.scan_activity_image_special, parent, false);
    // A true value with a null parent fails on addView, since the parent is nullable in the
    // signature.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanActivityImageSpecialBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by its resource name.
    int id;
    // Each check records its id before the lookup, so a break reports exactly the view that
    // failed. Example: with ivBack present and ivCropImageView absent, id stays at
    // R.id.ivCropImageView, and the eight later lookups never run.
    missingId: {
      id = R.id.ivBack;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // Unlike the field name, the id looked up here is ivCropImageView.
      id = R.id.ivCropImageView;
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      id = R.id.ivFineTune;
      AppCompatImageView ivFineTune = ViewBindings.findChildViewById(rootView, id);
      if (ivFineTune == null) {
        break missingId;
      }

      id = R.id.ivRotateLeft;
      AppCompatImageView ivRotateLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivRotateLeft == null) {
        break missingId;
      }

      id = R.id.ivRotateRight;
      AppCompatImageView ivRotateRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRotateRight == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.rl_toolbar;
      RelativeLayout rlToolbar = ViewBindings.findChildViewById(rootView, id);
      if (rlToolbar == null) {
        break missingId;
      }

      id = R.id.tvFinish;
      AppCompatTextView tvFinish = ViewBindings.findChildViewById(rootView, id);
      if (tvFinish == null) {
        break missingId;
      }

      id = R.id.tvToolbarTitle;
      AppCompatTextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the root must be a LinearLayout for this cast
      // to hold.
      return new ScanActivityImageSpecialBinding((LinearLayout) rootView, ivBack, cropImageView,
          ivFineTune, ivRotateLeft, ivRotateRight, layoutBottom, llContainer, rlToolbar, tvFinish,
          tvToolbarTitle);
    }
    // getResourceName turns the id kept by the failed check into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
