package com.zendeza.zytnote.widget.smartrefresh.constant;

/** The states of a SmartRefreshLayout, for pulling down to refresh and up to load more. */
public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish,
    PullUpToLoad, ReleaseToLoad, Loading, LoadFinish
}
