package app.account;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each override calls the superclass and casts the result back, so a chain started on GlideOptions
 * keeps that type. A superclass result of any other options class fails the cast.
 */
public final class GlideOptions extends RequestOptions {
    @Override
    public GlideOptions U() {
        return (GlideOptions) super.U();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions X(int width, int height) {
        return (GlideOptions) super.X(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions Y(int size) {
        return (GlideOptions) super.Y(size);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions Z(@NonNull Priority priority) {
        return (GlideOptions) super.Z(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideOptions d0(@NonNull c1.c_2<Y> option, @NonNull Y value) {
        return (GlideOptions) super.d0(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions e0(@NonNull c1.b_2 format) {
        return (GlideOptions) super.e0(format);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions f0(float value) {
        return (GlideOptions) super.f0(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions g0(boolean skipMemoryCache) {
        return (GlideOptions) super.g0(skipMemoryCache);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions h0(@NonNull c1.g_2<Bitmap> transformation) {
        return (GlideOptions) super.h0(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions l0(boolean isTransformationRequired) {
        return (GlideOptions) super.l0(isTransformationRequired);
    }

    /**
     * GlideRequests.y calls this on a fresh GlideOptions to copy the settings of plain
     * RequestOptions into it.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideOptions b(@NonNull BaseRequestOptions<?> toApply) {
        return (GlideOptions) super.b(toApply);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions e() {
        return (GlideOptions) super.e();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions f() {
        return (GlideOptions) super.f();
    }

    /**
     * The cast holds only while the superclass clone keeps the runtime class.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions h(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.h(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions i(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.i(diskCacheStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions k(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.k(downsampleStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions R() {
        return (GlideOptions) super.R();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions S() {
        return (GlideOptions) super.S();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions T() {
        return (GlideOptions) super.T();
    }
}
