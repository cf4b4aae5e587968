package app.account;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * RequestBuilder subclass whose overrides only narrow the return type, so option calls can follow
 * load calls without a cast. GlideRequests.j creates these builders and passes in its own Glide,
 * manager and context.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private, so only code in this package can create builders directly.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The listener is typed to TranscodeType, so it sees the same resource type this builder
     * produces.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> m0(
            RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super
                .m0(requestListener);
    }

    @Override
    @NonNull
    @CheckResult

    public GlideRequestBuilder<TranscodeType> b(BaseRequestOptions<?> toApply) {
        return (GlideRequestBuilder<TranscodeType>) super.b(toApply);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> f() {
        return (GlideRequestBuilder<TranscodeType>) super.f();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        // The cast keeps TranscodeType on the copy as well as on the original.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> h(
            @NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.h(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> i(
            @NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super
                .i(diskCacheStrategy);
    }

    /**
     * This is a new name, not an override. It wraps super.j() so the result is typed as this
     * builder. Calling j() directly keeps the superclass's declared return type.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> typedJ() {
        return (GlideRequestBuilder<TranscodeType>) super.j();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> k(
            @NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super
                .k(downsampleStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> z0(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super
                .z0(bitmap);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> A0(
            @Nullable Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super
                .A0(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> B0(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) super
                .B0(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> C0(@Nullable String string) {
        return (GlideRequestBuilder<TranscodeType>) super
                .C0(string);
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> R() {
        return (GlideRequestBuilder<TranscodeType>) super.R();
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> S() {
        return (GlideRequestBuilder<TranscodeType>) super.S();
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> T() {
        return (GlideRequestBuilder<TranscodeType>) super.T();
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> U() {
        return (GlideRequestBuilder<TranscodeType>) super.U();
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> X(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.X(width, height);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> Y(int size) {
        return (GlideRequestBuilder<TranscodeType>) super.Y(size);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> Z(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.Z(priority);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public <Y> GlideRequestBuilder<TranscodeType> d0(
            @NonNull c1.c_2<Y> option, @NonNull Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.d0(option,
                value);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> e0(
            @NonNull c1.b_2 format) {
        return (GlideRequestBuilder<TranscodeType>) super
                .e0(format);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> f0(float value) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(value);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> g0(boolean skipMemoryCache) {
        return (GlideRequestBuilder<TranscodeType>) super
                .g0(skipMemoryCache);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> h0(
            @NonNull c1.g_2<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super
                .h0(transformation);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> l0(
            boolean isTransformationRequired) {
        return (GlideRequestBuilder<TranscodeType>) super
                .l0(isTransformationRequired);
    }

}
