/*
 * Supplies a reusable transformer that runs a request on the I/O scheduler and delivers its
 * results on the Android main thread, warning the user at subscribe time when there is no network.
 * Apply it with compose before subscribing, so an observer such as BaseObserver works with dialogs
 * and toasts on the main thread.
 */
package app.network;

import android.util.Log;

import app.share.NetworkUtils;
import app.util.ToastUtils;

import com.zendeza.zytnote.MyApplication;
import com.zendeza.zytnote.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    public static <T> ObservableTransformer<T, T> applyThreadSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // warn the user when there is no network connection
                                if (!NetworkUtils.isNetworkAvailable()) {
                                    Log.d("RxSchedulers", "RxSchedulers accept Utils.isNetworkAvailable() = " + NetworkUtils.isNetworkAvailable());
                                    ToastUtils.showWarning(MyApplication.Companion.getInstance(),MyApplication.Companion.getInstance().getResources().getString(R.string.connect_net));
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
