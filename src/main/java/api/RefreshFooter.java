package api;

import android.view.View;

import com.zendeza.zytnote.widget.smartrefresh.SmartRefreshLayout;

/** The view a SmartRefreshLayout shows below its content while loading more. */
public interface RefreshFooter {
    View getView();

    /**
     * Called when a load ends; returns how many milliseconds the footer stays before it moves
     * away (Integer.MAX_VALUE: the layout leaves it in place).
     */
    int onFinish(SmartRefreshLayout layout, boolean success);
}
