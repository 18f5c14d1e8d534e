/*
 * Declares the Retrofit 1 endpoints of the forum server. Each call returns its response as a
 * JSONObject, and because none takes a callback, each call blocks the calling thread.
 */
package cn.elvatia.ichequan.base;

import java.util.Map;

import org.json.JSONObject;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface ClientApi {
    /**
     * The relative paths below are appended to this base. MyApplication passes it through
     * server(), so a system property can swap the scheme and host.
     */
    String baseUrl = "http://203.0.113.35:6060/icq/forum";

    @GET("/f/findAd")
    JSONObject findAd(@Query("type") String type);

    @GET("/f/findNews")
    JSONObject findNews(@Query("type") int type, @Query("curPage") int curPage);

    @Multipart
    @POST("/u/uploadImage")
    JSONObject upload(@Part("linkId") int linkId, @Part("file") TypedFile file);

    @FormUrlEncoded
    @POST("/u/register")
    JSONObject register(@Field("mobile") String mobile, @Field("password") String password);

    @FormUrlEncoded
    @POST("/u/login")
    JSONObject login(@Field("mobile") String mobile, @Field("password") String password);

    @FormUrlEncoded
    @POST("/u/forgetPassword")
    JSONObject forgetPassword(@Field("mobile") String mobile, @Field("password") String password);

    /**
     * Every map entry is sent as its own multipart part under its key.
     */
    @Multipart
    @POST("/f/save")
    JSONObject topic(@PartMap Map<String, Object> parts);

    /**
     * The topicId argument is sent under the form field name postId.
     */
    @FormUrlEncoded
    @POST("/f/saveAnswer")
    JSONObject reply(@Field("userId") int userId, @Field("postId") String topicId, @Field("content") String content);
}
