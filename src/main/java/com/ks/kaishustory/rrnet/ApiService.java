/*
 * Retrofit interface declaring four endpoints, each returning an RxJava Observable that emits the
 * parsed response bean. Retrofit builds the implementation, @Query arguments become URL query
 * parameters, and @Body sends the given RequestBody as the POST payload.
 */
package com.ks.kaishustory.rrnet;

import com.ks.kaishustory.bean.HlsToken;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.StoryLayoutData;
import com.ks.kaishustory.bean.VersionBeanData;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {


    @Headers({"Content-Type: application/json", "Accept: application/json","Cache-Control: max-age=60"})
    @POST("appinitservice/generate/newversion")
    Observable<VersionBeanData> versionUpdate(@Body RequestBody route);


    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("hls/key/MtsHlsUriToken/get")
    Observable<HlsToken> getMtstoken(@Query("userId") String userId, @Query("storyId") String storyId);


    /**
     * The Cache-Control max-age=60 header lets a cache answer with a stored layout response up to
     * 60 seconds old. The query key here is lowercase userid, while getMtstoken sends userId.
     */
    @Headers("Cache-Control: max-age=60")
    @GET("homeservice/layout")
    Observable<StoryLayoutData> homeFixableLayout(@Query("userid") String userId);

    @GET("storyservice/story/findbyid")
    @Headers({"Content-Type: application/json", "Accept: application/json","Cache-Control: max-age=60"})
    Observable<StoryBean> findbyid(@Query("userid") String userId, @Query("id") String id);

}
