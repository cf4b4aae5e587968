/*
 * Binds the dialog_smart_pen_connect layout to a button, an image and a RecyclerView. inflate
 * creates the view tree and passes its root to bind. bind looks each child up by id in turn and
 * throws at the first one missing, naming its id. Once all three are found, the root is cast to
 * ConstraintLayout and the binding is built.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.zendeza.zytnote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogSmartPenConnectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnConnectSmartPen;

  /**
   * Filled from the layout id ivIcon, not from an id that matches this field's name.
   */
  @NonNull
  public final AppCompatImageView ivSmartPen;

  @NonNull
  public final RecyclerView rvSmartPen;

  private DialogSmartPenConnectBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnConnectSmartPen, @NonNull AppCompatImageView ivSmartPen,
      @NonNull RecyclerView rvSmartPen) {
    this.rootView = rootView;
    this.btnConnectSmartPen = btnConnectSmartPen;
    this.ivSmartPen = ivSmartPen;
    this.rvSmartPen = rvSmartPen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSmartPenConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent gives only layout params; attaching follows only
    // when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_smart_pen_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSmartPenConnectBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by its resource name.
    int id;
    // The checks run in the order button, image, list. If both ivIcon and rvSmartPen were absent,
    // id would stop at R.id.ivIcon, and only that id would be reported.
    missingId: {
      id = R.id.btnConnectSmartPen;
      MaterialButton btnConnectSmartPen = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectSmartPen == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      AppCompatImageView ivSmartPen = ViewBindings.findChildViewById(rootView, id);
      if (ivSmartPen == null) {
        break missingId;
      }

      id = R.id.rvSmartPen;
      RecyclerView rvSmartPen = ViewBindings.findChildViewById(rootView, id);
      if (rvSmartPen == null) {
        break missingId;
      }

      // All three children were found here; the root must be a ConstraintLayout, or this cast
      // throws ClassCastException.
      return new DialogSmartPenConnectBinding((ConstraintLayout) rootView, btnConnectSmartPen,
          ivSmartPen, rvSmartPen);
    }
    // Converts the id kept by the failed check into its resource name, so the message names the
    // view as the layout does.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
