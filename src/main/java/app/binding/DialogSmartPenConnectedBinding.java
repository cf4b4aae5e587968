/*
 * Binds the dialog_smart_pen_connected layout to a disconnect button, an icon and three text
 * views. inflate creates the views and passes the root to bind. bind looks up the five children by
 * id in a fixed order and stops at the first missing one, throwing with that id's resource name.
 * Each field is set once in the private constructor and is never null; the root is cast to
 * ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.zendeza.zytnote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogSmartPenConnectedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnDisconnect;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final AppCompatTextView tvBatteryPower;

  @NonNull
  public final AppCompatTextView tvDialogTitle;

  @NonNull
  public final AppCompatTextView tvMacAddress;

  /**
   * Reached only from bind, which supplies all five children already checked for null.
   */
  private DialogSmartPenConnectedBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnDisconnect, @NonNull AppCompatImageView ivIcon,
      @NonNull AppCompatTextView tvBatteryPower, @NonNull AppCompatTextView tvDialogTitle,
      @NonNull AppCompatTextView tvMacAddress) {
    this.rootView = rootView;
    this.btnDisconnect = btnDisconnect;
    this.ivIcon = ivIcon;
    this.tvBatteryPower = tvBatteryPower;
    this.tvDialogTitle = tvDialogTitle;
    this.tvMacAddress = tvMacAddress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSmartPenConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent contributes only layout params; the explicit addView below
    // does the attaching.
    View root = inflater.inflate(R.layout.dialog_smart_pen_connected, parent, false);
    // parent is nullable, but this branch calls addView on it, so passing true with a null parent
    // fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSmartPenConnectedBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by its resource name.
    int id;
    // The five checks run in field order, and the first null jumps past the return. For example, a
    // layout lacking both tvBatteryPower and tvMacAddress is reported only for tvBatteryPower.
    missingId: {
      id = R.id.btnDisconnect;
      MaterialButton btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvBatteryPower;
      AppCompatTextView tvBatteryPower = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryPower == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      AppCompatTextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tvMacAddress;
      AppCompatTextView tvMacAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvMacAddress == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; otherwise ClassCastException
      // is thrown here rather than the missing-view error.
      return new DialogSmartPenConnectedBinding((ConstraintLayout) rootView, btnDisconnect, ivIcon,
          tvBatteryPower, tvDialogTitle, tvMacAddress);
    }
    // Reached only by a break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
