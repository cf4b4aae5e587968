/*
 * Binds the activity_form_display_result layout to a save button, an editable result field, a
 * toolbar and a title. The one-argument inflate delegates to the three-argument one with no
 * parent. That overload inflates the layout and hands the root to bind, which resolves each child
 * by id and throws, naming the first one missing. The root is cast to ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.zendeza.zytnote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FormDisplayResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSaveDoc;

  @NonNull
  public final AppCompatEditText extRecognizeResult;

  /**
   * Filled from the layout id rl_toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Looked up with an id constant from cn.smssdk.gui.R rather than the app's own R, so the
   * layout's view must carry that id.
   */
  @NonNull
  public final AppCompatTextView tvTitle;

  private FormDisplayResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSaveDoc, @NonNull AppCompatEditText extRecognizeResult,
      @NonNull Toolbar toolbar, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnSaveDoc = btnSaveDoc;
    this.extRecognizeResult = extRecognizeResult;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormDisplayResultBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root gets no parent layout params, and the
    // addView branch is never reached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormDisplayResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_form_display_result, parent, false);
    // True here requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormDisplayResultBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_save_doc;
      MaterialButton btnSaveDoc = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveDoc == null) {
        break missingId;
      }

      id = R.id.ext_recognize_result;
      AppCompatEditText extRecognizeResult = ViewBindings.findChildViewById(rootView, id);
      if (extRecognizeResult == null) {
        break missingId;
      }

      // Uses the id rl_toolbar for the Toolbar field; the view must be a Toolbar or the assignment
      // throws ClassCastException.
      id = R.id.rl_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This is the only one of the four lookups that takes its id from cn.smssdk.gui.R.
      id = cn.smssdk.gui.R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached once all four children are found; the root must be a ConstraintLayout for the cast
      // to succeed.
      return new FormDisplayResultBinding((ConstraintLayout) rootView, btnSaveDoc,
          extRecognizeResult, toolbar, tvTitle);
    }
    // Resolves whichever id the failed check left in id, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
