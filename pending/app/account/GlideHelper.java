package app.account;

import android.content.Context;

import androidx.fragment.app.d_2;

import com.bumptech.glide.Glide;

/**
 * The casts succeed only if Glide hands back managers built as GlideRequests.
 */
public final class GlideHelper {
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.t(context);
    }

    public static GlideRequests with(d_2 fragment) {
        return (GlideRequests) Glide.u(fragment);
    }
}
