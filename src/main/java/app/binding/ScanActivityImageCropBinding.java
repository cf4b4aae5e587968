/*
 * Binds the scan_activity_image_crop layout, a LinearLayout root, to eleven typed fields: five
 * image views, a PreviewViewPager, three text views and two layout containers. Either inflate
 * overload builds the view tree and passes its root to bind. bind finds each child by id in field
 * order and returns a binding when all eleven are found. Otherwise it throws a
 * NullPointerException naming the first missing id. The root must be a LinearLayout for the final
 * cast to succeed.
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

import com.luck.picture.lib.widget.PreviewViewPager;
import com.zendeza.zytnote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScanActivityImageCropBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivCorp;

  @NonNull
  public final AppCompatImageView ivDelete;

  @NonNull
  public final AppCompatImageView ivRetake;

  @NonNull
  public final AppCompatImageView ivRotate;

  /**
   * Typed as the picture library's PreviewViewPager, so the layout element with id
   * picturePreviewPager must be that class or a subclass; otherwise the assignment in bind fails
   * with ClassCastException.
   */
  @NonNull
  public final PreviewViewPager picturePreviewPager;

  @NonNull
  public final AppCompatTextView pictureTitle;

  /**
   * Filled from the layout id rl_bot, not from an id matching this field's name.
   */
  @NonNull
  public final LinearLayout rlBottom;

  /**
   * Filled from rl_toolbar, which in this layout must be a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rlToolbar;

  @NonNull
  public final AppCompatTextView tvNext;

  @NonNull
  public final AppCompatTextView tvToolbarTitle;

  /**
   * Private and called only from bind, after all eleven views have passed their null checks.
   */
  private ScanActivityImageCropBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivCorp,
      @NonNull AppCompatImageView ivDelete, @NonNull AppCompatImageView ivRetake,
      @NonNull AppCompatImageView ivRotate, @NonNull PreviewViewPager picturePreviewPager,
      @NonNull AppCompatTextView pictureTitle, @NonNull LinearLayout rlBottom,
      @NonNull RelativeLayout rlToolbar, @NonNull AppCompatTextView tvNext,
      @NonNull AppCompatTextView tvToolbarTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivCorp = ivCorp;
    this.ivDelete = ivDelete;
    this.ivRetake = ivRetake;
    this.ivRotate = ivRotate;
    this.picturePreviewPager = picturePreviewPager;
    this.pictureTitle = pictureTitle;
    this.rlBottom = rlBottom;
    this.rlToolbar = rlToolbar;
    this.tvNext = tvNext;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanActivityImageCropBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanActivityImageCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached; the parent, when given, supplies only layout params for the root.
    View root = inflater.inflate(R.layout.scan_activity_image_crop, parent, false);
    // When this is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanActivityImageCropBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by its resource name.
    int id;
    // The checks run in field order, and each break leaves id at the view that was missing.
    // Example: if ivBack and ivCorp exist but ivDelete does not, id ends at R.id.ivDelete, and the
    // remaining eight lookups are skipped.
    missingId: {
      id = R.id.ivBack;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivCorp;
      AppCompatImageView ivCorp = ViewBindings.findChildViewById(rootView, id);
      if (ivCorp == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      AppCompatImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivRetake;
      AppCompatImageView ivRetake = ViewBindings.findChildViewById(rootView, id);
      if (ivRetake == null) {
        break missingId;
      }

      id = R.id.ivRotate;
      AppCompatImageView ivRotate = ViewBindings.findChildViewById(rootView, id);
      if (ivRotate == null) {
        break missingId;
      }

      id = R.id.picturePreviewPager;
      PreviewViewPager picturePreviewPager = ViewBindings.findChildViewById(rootView, id);
      if (picturePreviewPager == null) {
        break missingId;
      }

      id = R.id.pictureTitle;
      AppCompatTextView pictureTitle = ViewBindings.findChildViewById(rootView, id);
      if (pictureTitle == null) {
        break missingId;
      }

      // The layout id is rl_bot, while the field is rlBottom; a rename in the layout must be
      // matched here.
      id = R.id.rl_bot;
      LinearLayout rlBottom = ViewBindings.findChildViewById(rootView, id);
      if (rlBottom == null) {
        break missingId;
      }

      id = R.id.rl_toolbar;
      RelativeLayout rlToolbar = ViewBindings.findChildViewById(rootView, id);
      if (rlToolbar == null) {
        break missingId;
      }

      id = R.id.tvNext;
      AppCompatTextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tvToolbarTitle;
      AppCompatTextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      // All eleven children were found; a root that is not a LinearLayout fails this cast with
      // ClassCastException.
      return new ScanActivityImageCropBinding((LinearLayout) rootView, ivBack, ivCorp, ivDelete,
          ivRetake, ivRotate, picturePreviewPager, pictureTitle, rlBottom, rlToolbar, tvNext,
          tvToolbarTitle);
    }
    // Converts the numeric id left by the failed check into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
