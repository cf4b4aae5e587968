/*
 * Base class for styled dialogs. The constructor inflates the subclass layout and widens the
 * window to the screen width times getWidthRatio(), so a 1080 px screen at 0.6 gives 648 px. Both
 * abstract methods run from the super constructor, before subclass fields are set, so they must
 * return constants.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import app.util.DensityUtils;

import com.zendeza.zytnote.R;

/**
 * 通用Dialog基类
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context context;

    protected abstract int getLayoutId();

    protected abstract float getWidthRatio();

    private final float widthRatio = 0.7f;

    protected WindowManager.LayoutParams layoutParams;

    public BaseDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        setContentView(getLayoutId());
        layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (DensityUtils.getScreenWidth(getContext()) *getWidthRatio());
    }
}
