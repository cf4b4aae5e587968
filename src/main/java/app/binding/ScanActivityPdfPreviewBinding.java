/*
 * Binds the scan_activity_pdf_preview layout, a LinearLayout root, to six typed fields. These are
 * a share button, a back icon, a RelativeLayout toolbar, close and title text views and an
 * Html5Webview. Either inflate overload builds the views and passes the root to bind. bind looks
 * each child up by id in field order and throws, naming the first id not found. When all six are
 * found, the root is cast to LinearLayout and the binding is built.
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

import com.google.android.material.button.MaterialButton;
import com.zendeza.zytnote.R;
import com.zendeza.zytnote.widget.Html5Webview;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScanActivityPdfPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final RelativeLayout rlToolbar;

  /**
   * Filled from the layout id tv_close.
   */
  @NonNull
  public final AppCompatTextView tvClose;

  @NonNull
  public final AppCompatTextView tvToolbarTitle;

  /**
   * Typed as the app's Html5Webview, so the view with id webView must be that class or a subclass,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Html5Webview webView;

  /**
   * Called only by bind, which has already checked each of the six views for null.
   */
  private ScanActivityPdfPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnShare, @NonNull AppCompatImageView ivBack,
      @NonNull RelativeLayout rlToolbar, @NonNull AppCompatTextView tvClose,
      @NonNull AppCompatTextView tvToolbarTitle, @NonNull Html5Webview webView) {
    this.rootView = rootView;
    this.btnShare = btnShare;
    this.ivBack = ivBack;
    this.rlToolbar = rlToolbar;
    this.tvClose = tvClose;
    this.tvToolbarTitle = tvToolbarTitle;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanActivityPdfPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root gets no parent layout params, and the addView
    // branch is skipped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanActivityPdfPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the parent only supplies layout params; adding the root to it is a
    // separate step.
    View root = inflater.inflate(R.layout.scan_activity_pdf_preview, parent, false);
    // Requires a non-null parent when true, since addView is called on parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanActivityPdfPreviewBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by its resource name.
    int id;
    // The checks run in the order btnShare, ivBack, rl_toolbar, tv_close, tvToolbarTitle, webView.
    // If only webView is absent, the first five pass, id ends at R.id.webView, and that id is
    // reported.
    missingId: {
      id = R.id.btnShare;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.ivBack;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rl_toolbar;
      RelativeLayout rlToolbar = ViewBindings.findChildViewById(rootView, id);
      if (rlToolbar == null) {
        break missingId;
      }

      id = R.id.tv_close;
      AppCompatTextView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tvToolbarTitle;
      AppCompatTextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      id = R.id.webView;
      Html5Webview webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after every child lookup
      // has succeeded.
      return new ScanActivityPdfPreviewBinding((LinearLayout) rootView, btnShare, ivBack, rlToolbar,
          tvClose, tvToolbarTitle, webView);
    }
    // Reached only through a break; the id's resource name identifies which required view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
