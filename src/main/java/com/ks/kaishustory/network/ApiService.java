/*
 * Declares the app's Retrofit endpoints, each returning an RxJava Observable that performs the
 * request when subscribed. Methods typed with retrofit Response expose the HTTP status and headers
 * along with the parsed body, while the others hand back only the parsed body. JSON POST calls
 * take a prebuilt RequestBody and set the Content-Type header themselves.
 */
package com.ks.kaishustory.network;

import com.ks.kaishustory.bean.AESPublicBean;
import com.ks.kaishustory.bean.AdBannerListData;
import com.ks.kaishustory.bean.KaishuFirstGiftBean;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.SessionTokenDeviceIdBean;
import com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean;
import com.ks.kaishustory.pages.member.beans.MemberDetailCardBean;
import com.ks.kaishustory.pages.member.beans.MemberOpenPageBean;
import com.ks.kaishustory.pages.member.beans.MemberPurchaseRecordBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    //获取token
    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("/appinitservice/generate/platformtoken")
    Observable<Response<AESPublicBean>> getToken(@Body RequestBody body);

    //获取deviceID
    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("/appinitservice/generate/deviceid")
    Observable<SessionTokenDeviceIdBean> getDeviceID(@Body RequestBody body);

    /**
     * Parses into the same AESPublicBean type as getToken, so both the token and login calls share
     * one response model.
     */
    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("/loginservice/mobile/login")
    Observable<Response<AESPublicBean>> loginByMobile(@Body RequestBody body);

    //个人信息
    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("/userservice/user/update")
    Observable<Response<MasterUser>> userUpdate(@Body RequestBody body);

    //=====================基础接口========================
    @Headers({"Cache-Control:max-age=60"})
    @GET("/adver/startpage")
    Observable<AdBannerListData> getStartPageData(@Header("token") String token, @Query("userid") String userId);

    /**
     * The path is an absolute URL, so Retrofit sends this request there instead of to the
     * configured base URL.
     */
    @GET("http://dapi.vendor.example/vip/openPage")
    Observable<MemberOpenPageBean> getMemberOpenPageData(@Query("platform") String platform);


    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("/vip/vipCenter/vipInfo/detail")
    Observable<Response<MemberDetailCardBean>> getMemberDetailInfo(@Body RequestBody body);

    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("/vip/vipCenter/getOrderRecords")
    Observable<Response<MemberPurchaseRecordBean>> getOrderRecords(@Body RequestBody body);

    /**
     * Each map entry is sent as one form field; Retrofit rejects a null key or value when the call
     * is built.
     */
    @FormUrlEncoded
    @POST("/userservice/give/obtain")
    Observable<KaishuFirstGiftBean> getKaishuFirstGift(@FieldMap Map<String, String> body);

    /**
     * When userId is null, Retrofit leaves the query parameter out of the URL.
     */
    @GET("/userservice/achieve/page")
    Observable<BabyAchiDetailBean> getBabyAchievementDetails(@Query("userId") String userId);
}
