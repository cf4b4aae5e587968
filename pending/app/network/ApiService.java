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

import kb.c_2;
import kb.d_2;
import kb.e_2;
import kb.f_2;
import kb.o_2;
import kb.t_2;
import kb.u_2;

import s7.g_2;

/**
 * Endpoint paths resolve against the base URL chosen in ApiClient. Map-based methods send whatever
 * keys the caller puts in the map, so parameter names are not checked here.
 */
public interface ApiService {

    /**
     * The result type is Object, so no model is parsed and callers get no typed result.
     */
    @e_2
    @o_2("note/addOperateRecord/")
    g_2<BaseEntity<Object>> addOperateRecord(@c_2("uId") String uId,
                                             @c_2("accessToken") String accessToken,
                                             @c_2("type") int type);

    @e_2
    @o_2("note/recognize/upload/")
    g_2<BaseEntity<RecognizeUploadBean>> uploadRecognize(@kb.d_2 HashMap<String, String> map);


    @e_2
    @o_2("note/edit/")
    g_2<BaseEntity<EditNoteResult>> editNote(@d_2 HashMap<String, String> map);

    @f_2("note/recognize/get/")
    g_2<BaseEntity<RecognizeGetBean>> getRecognizeResult(@u_2 HashMap<String, String> map);


    @e_2
    @o_2("user/feedback/")
    g_2<BaseEntity<BaseBean>> submitFeedback(@d_2 HashMap<String, String> map);

    @e_2
    @o_2("note/addShareInfo/")
    g_2<BaseEntity<Object>> addShareInfo(@d_2 HashMap<String, String> map);

    /**
     * The pen is identified by mId here, while bindPen and linkPen send macCode and macName
     * instead.
     */
    @e_2
    @o_2("user/deletePen/")
    g_2<BaseEntity<Object>> deletePen(@c_2("uId") String uId,
                                      @c_2("accessToken") String accessToken,
                                      @c_2("mId") String mId);


    @e_2
    @o_2("note/deleteRecord/")
    g_2<BaseEntity<Object>> deleteRecord(@d_2 HashMap<String, String> map);

    @e_2
    @o_2("note/deleteImageInsert/")
    g_2<BaseEntity<Object>> deleteImageInsert(@d_2 HashMap<String, String> map);


    @f_2("note/get/")
    g_2<BaseEntity<NoteListBean>> getNote(@u_2 HashMap<String, String> map);


    @e_2
    @o_2("user/bindPen/")
    g_2<BaseEntity<Object>> bindPen(@c_2("uId") String uId,
                                    @c_2("accessToken") String accessToken,
                                    @c_2("macCode") String macCode,
                                    @c_2("macName") String macName,
                                    @c_2("status") int status);

    /**
     * All four values are strings, including page, which the caller has to format itself.
     */
    @f_2("book/backgroud/query/")
    g_2<BaseEntity<NoteBackgroundListBean>> queryBookBackgrounds(@t_2("uId") String uId,
                                                                 @t_2("accessToken") String accessToken,
                                                                 @t_2("bookId") String bookId,
                                                                 @t_2("page") String page);

    @e_2
    @o_2("note/editList/")
    g_2<BaseEntity<NoteListBean>> getEditList(@d_2 HashMap<String, String> map);

    @f_2("note/noteRecognize/")
    g_2<BaseEntity<RecognizeGetBean>> getNoteRecognize(@u_2 HashMap<String, String> map);

    @f_2("note/label/get/")
    g_2<BaseEntity<NoteLabelGetBean>> getNoteLabels(@u_2 HashMap<String, String> map);

    @f_2("user/getMailForShare/")
    g_2<BaseEntity<DefaultShareEmailBean>> getShareEmail(@u_2 HashMap<String, String> map);

    /**
     * The result stays a raw fastjson JSONObject, so callers read its fields by name.
     */
    @f_2("folder/noteForPage/")
    g_2<BaseEntity<JSONObject>> getNotesForPage(@u_2 HashMap<String, String> map);

    /**
     * Only uId and chooseCode are sent, with no accessToken, unlike most user calls here.
     */
    @e_2
    @o_2("user/changeCode/")
    g_2<BaseEntity<Object>> changeCode(@c_2("uId") String uId,
                                                @c_2("chooseCode") String chooseCode
    );

    /**
     * Takes no accessToken. The third-party ids and uId are what the server receives to identify
     * the user.
     */
    @e_2
    @o_2("user/third/authenticate/")
    g_2<BaseEntity<AuthenticateInfo>> authenticateThirdParty(@c_2("thirdType") String thirdType,
                                                      @c_2("thirdUId") String thirdUId,//第三方标志
                                                      @c_2("thirdOtherId") String thirdOtherId,
                                                      @c_2("platformInfo") String platformInfo,
                                                      @c_2("language") String language,
                                                      @c_2("uId") String uId//会员Id
    );

    @e_2
    @o_2("user/delete/")
        //删除用户
    g_2<BaseEntity<Object>> deleteUser(@d_2 HashMap<String, String> map
    );


    /**
     * Carries its own timeout of 3, separate from the 15-second values set on the shared client.
     */
    @Timeout(timeout = 3)
    @e_2
    @o_2("user/linkPen/")
    g_2<BaseEntity<Object>> linkPen(@c_2("uId") String uId,
                                    @c_2("accessToken") String accessToken,
                                    @c_2("macCode") String macCode,
                                    @c_2("macName") String macName);

    @e_2
    @o_2("note/editFolder/")
        //修改笔记本参数
    g_2<BaseEntity<NoteBookResult>> editFolder(@d_2 HashMap<String, String> map
    );


