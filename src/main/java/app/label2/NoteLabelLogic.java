/*
 * Calls the label API with the current account's user id and access token, either to fetch all
 * labels or to create, rename or delete one. Each call composes the request with RxSchedulers'
 * thread schedulers and subscribes a BaseObserver subclass bound to the given context. A fetch
 * that returns at least one usable label replaces every row of the local Room label table with the
 * server's list and then notifies the caller. An edit hands the server's reply to the caller and
 * leaves the local table unchanged.
 */
package app.label2;

import app.account.AccountManager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zendeza.zytnote.R;
import com.zendeza.zytnote.model.jbean.LabelInfo;
import com.zendeza.zytnote.model.jbean.NoteLabelEditBean;
import com.zendeza.zytnote.model.jbean.NoteLabelGetBean;
import com.zendeza.zytnote.room.RoomAiWriterDatabase;
import com.zendeza.zytnote.room.bean.LabelEntity;

import app.network.ApiClient;
import app.network.BaseObserver;
import app.network.RxSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import com.zendeza.zytnote.model.BaseEntity;
import app.util.ToastUtils;

public class NoteLabelLogic {

    public interface FetchCallback {
        void onComplete();
    }

    public interface EditCallback {
        void onEdited(NoteLabelEditBean noteLabelEditBean);
    }

    /**
     * Codes sent as the editType request parameter; buildEditParams turns them into decimal
     * strings.
     */
    public static int EDIT_TYPE_NEW = 0;
    public static int EDIT_TYPE_RENAME = 1;
    public static int EDIT_TYPE_DELETE = 2;

    /**
     * labelId and labelName are added only when non-empty, so a null or empty value omits the key;
     * for example editType 2, labelId "7" and a null name yield uId, accessToken, editType "2" and
     * labelId "7".
     */
    private static HashMap<String, String> buildEditParams(int editType, String labelId, String labelName) {
        HashMap<String, String> paramMap = new HashMap<>();
        AccountManager accountManager = AccountManager.INSTANCE;
        paramMap.put("uId", accountManager.getUid());
        paramMap.put("accessToken", accountManager.getAccessToken());
        paramMap.put("editType", String.valueOf(editType));
        if (!TextUtils.isEmpty(labelId)) {
            paramMap.put("labelId", labelId);
        }
        if (!TextUtils.isEmpty(labelName)) {
            paramMap.put("labelName", labelName);
        }
        return paramMap;
    }

    private static HashMap<String, String> buildBaseParams() {
        HashMap<String, String> paramMap = new HashMap<>();
        AccountManager accountManager = AccountManager.INSTANCE;
        paramMap.put("uId", accountManager.getUid());
        paramMap.put("accessToken", accountManager.getAccessToken());
        return paramMap;
    }

    /**
     * The callback runs only from onSuccess, so a failed request never calls it and never touches
     * the local table.
     */
    public static void fetchNoteLabels(Context context, FetchCallback callback) {
        HashMap<String, String> paramMap = buildBaseParams();
        Observable<BaseEntity<NoteLabelGetBean>> apiCall = ApiClient.getApiService().getNoteLabels(paramMap);
        BaseObserver<NoteLabelGetBean> observer = new BaseObserver<NoteLabelGetBean>(context) {

            @Override
            protected void handleError(int errorCode) {
                super.handleError(errorCode);
                Log.d("NoteLabelLogic", "getNoteLabel onHandleError code = " + errorCode);
            }

            @Override
            protected void onSuccess(NoteLabelGetBean noteLabelGetBean) {
                Log.d("NoteLabelLogic", "getNoteLabel onHandleSuccess NoteLabelGetBean = " + noteLabelGetBean);
                if (noteLabelGetBean != null) {
                    // A null reply, a null or empty list, or a list holding only null entries
                    // skips the table rewrite but still reaches the callback.
                    if (noteLabelGetBean.getList() != null && noteLabelGetBean.getList().size() > 0) {
                        List<LabelInfo> list = noteLabelGetBean.getList();
                        List<LabelEntity> labelList = new ArrayList<>();
                        for (LabelInfo labelInfo : list) {
                            if (labelInfo != null) {
                                LabelEntity labelEntity = new LabelEntity(labelInfo.getLabelId(), labelInfo.getLabelName());
                                labelList.add(labelEntity);
                            }
                        }
                        if (labelList.size() > 0) {
                            // deleteAll must run before insert so the table ends up holding
                            // exactly the server's labels rather than old and new rows mixed.
                            RoomAiWriterDatabase.getInstance(context).labelDao().deleteAll();
                            RoomAiWriterDatabase.getInstance(context).labelDao().insert(labelList);
                        }
                    }
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }

        };
        // Nothing is sent until subscribe; the method returns at once and results arrive later
        // through the observer.
        apiCall.compose(RxSchedulers.applyThreadSchedulers()).subscribe(observer);
    }

    public static void editNoteLabel(Context context, int editType, String labelId, String labelName, EditCallback callback) {
        HashMap<String, String> paramMap = buildEditParams(editType, labelId, labelName);
        Observable<BaseEntity<NoteLabelEditBean>> apiCall = ApiClient.getApiService().editNoteLabel(paramMap);
        BaseObserver<NoteLabelEditBean> observer = new BaseObserver<NoteLabelEditBean>(context) {

            // Besides BaseObserver's own handling, a failed edit shows the handle_error toast and
            // never reaches the callback.
            @Override
            protected void handleError(int errorCode) {
                super.handleError(errorCode);
                Log.d("NoteLabelLogic", "noteLabelEdit onHandleError code = " + errorCode);
                ToastUtils.show(context, context.getResources().getString(R.string.handle_error));
            }

            @Override
            protected void onSuccess(NoteLabelEditBean noteLabelEditBean) {
                Log.d("NoteLabelLogic", "noteLabelEdit onHandleSuccess NoteLabelGetBean = " + noteLabelEditBean);
                if (callback != null) {
                    callback.onEdited(noteLabelEditBean);
                }
            }

            // Errors delivered to onError show the same toast after the base class has handled
            // them.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.show(context, context.getResources().getString(R.string.handle_error));
            }
        };
        apiCall.compose(RxSchedulers.applyThreadSchedulers()).subscribe(observer);
    }

}
