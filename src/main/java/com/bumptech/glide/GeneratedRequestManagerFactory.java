/*
 * Glide calls build each time it needs a request manager for a lifecycle, passing the lifecycle
 * and tree node it tracks; this factory only picks the subclass it returns.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import app.account.GlideRequests;

/** Builds every request manager as the app's GlideRequests (see GeneratedAppGlideModuleImpl). */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @NonNull
    @Override
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // All four arguments are passed on unchanged.
        return new GlideRequests(glide, lifecycle, treeNode, context);
    }
}
