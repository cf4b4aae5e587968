package app.network;

import android.util.Log;

import app.share.NetworkUtils;
import app.share.ToastUtils;

import com.zendeza.zytnote.MyApplication;
import com.zendeza.zytnote.R;

import s7.g_2;
import s7.h_2;
import s7.i_2;

import v7.Disposable;

import app.func.f_2;

public class RxSchedulers {

    /**
     * Wraps a request with the thread switches and warns once per subscription when there is no
     * network.
     */
    public static <T> i_2<T, T> applyThreadSchedulers() {
        return new i_2<T, T>() {
            @Override
            public h_2<T> a(g_2<T> upstream) {
                return upstream.o(r8.a_2.a())
                        .f(new f_2<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // warn the user when there is no network connection
                                if (!NetworkUtils.isNetworkAvailable()) {
                                    // Connectivity is read again for this log, so the logged value
                                    // can differ from the check above. The request still goes
                                    // ahead after the warning.
                                    Log.d("RxSchedulers", "RxSchedulers accept Utils.isNetworkAvailable() = " + NetworkUtils.isNetworkAvailable());
                                    // Uses the application instance because no context is passed
                                    // into the transformer.
                                    ToastUtils.showWarning(MyApplication.Companion.getInstance(),MyApplication.Companion.getInstance().getResources().getString(R.string.connect_net));
                                }
                            }
                        })
                        .h(u7.a_2.a());
            }
        };
    }
}
