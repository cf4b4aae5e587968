/*
 * Binds the dialog_common layout to typed fields for its nine named child views. inflate builds
 * the view tree from the layout and hands its root to bind. bind looks up each child by id in a
 * fixed order. It either builds the binding from all nine or throws at the first one it cannot
 * find. The root must be a ConstraintLayout, and every field is set once in the private
 * constructor and is never null afterwards.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.zendeza.zytnote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogCommonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnDialogCancel;

  @NonNull
  public final MaterialButton btnDialogConfirm;

  @NonNull
  public final AppCompatEditText editText;

  /**
   * Filled from the layout id img_operate_icon, so renaming that id means changing the lookup in
   * bind, not this field.
   */
  @NonNull
  public final AppCompatImageView ivOperateIcon;

  @NonNull
  public final LinearLayout layoutDialogBtn;

  @NonNull
  public final LinearLayout layoutSecondary;

  @NonNull
  public final AppCompatTextView tvDialogMsg;

  @NonNull
  public final AppCompatTextView tvDialogTitle;

  /**
   * Filled from the layout id tv_dialog_extra, which is the last of the nine lookups.
   */
  @NonNull
  public final AppCompatTextView tvDialogExtra;

  /**
   * Private, so bind is the only way to create a binding, and it passes only views that have
   * already passed their null checks.
   */
  private DialogCommonBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnDialogCancel, @NonNull MaterialButton btnDialogConfirm,
      @NonNull AppCompatEditText editText, @NonNull AppCompatImageView ivOperateIcon,
      @NonNull LinearLayout layoutDialogBtn, @NonNull LinearLayout layoutSecondary,
      @NonNull AppCompatTextView tvDialogMsg, @NonNull AppCompatTextView tvDialogTitle,
      @NonNull AppCompatTextView tvDialogExtra) {
    this.rootView = rootView;
    this.btnDialogCancel = btnDialogCancel;
    this.btnDialogConfirm = btnDialogConfirm;
    this.editText = editText;
    this.ivOperateIcon = ivOperateIcon;
    this.layoutDialogBtn = layoutDialogBtn;
    this.layoutSecondary = layoutSecondary;
    this.tvDialogMsg = tvDialogMsg;
    this.tvDialogTitle = tvDialogTitle;
    this.tvDialogExtra = tvDialogExtra;
  }

  /**
   * The return type is narrowed from View, so callers get the ConstraintLayout root without a
   * cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so the parent, if given, only supplies layout
    // params for the root; attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_common, parent, false);
    // If attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by its resource name.
    int id;
    // Each failed check breaks out of this block with id still holding that view's id, and the
    // block returns only when all nine are found. Example: if editText is absent, the
    // btnDialogCancel and btnDialogConfirm checks pass, id is left at R.id.editText, and the code
    // after the block reports that id.
    missingId: {
      id = R.id.btnDialogCancel;
      MaterialButton btnDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogCancel == null) {
        break missingId;
      }

      id = R.id.btnDialogConfirm;
      MaterialButton btnDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogConfirm == null) {
        break missingId;
      }

      id = R.id.editText;
      AppCompatEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.img_operate_icon;
      AppCompatImageView ivOperateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivOperateIcon == null) {
        break missingId;
      }

      id = R.id.layoutDialogBtn;
      LinearLayout layoutDialogBtn = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialogBtn == null) {
        break missingId;
      }

      id = R.id.layoutSecondary;
      LinearLayout layoutSecondary = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecondary == null) {
        break missingId;
      }

      id = R.id.tvDialogMsg;
      AppCompatTextView tvDialogMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogMsg == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      AppCompatTextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_dialog_extra;
      AppCompatTextView tvDialogExtra = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogExtra == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here, after every child lookup has passed.
      return new DialogCommonBinding((ConstraintLayout) rootView, btnDialogCancel, btnDialogConfirm,
          editText, ivOperateIcon, layoutDialogBtn, layoutSecondary, tvDialogMsg, tvDialogTitle,
          tvDialogExtra);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported, even if later views are also absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
