/*
 * Requests the weather for a fixed city key built into the request path.
 */
package cn.elvatia.ichequan.base;

import org.json.JSONObject;

import retrofit.http.GET;

public interface WeatherApi {
    String baseUrl = "http://wthrcdn.etouch.cn";

    @GET("/weather_mini?citykey=101210101")
    JSONObject get();
}