    /**
     * Carries both name/password and third-party fields, along with loginType and appType. No
     * accessToken is sent.
     */
    @e_2
    @o_2("user/gateLogin/")
    g_2<BaseEntity<GateLoginBean>> gateLogin(@c_2("loginType") String loginType,
                                             @c_2("name") String name,
                                             @c_2("password") String password,
                                             @c_2("thirdType") String thirdType,
                                             @c_2("thirdUId") String thirdUId,//第三方标志
                                             @c_2("thirdOtherId") String thirdOtherId,
                                             @c_2("platformInfo") String platformInfo,
                                             @c_2("language") String language,
                                             @c_2("uId") String uId,//会员Id
                                             @c_2("appType") String appType
    );

    @e_2
    @o_2("note/label/edit/")
    g_2<BaseEntity<NoteLabelEditBean>> editNoteLabel(@d_2 HashMap<String, String> map
    );

    @f_2("note/folderList/")
        //获取笔记本列表
    g_2<BaseEntity<NoteBookListBean>> getFolderList(@u_2 HashMap<String, String> map
    );

    @e_2
    @o_2("user/versionValidate/")
    g_2<BaseEntity<VersionBean>> validateVersion(@d_2 HashMap<String, String> map
    );

    /**
     * Uses the same uId, accessToken and folderType trio as createCover and chooseCover.
     */
    @f_2("cover/query/")
    g_2<BaseEntity<MyTemplateListBean>> queryCovers(
            @t_2("uId") String uId,
            @t_2("accessToken") String accessToken,
            @t_2("folderType") String folderType
    );

    @e_2
    @o_2("note/updateRecord/")
    g_2<BaseEntity<Object>> updateRecord(
            @d_2 HashMap<String, String> map
    );
    
    //自定义封面
    @e_2
    @o_2("cover/create/")
    g_2<BaseEntity<Object>> createCover(
            @c_2("uId") String uId,
            @c_2("accessToken") String accessToken,
            @c_2("folderType") String folderType,
            @c_2("path") String path
    );

    /**
     * Unlike every other method here, the response is not a BaseEntity. There is no errorCode to
     * check, and BaseObserver does not fit it.
     */
    @f_2("aliyun/oss/sts/")
        //获取OSS参数
    g_2<OssAuthCredentials> getOssCredentials(@u_2 HashMap<String, String> map
    );

    @e_2
    @o_2("cover/choose/")
    g_2<BaseEntity<Object>> chooseCover(
            @c_2("uId") String uId,
            @c_2("accessToken") String accessToken,
            @c_2("folderType") String folderType,
            @c_2("coverId") String coverId
    );
    
    /**
     * Takes name and password directly, with no accessToken.
     */
    @e_2
    @o_2("user/authenticate/")
    g_2<BaseEntity<AuthenticateInfo>> authenticate(@c_2("name") String name,
                                                      @c_2("password") String password,//密码
                                                      @c_2("platformInfo") String platformInfo,
                                                      @c_2("language") String language,
                                                      @c_2("uId") String uId//会员Id
    );

    @f_2("note/queryFolder/")
        //获取笔记本列表
    g_2<BaseEntity<NoteBookListBean>> queryFolders(@u_2 HashMap<String, String> map
    );


    @e_2
    @o_2("note/getDocFile/")
    g_2<BaseEntity<DocFileBean>> getDocFile(@d_2 HashMap<String, String> map
    );


    /**
     * The caller is identified by uId and uniqueStr, with no accessToken. flag is sent as a
     * number.
     */
    @f_2("user/ocrTimes/")
    g_2<BaseEntity<OcrTimesBean>> getOcrTimes(
            @t_2("uId") String uId,
            @t_2("uniqueStr") String uniqueStr,
            @t_2("flag") int flag
    );

    @f_2("user/getPenList//")
    g_2<BaseEntity<PenListBean>> getPenList(
            @t_2("uId") String uId,
            @t_2("accessToken") String accesstoken
    );

    // 获取原图
    @f_2("note/getorigin/")
    g_2<BaseEntity<ImageUrl>> getOriginImage(@u_2 HashMap<String, String> map
    );

    @e_2
    @o_2("user/bindMail/")
    g_2<BaseEntity<Object>> bindMail(@d_2 HashMap<String, String> map
    );

    @e_2
    @o_2("note/clear/")
        //清空笔记本
    g_2<BaseEntity<BaseBean>> clearNote(@d_2 HashMap<String, String> map
    );

    @e_2
    @o_2("user/setMailForShare/")
    g_2<BaseEntity<Object>> setShareEmail(@d_2 HashMap<String, String> map
    );

    /**
     * mail is the only field with an explicit encoded flag.
     */
    @e_2
    @o_2("user/mail/")
    g_2<BaseEntity<VerifycodeBean>> sendVerifyCode(@c_2(value = "mail", encoded = false) String mail,
                                                   @c_2("language") String language
    );

    //识别语言列表
    @f_2("user/languageList/")
    g_2<BaseEntity<RecognizeLanguageBean>> getLanguageList(@u_2 HashMap<String, String> map
    );

    /**
     * status is sent as a number, not as a string the way the map-based calls send values.
     */
    @e_2
    @o_2("note/lockFolder/")
    g_2<BaseEntity<Object>> lockFolder(
            @c_2("uId") String uId,
            @c_2("accessToken") String accessToken,
            @c_2("folderId") String folderId,
            @c_2("status") int status
    );

    @e_2
    @o_2("user/saveUserDevice/")
    g_2<BaseEntity<Object>> saveUserDevice(
            @c_2("uId") String uId,
            @c_2("accessToken") String accessToken,
            @c_2("deviceId") String deviceId

    );

    @e_2
    @o_2("note/noteBg/set/")
        //设置笔记背景图
    g_2<BaseEntity<Object>> setNoteBackground(
            @d_2 HashMap<String, String> map
    );
}
