/*
 * Runnable that finishes a load-more on a SmartRefreshLayout by reading and writing the layout's
 * fields directly. If the layout is still Loading with a footer and content, it switches to
 * LoadFinish, asks the footer how long to wait and informs the listener. Unless the footer returns
 * Integer.MAX_VALUE, it re-anchors any drag in progress and posts a SmartRefreshLayoutOffsetTask
 * that retracts the footer. Otherwise, when autoRebound is set, it only marks the layout as having
 * no more data.
 */
package com.zendeza.zytnote.widget.smartrefresh;

import android.view.MotionEvent;

import com.zendeza.zytnote.widget.smartrefresh.constant.RefreshState;

import api.RefreshFooter;

class SmartRefreshLayoutFinishTask implements Runnable {
    final SmartRefreshLayout owner;
    final boolean autoRebound;
    final boolean success;

    SmartRefreshLayoutFinishTask(SmartRefreshLayout view,  boolean success, boolean autoRebound) {
        this.owner = view;
        this.success = success;
        this.autoRebound = autoRebound;
    }

    @Override
    public void run() {
        if (owner.state == RefreshState.Loading && owner.footer != null && owner.refreshContent != null) {
            owner.notifyStateChanged(RefreshState.LoadFinish);

            int delayed = owner.footer.onFinish(owner, success);

            if (owner.multiListener != null && owner.footer instanceof RefreshFooter) {
                owner.multiListener.onFooterFinish((RefreshFooter) owner.footer, success);
            }

            // Integer.MAX_VALUE from the footer means no retraction is scheduled by this task.
            if (delayed < Integer.MAX_VALUE) {
                // Keeps the footer partly visible only when autoRebound,
                // footerFollowWhenNoMoreData, an upward pull (spinner < 0) and loadable content
                // all hold.
                boolean needReboundAnimator = (autoRebound && owner.footerFollowWhenNoMoreData && owner.spinner < 0 && owner.refreshContent.canLoadMore());
                // With spinner -300 and footerHeight 200, backupOffset is max(-300, -200) = -200
                // and offset is -300 - (-200) = -100, so only the part beyond the footer height is
                // retracted.
                final int backupOffset = needReboundAnimator ? Math.max(owner.spinner, -owner.footerHeight) : 0;
                final int offset = owner.spinner - backupOffset;
                if (owner.isBeingDragged || owner.nestedInProgress) {
                    if (owner.isBeingDragged) {
                        owner.touchY = owner.lastTouchY;
                        owner.isBeingDragged = false;
                        owner.touchSpinner = owner.spinner - offset;
                    }
                    long time = System.currentTimeMillis();
                    // A synthetic down placed offset plus twice touchSlop below the last touch,
                    // then a move to offset below it, restarts the gesture relative to the shifted
                    // content.
                    owner.dispatchTouchDown(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, owner.lastTouchX, owner.lastTouchY + offset + owner.touchSlop * 2, 0));
                    owner.dispatchTouchMove(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, owner.lastTouchX, owner.lastTouchY + offset, 0));
                    if (owner.nestedInProgress) {
                        owner.totalUnconsumed = 0;
                    }
                }
                // The footer's delay is applied only while the footer is pulled into view;
                // otherwise the offset task runs at once.
                int startDelayed = (owner.spinner < 0 ? delayed : 0);
                owner.postDelayed(new SmartRefreshLayoutOffsetTask(this, offset), startDelayed);
            }

        } else {
            if (autoRebound) {
                owner.setNoMoreData(true);
            }
        }
    }
}
