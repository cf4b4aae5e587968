/*
 * Declares the note server's HTTP endpoints as a Retrofit interface, which ApiClient turns into an
 * implementation that sends its calls through the shared OkHttp client and its interceptors. Each
 * method returns an RxJava Observable that does nothing until it is subscribed, then sends one
 * request and emits the parsed reply. Every reply except getOssCredentials is wrapped in
 * BaseEntity, so BaseObserver can check its error code. Paths are relative and are resolved
 * against whichever base URL built the service, so the same method reaches a different server
 * after ApiClient.refresh or through createService. Form endpoints put their arguments in the
 * request body, and GET endpoints put theirs in the query string.
 */
package app.network;

import com.alibaba.fastjson.JSONObject;
import com.zendeza.zytnote.model.BaseEntity;
import com.zendeza.zytnote.model.EditNoteResult;
import com.zendeza.zytnote.model.NoteListBean;
import com.zendeza.zytnote.model.jbean.AuthenticateInfo;
import com.zendeza.zytnote.model.jbean.BaseBean;
import com.zendeza.zytnote.model.jbean.DefaultShareEmailBean;
import com.zendeza.zytnote.model.jbean.DocFileBean;
import com.zendeza.zytnote.model.jbean.GateLoginBean;
import com.zendeza.zytnote.model.jbean.ImageUrl;
import com.zendeza.zytnote.model.jbean.MyTemplateListBean;
import com.zendeza.zytnote.model.jbean.NoteBackgroundListBean;
import com.zendeza.zytnote.model.jbean.NoteBookListBean;
import com.zendeza.zytnote.model.jbean.NoteBookResult;
import com.zendeza.zytnote.model.jbean.NoteLabelEditBean;
import com.zendeza.zytnote.model.jbean.NoteLabelGetBean;
import com.zendeza.zytnote.model.jbean.OcrTimesBean;
import com.zendeza.zytnote.model.jbean.PenListBean;
import com.zendeza.zytnote.model.jbean.RecognizeGetBean;
import com.zendeza.zytnote.model.jbean.RecognizeLanguageBean;
import com.zendeza.zytnote.model.jbean.RecognizeUploadBean;
import com.zendeza.zytnote.model.jbean.VerifycodeBean;
import com.zendeza.zytnote.model.jbean.VersionBean;
import com.zendeza.zytnote.oss.OssAuthCredentials;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    @FormUrlEncoded
    @POST("note/addOperateRecord/")
    Observable<BaseEntity<Object>> addOperateRecord(@Field("uId") String uId,
                                             @Field("accessToken") String accessToken,
                                             @Field("type") int type);

    @FormUrlEncoded
    @POST("note/recognize/upload/")
    Observable<BaseEntity<RecognizeUploadBean>> uploadRecognize(@FieldMap HashMap<String, String> map);


    @FormUrlEncoded
    @POST("note/edit/")
    Observable<BaseEntity<EditNoteResult>> editNote(@FieldMap Map<String, String> map);

    /**
     * Each map entry becomes one query parameter, so {uId=7, page=1} produces ?uId=7&page=1 (or
     * the reverse order), following the map's iteration order.
     */
    @GET("note/recognize/get/")
    Observable<BaseEntity<RecognizeGetBean>> getRecognizeResult(@QueryMap HashMap<String, String> map);


    @FormUrlEncoded
    @POST("user/feedback/")
    Observable<BaseEntity<BaseBean>> submitFeedback(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("note/addShareInfo/")
    Observable<BaseEntity<Object>> addShareInfo(@FieldMap Map<String, String> map);

    /**
     * mId names the pen to remove. It pairs with bindPen and linkPen, which identify a pen by
     * macCode and macName instead.
     */
    @FormUrlEncoded
    @POST("user/deletePen/")
    Observable<BaseEntity<Object>> deletePen(@Field("uId") String uId,
                                      @Field("accessToken") String accessToken,
                                      @Field("mId") String mId);


    @FormUrlEncoded
    @POST("note/deleteRecord/")
    Observable<BaseEntity<Object>> deleteRecord(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("note/deleteImageInsert/")
    Observable<BaseEntity<Object>> deleteImageInsert(@FieldMap Map<String, String> map);


    @GET("note/get/")
    Observable<BaseEntity<NoteListBean>> getNote(@QueryMap Map<String, String> map);


    @FormUrlEncoded
    @POST("user/bindPen/")
    Observable<BaseEntity<Object>> bindPen(@Field("uId") String uId,
                                    @Field("accessToken") String accessToken,
                                    @Field("macCode") String macCode,
                                    @Field("macName") String macName,
                                    @Field("status") int status);

    @GET("book/backgroud/query/")
    Observable<BaseEntity<NoteBackgroundListBean>> queryBookBackgrounds(@Query("uId") String uId,
                                                                 @Query("accessToken") String accessToken,
                                                                 @Query("bookId") String bookId,
                                                                 @Query("page") String page);

    /**
     * Sends its parameters in a POST body yet returns the same NoteListBean as the GET getNote.
     */
    @FormUrlEncoded
    @POST("note/editList/")
    Observable<BaseEntity<NoteListBean>> getEditList(@FieldMap Map<String, String> map);

    @GET("note/noteRecognize/")
    Observable<BaseEntity<RecognizeGetBean>> getNoteRecognize(@QueryMap HashMap<String, String> map);

    @GET("note/label/get/")
    Observable<BaseEntity<NoteLabelGetBean>> getNoteLabels(@QueryMap HashMap<String, String> map);

    @GET("user/getMailForShare/")
    Observable<BaseEntity<DefaultShareEmailBean>> getShareEmail(@QueryMap Map<String, String> map);

    @GET("folder/noteForPage/")
    Observable<BaseEntity<JSONObject>> getNotesForPage(@QueryMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("user/changeCode/")
    Observable<BaseEntity<Object>> changeCode(@Field("uId") String uId,
                                                @Field("chooseCode") String chooseCode
    );

    /**
     * Carries the same third-party identity fields as gateLogin but has no loginType, name,
     * password or appType.
     */
    @FormUrlEncoded
    @POST("user/third/authenticate/")
    Observable<BaseEntity<AuthenticateInfo>> authenticateThirdParty(@Field("thirdType") String thirdType,
                                                      @Field("thirdUId") String thirdUId,//第三方标志
                                                      @Field("thirdOtherId") String thirdOtherId,
                                                      @Field("platformInfo") String platformInfo,
                                                      @Field("language") String language,
                                                      @Field("uId") String uId//会员Id
    );

    /**
     * Only the map decides what the form body carries; this method adds no fields of its own.
     */
    @FormUrlEncoded
    @POST("user/delete/")
        //删除用户
    Observable<BaseEntity<Object>> deleteUser(@FieldMap HashMap<String, String> map
    );


    @Timeout(timeout = 3)
    @FormUrlEncoded
    @POST("user/linkPen/")
    Observable<BaseEntity<Object>> linkPen(@Field("uId") String uId,
                                    @Field("accessToken") String accessToken,
                                    @Field("macCode") String macCode,
                                    @Field("macName") String macName);

    @FormUrlEncoded
    @POST("note/editFolder/")
        //修改笔记本参数
    Observable<BaseEntity<NoteBookResult>> editFolder(@FieldMap HashMap<String, String> map
    );


    /**
     * Pairs are written into the body in the order the parameters are declared. Any String
     * argument passed as null is dropped, so the body holds only the fields that were given.
     */
    @FormUrlEncoded
    @POST("user/gateLogin/")
    Observable<BaseEntity<GateLoginBean>> gateLogin(@Field("loginType") String loginType,
                                             @Field("name") String name,
                                             @Field("password") String password,
                                             @Field("thirdType") String thirdType,
                                             @Field("thirdUId") String thirdUId,//第三方标志
                                             @Field("thirdOtherId") String thirdOtherId,
                                             @Field("platformInfo") String platformInfo,
                                             @Field("language") String language,
                                             @Field("uId") String uId,//会员Id
                                             @Field("appType") String appType
    );

    /**
     * Tells the gateway which server (ipType) the user now uses; sent through
     * ApiClient.createService(ApiClient.defaultBaseUrl).
     */
    @FormUrlEncoded
    @POST("user/uploadIpType/")
    Observable<BaseEntity<Object>> uploadIpType(@Field("uId") String uId,
                                                @Field("ipType") String ipType);

    @FormUrlEncoded
    @POST("note/label/edit/")
    Observable<BaseEntity<NoteLabelEditBean>> editNoteLabel(@FieldMap HashMap<String, String> map
    );

    /**
     * Returns the same NoteBookListBean as queryFolders. This one accepts any Map, while
     * queryFolders needs a HashMap.
     */
    @GET("note/folderList/")
        //获取笔记本列表
    Observable<BaseEntity<NoteBookListBean>> getFolderList(@QueryMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("user/versionValidate/")
    Observable<BaseEntity<VersionBean>> validateVersion(@FieldMap HashMap<String, String> map
    );

    /**
     * Together with createCover and chooseCover, which post the same uId, accessToken and
     * folderType plus either a path or a coverId.
     */
    @GET("cover/query/")
    Observable<BaseEntity<MyTemplateListBean>> queryCovers(
            @Query("uId") String uId,
            @Query("accessToken") String accessToken,
            @Query("folderType") String folderType
    );

    /**
     * Form POST driven only by the map. Any null value in the map makes Retrofit throw before
     * sending.
     */
    @FormUrlEncoded
    @POST("note/updateRecord/")
    Observable<BaseEntity<Object>> updateRecord(
            @FieldMap Map<String, String> map
    );
    
    //自定义封面
    @FormUrlEncoded
    @POST("cover/create/")
    Observable<BaseEntity<Object>> createCover(
            @Field("uId") String uId,
            @Field("accessToken") String accessToken,
            @Field("folderType") String folderType,
            @Field("path") String path
    );

    /**
     * The only reply not wrapped in BaseEntity, so a BaseObserver, which expects BaseEntity,
     * cannot subscribe to it. The credentials object is the whole JSON body.
     */
    @GET("aliyun/oss/sts/")
        //获取OSS参数
    Observable<OssAuthCredentials> getOssCredentials(@QueryMap HashMap<String, String> map
    );

    @FormUrlEncoded
    @POST("cover/choose/")
    Observable<BaseEntity<Object>> chooseCover(
            @Field("uId") String uId,
            @Field("accessToken") String accessToken,
            @Field("folderType") String folderType,
            @Field("coverId") String coverId
    );
    
    @FormUrlEncoded
    @POST("user/authenticate/")
    Observable<BaseEntity<AuthenticateInfo>> authenticate(@Field("name") String name,
                                                      @Field("password") String password,//密码
                                                      @Field("platformInfo") String platformInfo,
                                                      @Field("language") String language,
                                                      @Field("uId") String uId//会员Id
    );

    /**
     * Same reply type as getFolderList but a different path, and its HashMap parameter rejects
     * other Map types at compile time.
     */
    @GET("note/queryFolder/")
        //获取笔记本列表
    Observable<BaseEntity<NoteBookListBean>> queryFolders(@QueryMap HashMap<String, String> map
    );


    /**
     * A POST that returns data: the DocFileBean comes back inside the BaseEntity, just as GET
     * results do.
     */
    @FormUrlEncoded
    @POST("note/getDocFile/")
    Observable<BaseEntity<DocFileBean>> getDocFile(@FieldMap Map<String, String> map
    );


    /**
     * flag is an int, so it is always sent, while a null uId or uniqueStr is dropped from the
     * query string.
     */
    @GET("user/ocrTimes/")
    Observable<BaseEntity<OcrTimesBean>> getOcrTimes(
            @Query("uId") String uId,
            @Query("uniqueStr") String uniqueStr,
            @Query("flag") int flag
    );

    @GET("user/getPenList//")
    Observable<BaseEntity<PenListBean>> getPenList(
            @Query("uId") String uId,
            @Query("accessToken") String accesstoken
    );

    // 获取原图
    @GET("note/getorigin/")
    Observable<BaseEntity<ImageUrl>> getOriginImage(@QueryMap Map<String, String> map
    );

    /**
     * Form POST whose fields all come from the map, so the caller must supply every key the server
     * expects.
     */
    @FormUrlEncoded
    @POST("user/bindMail/")
    Observable<BaseEntity<Object>> bindMail(@FieldMap HashMap<String, String> map
    );

    @FormUrlEncoded
    @POST("note/clear/")
        //清空笔记本
    Observable<BaseEntity<BaseBean>> clearNote(@FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("user/setMailForShare/")
    Observable<BaseEntity<Object>> setShareEmail(@FieldMap HashMap<String, String> map
    );

    /**
     * With encoded = false, Retrofit form-encodes the address itself, so an @ goes out as %40 and
     * a + as %2B.
     */
    @FormUrlEncoded
    @POST("user/mail/")
    Observable<BaseEntity<VerifycodeBean>> sendVerifyCode(@Field(value = "mail", encoded = false) String mail,
                                                   @Field("language") String language
    );

    //识别语言列表
    @GET("user/languageList/")
    Observable<BaseEntity<RecognizeLanguageBean>> getLanguageList(@QueryMap HashMap<String, String> map
    );

    /**
     * status is sent as its decimal text, so 1 becomes status=1 in the body.
     */
    @FormUrlEncoded
    @POST("note/lockFolder/")
    Observable<BaseEntity<Object>> lockFolder(
            @Field("uId") String uId,
            @Field("accessToken") String accessToken,
            @Field("folderId") String folderId,
            @Field("status") int status
    );

    /**
     * A null deviceId is left out of the body, while uId and accessToken are sent alongside it
     * when they are set.
     */
    @FormUrlEncoded
    @POST("user/saveUserDevice/")
    Observable<BaseEntity<Object>> saveUserDevice(
            @Field("uId") String uId,
            @Field("accessToken") String accessToken,
            @Field("deviceId") String deviceId

    );

    @FormUrlEncoded
    @POST("note/noteBg/set/")
        //设置笔记背景图
    Observable<BaseEntity<Object>> setNoteBackground(
            @FieldMap Map<String, String> map
    );
}
