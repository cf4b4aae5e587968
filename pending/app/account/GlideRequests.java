package app.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import p1.l_2;
import p1.q_2;

/**
 * RequestManager subclass that hands out GlideRequestBuilder instead of the base builder, so
 * chains started here keep the typed methods.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull l_2 lifecycle, @NonNull q_2 requestManagerTreeNode, @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> j(
            @NonNull Class<ResourceType> resourceClass) {
        // The casts in k, l, m and t below succeed only if the superclass builds its requests
        // through this method.
        return new GlideRequestBuilder<>(a, this,
                resourceClass, b);
    }
    @Override
    @CheckResult
    public GlideRequestBuilder<Bitmap> k() {
        return (GlideRequestBuilder<Bitmap>) super.k();
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> l() {
        return (GlideRequestBuilder<Drawable>) super.l();
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<n1.c_2> m() {
        return (GlideRequestBuilder<n1.c_2>) super.m();
    }

    /**
     * These are named wrappers, not overrides. Calling r or s directly returns the superclass's
     * declared type.
     */
    @CheckResult
    public GlideRequestBuilder<Drawable> loadBitmap(
            @Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<Drawable>) super.r(bitmap);
    }

    @CheckResult
    public GlideRequestBuilder<Drawable> loadResourceId(
            @Nullable Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.s(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> t(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.t(string);
    }

    @Override
    protected void y(@NonNull RequestOptions toSet) {
        // Options that are not already GlideOptions are copied into a new GlideOptions. The stored
        // options therefore always have the subclass type.
        if (!(toSet instanceof GlideOptions)) {
            toSet = new GlideOptions().b(toSet);
        }

        super.y(toSet);
    }
}
