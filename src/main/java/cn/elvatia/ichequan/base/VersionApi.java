/*
 * Fetches version.json, whose "ver" and "url" fields UpdateManager reads.
 */
package cn.elvatia.ichequan.base;

import org.json.JSONObject;

import retrofit.http.GET;

public interface VersionApi {
    String baseUrl = "http://203.0.113.36/app/ichequan/android";

    @GET("/version.json")
    JSONObject checkUpdate();
}
