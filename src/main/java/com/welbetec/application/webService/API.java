/*
 * Declares the server's endpoints for Retrofit. Each method becomes an HTTP POST to its path, its
 * @Field arguments go in a form body, and the JSON answer is parsed into the named callback class.
 * Most calls send the session token and the device serial; login and verify send the mobile number
 * and serial but no token, because only verify's answer carries a token.
 */
package com.welbetec.application.webService;

import com.welbetec.application.webService.callbacks.CallbackArchive;
import com.welbetec.application.webService.callbacks.CallbackLogin;
import com.welbetec.application.webService.callbacks.CallbackNews;
import com.welbetec.application.webService.callbacks.CallbackNewsInfo;
import com.welbetec.application.webService.callbacks.CallbackPage;
import com.welbetec.application.webService.callbacks.CallbackPakage;
import com.welbetec.application.webService.callbacks.CallbackPrice;
import com.welbetec.application.webService.callbacks.CallbackSlide;
import com.welbetec.application.webService.callbacks.CallbackStatus;
import com.welbetec.application.webService.callbacks.CallbackVerify;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The server's API: form-encoded POSTs under Constant.BASE_URL, each answering JSON. */
public interface API {

    /**
     * ftoken and version are sent only by this call.
     */
    @FormUrlEncoded
    @POST("status")
    Call<CallbackStatus> getStatus(@Field("token") String token, @Field("serial") String serial, @Field("ftoken") String ftoken, @Field("version") String version);

    /**
     * First of two steps: login asks for a code to be sent to mobile, and verify sends that code
     * back together with the user's name and province.
     */
    @FormUrlEncoded
    @POST("login")
    Call<CallbackLogin> sendLogin(@Field("mobile") String mobile, @Field("serial") String serial, @Field("hash") String hash);

    @FormUrlEncoded
    @POST("verify")
    Call<CallbackVerify> sendVerify(@Field("mobile") String mobile, @Field("code") String code, @Field("name") String name, @Field("family") String family, @Field("province") String province, @Field("serial") String serial);

    /**
     * All five price calls take token and serial and share CallbackPrice. They differ only in
     * their path, so another price list needs only another path here.
     */
    @FormUrlEncoded
    @POST("price")
    Call<CallbackPrice> getPrice(@Field("token") String token, @Field("serial") String serial);

    @FormUrlEncoded
    @POST("price_dollar")
    Call<CallbackPrice> getPriceDollar(@Field("token") String token, @Field("serial") String serial);

    @FormUrlEncoded
    @POST("price_coin")
    Call<CallbackPrice> getPriceCoin(@Field("token") String token, @Field("serial") String serial);

    @FormUrlEncoded
    @POST("price_bitcoin")
    Call<CallbackPrice> getPriceBitCoin(@Field("token") String token, @Field("serial") String serial);

    @FormUrlEncoded
    @POST("price_calc")
    Call<CallbackPrice> getPriceCalc(@Field("token") String token, @Field("serial") String serial);

    /**
     * Only this slide call sends sdk; slide_dollar takes token and serial alone.
     */
    @FormUrlEncoded
    @POST("slide")
    Call<CallbackSlide> getSlide(@Field("token") String token, @Field("serial") String serial, @Field("sdk") String sdk);

    @FormUrlEncoded
    @POST("slide_dollar")
    Call<CallbackSlide> getSlideDollar(@Field("token") String token, @Field("serial") String serial);

    /**
     * news and notifications share CallbackNews and take a page number. The two info calls below
     * take an item id instead and share CallbackNewsInfo.
     */
    @FormUrlEncoded
    @POST("news")
    Call<CallbackNews> getNews(@Field("token") String token, @Field("serial") String serial, @Field("page") int page);

    @FormUrlEncoded
    @POST("notifications")
    Call<CallbackNews> getNotifications(@Field("token") String token, @Field("serial") String serial, @Field("page") int page);

    @FormUrlEncoded
    @POST("news_info")
    Call<CallbackNewsInfo> getNewsInfo(@Field("token") String token, @Field("serial") String serial, @Field("id") int id);

    @FormUrlEncoded
    @POST("notification_info")
    Call<CallbackNewsInfo> getNotificationInfo(@Field("token") String token, @Field("serial") String serial, @Field("id") int id);

    /**
     * page takes the page name before token and serial. Retrofit names each field by its
     * annotation, so this order matters only to Java callers.
     */
    @FormUrlEncoded
    @POST("page")
    Call<CallbackPage> getPage(@Field("page") String page, @Field("token") String token, @Field("serial") String serial);

    /**
     * item and date choose which recorded prices come back.
     */
    @FormUrlEncoded
    @POST("archive")
    Call<CallbackArchive> getArchive(@Field("token") String token, @Field("serial") String serial, @Field("item") String item, @Field("date") String date);

    @FormUrlEncoded
    @POST("balance")
    Call<CallbackPakage> getBalance(@Field("token") String token, @Field("serial") String serial);
}
