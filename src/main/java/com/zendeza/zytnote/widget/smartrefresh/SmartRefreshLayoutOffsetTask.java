/*
 * Runnable, posted by SmartRefreshLayoutFinishTask, that returns the spinner after a load-more
 * finishes. It either moves the spinner to 0 at once and resets, animates it to 0 or to the footer
 * height, or only switches the state to None. In every branch the end listener is run, either when
 * the animation ends or immediately.
 */
package com.zendeza.zytnote.widget.smartrefresh;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.zendeza.zytnote.widget.smartrefresh.constant.RefreshState;

class SmartRefreshLayoutOffsetTask implements Runnable {
    final SmartRefreshLayoutFinishTask finishTask;
    final int offset;

    SmartRefreshLayoutOffsetTask(SmartRefreshLayoutFinishTask owner, int offset) {
        this.finishTask = owner;
        this.offset = offset;
    }

    @Override
    public void run() {
        ValueAnimator finishAnimator = null;
        // A content scroll listener is requested only when scrollContentWhenLoaded is set and
        // offset is negative.
        ValueAnimator.AnimatorUpdateListener updateListener = finishTask.owner.scrollContentWhenLoaded && offset < 0 ? finishTask.owner.refreshContent.scrollContentWhenFinished(finishTask.owner.spinner) : null;
        if (updateListener != null) {
            // The listener is called once with a zero-range animator so the content is scrolled to
            // match the finished spinner before the spinner is reset.
            updateListener.onAnimationUpdate(ValueAnimator.ofInt(0, 0));
        }
        AnimatorListenerAdapter animatorListener = new SmartRefreshLayoutOffsetEndListener(this);
        if (finishTask.owner.spinner <= 0) {
            // With content scrolled or the spinner already at 0, any rebound animation is
            // cancelled and the spinner is set to 0 without animation.
            if (updateListener != null || finishTask.owner.spinner == 0) {
                if (finishTask.owner.reboundAnimator != null) {
                    finishTask.owner.reboundAnimator.cancel();
                    finishTask.owner.reboundAnimator = null;
                }
                finishTask.owner.kernel.moveSpinner(0, false);
                finishTask.owner.resetStatus();
            }else {
                if (finishTask.autoRebound && finishTask.owner.footerFollowWhenNoMoreData) {
                    int maxHeaderHeight = finishTask.owner.footerHeight;
                    // With footerHeight 200, a spinner of -300 is animated back to -200, while a
                    // spinner of -150 is left in place and only the state becomes None.
                    if (finishTask.owner.spinner < -maxHeaderHeight) {
                        finishAnimator = finishTask.owner.kernel.animSpinner(-maxHeaderHeight);
                    }else{
                        finishTask.owner.notifyStateChanged(RefreshState.None);
                    }
                } else {
                    finishAnimator = finishTask.owner.kernel.animSpinner(0);
                }
            }
        } else {
            finishAnimator = finishTask.owner.kernel.animSpinner(0);
        }
        if (finishAnimator != null) {
            finishAnimator.addListener(animatorListener);
        } else {
            // No animator was started, so the finish steps of the end listener run right away with
            // a null animation.
            animatorListener.onAnimationEnd(null);
        }
    }
}
