/*
 * RequestManager subclass that hands out GlideRequestBuilder instead of Glide's plain builder and
 * stores its default options as GlideOptions. The typed entry points asBitmap, asDrawable, asGif
 * and the load methods are re-exposed with the narrower return type by casting what the superclass
 * returns. as() is where the builder is actually created. GlideHelper casts Glide's request
 * manager to this class.
 */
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

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequests extends RequestManager {

    /**
     * Takes the same four arguments as RequestManager. The lifecycle lets the manager pause and
     * resume its requests along with the owning screen.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode requestManagerTreeNode, @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // The casts in asBitmap, asDrawable, asGif and load below succeed only if the superclass builds its requests
        // through this method.
        return new GlideRequestBuilder<>(glide, this,
                resourceClass, context);
    }
    @Override
    @CheckResult
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    /**
     * These are named wrappers, not overrides. Calling load directly returns the superclass's
     * declared type.
     */
    @CheckResult
    public GlideRequestBuilder<Drawable> loadBitmap(
            @Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<Drawable>) super.load(bitmap);
    }

    @CheckResult
    public GlideRequestBuilder<Drawable> loadResourceId(
            @Nullable Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    /**
     * Unlike loadBitmap and loadResourceId, this is a real override, so a plain load(String) call
     * already returns the narrow type.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options that are already GlideOptions are kept as they are. Anything else is copied into
        // a fresh GlideOptions, so the value passed to super is always a GlideOptions.
        if (!(toSet instanceof GlideOptions)) {
            toSet = new GlideOptions().apply(toSet);
        }

        super.setRequestOptions(toSet);
    }
}
