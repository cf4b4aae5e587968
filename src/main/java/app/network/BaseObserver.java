/*
 * Unpacks each BaseEntity reply in one place. It closes the current loading dialog, passes the
 * result to onSuccess when the error code is 0, and otherwise hands the code to handleError. Code
 * 1009 also shows a message and logs the user out. Subclasses supply onSuccess and may override
 * handleError.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import app.util.ToastUtils;

import com.zendeza.zytnote.MyApplication;
import com.zendeza.zytnote.R;
import com.zendeza.zytnote.model.BaseEntity;
import com.zendeza.zytnote.widget.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<BaseEntity<T>> {
    private Context context;
    protected BaseObserver(Context context) {
        // Keeps only the application context, so the observer never holds on to the Activity that
        // created it.
        this.context = context.getApplicationContext();
    }


    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseEntity<T> tBaseEntity) {
        LoadingDialog.dismissCurrent();
        if (tBaseEntity.getErrorCode() == 0) {
            onSuccess(tBaseEntity.getResult());
        } else {
            handleError(tBaseEntity.getErrorCode());
            // This check runs after handleError, so an override sees code 1009 before the forced
            // logout.
            if (tBaseEntity.getErrorCode() == 1009){
                ToastUtils.show(context,context.getResources().getString(R.string.error_code_1009_new));
                MyApplication.Companion.getInstance().logout(true);
            }
        }
    }


    @Override
    public void onComplete() {
        Log.d("BaseObserver", "onComplete");
    }

    protected abstract void onSuccess(T result);

    protected void handleError(int code) {
        Log.d("BaseObserver", "onHandleError code = " + code);
    }

    /**
     * Transport and parsing failures end here: neither onSuccess nor handleError runs.
     */
    @Override
    public void onError(Throwable e) {
        Log.e("BaseObserver", "error:" + e.toString());
        LoadingDialog.dismissCurrent();

    }

}
