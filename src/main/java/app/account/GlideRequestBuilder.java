/*
 * Typed request builder whose overrides forward to Glide's RequestBuilder and cast the result
 * back. Chained calls such as load(url).circleCrop().override(100) therefore keep returning
 * GlideRequestBuilder with the same transcode type. Instances come from GlideRequests.as, the only
 * shown caller of the package-private constructor. A request is formed from a load call plus
 * option calls, and the builder adds no state of its own. typedJ is the one added method; every
 * other method overrides a superclass member of the same name.
 */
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
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private, so code outside app.account gets builders through GlideRequests.
     * transcodeClass fixes the type the finished request delivers, such as Bitmap or Drawable.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The listener receives the outcome of this request's load.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> listener(
            RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super
                .listener(requestListener);
    }

    /**
     * Merges another options object into this builder's options; values set in toApply replace
     * those already here, which suits applying a shared GlideOptions preset.
     */
    @Override
    @NonNull
    @CheckResult

    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> toApply) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(toApply);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    /**
     * A copy lets one configured builder serve as a template for several loads without their
     * settings leaking into each other.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> decode(
            @NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(
            @NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super
                .diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * This is a new name, not an override. It wraps super.dontAnimate() so the result is typed as this
     * builder. Calling dontAnimate() directly keeps the superclass's declared return type.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> typedJ() {
        return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> downsample(
            @NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super
                .downsample(downsampleStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super
                .load(bitmap);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(
            @Nullable Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super
                .load(resourceId);
    }

    /**
     * Catch-all model overload; the library picks how to fetch from the model's runtime class.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) super
                .load(model);
    }

    /**
     * The string is read by the library as a location such as a URL, file path or content URI.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (GlideRequestBuilder<TranscodeType>) super
                .load(string);
    }

    /**
     * The unchecked warning is suppressed because the compiler cannot verify the superclass's
     * returned builder against TranscodeType.
     */
    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * A fixed size makes the request ignore the target view's measured size. The single-size
     * overload below uses the same value for width and height.
     */
    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> override(int size) {
        return (GlideRequestBuilder<TranscodeType>) super.override(size);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Y binds the value's type to the option, so a Boolean option accepts only a Boolean value.
     */
    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public <Y> GlideRequestBuilder<TranscodeType> set(
            @NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.set(option,
                value);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> signature(
            @NonNull Key format) {
        return (GlideRequestBuilder<TranscodeType>) super
                .signature(format);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float value) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(value);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestBuilder<TranscodeType>) super
                .skipMemoryCache(skipMemoryCache);
    }

    /**
     * Applies a bitmap transformation, such as a crop or rounding, to the decoded image.
     */
    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> transform(
            @NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super
                .transform(transformation);
    }

    /**
     * Passing true lets the load run on the library's unbounded source executor instead of its
     * regular source pool.
     */
    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(
            boolean isTransformationRequired) {
        return (GlideRequestBuilder<TranscodeType>) super
                .useUnlimitedSourceGeneratorsPool(isTransformationRequired);
    }

}
