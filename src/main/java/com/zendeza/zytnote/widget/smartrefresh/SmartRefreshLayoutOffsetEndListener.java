/*
 * Animator listener that closes a load-more finish once the retract animation ends: it unlocks the
 * footer, marks no more data when autoRebound is set, and returns a LoadFinish state to None.
 * SmartRefreshLayoutOffsetTask also calls onAnimationEnd(null) directly when nothing animates, so
 * the animation argument is never used.
 */
package com.zendeza.zytnote.widget.smartrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zendeza.zytnote.widget.smartrefresh.constant.RefreshState;

class SmartRefreshLayoutOffsetEndListener extends AnimatorListenerAdapter {
    final SmartRefreshLayoutOffsetTask offsetTask;

    SmartRefreshLayoutOffsetEndListener(SmartRefreshLayoutOffsetTask taskOffset) {
        this.offsetTask = taskOffset;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        offsetTask.finishTask.owner.footerLocked = false;
        if (offsetTask.finishTask.autoRebound) {
            offsetTask.finishTask.owner.setNoMoreData(true);
        }
        // Only LoadFinish is reset, so a state that changed while the animation ran is left alone.
        if (offsetTask.finishTask.owner.state == RefreshState.LoadFinish) {
            offsetTask.finishTask.owner.notifyStateChanged(RefreshState.None);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
