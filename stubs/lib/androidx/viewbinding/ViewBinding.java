// Stand-in for ViewBinding (androidx.viewbinding), not served: the type that the app's binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A set of views looked up from one inflated layout. */
public interface ViewBinding {
    /** The top view of the layout. */
    @NonNull
    View getRoot();
}
