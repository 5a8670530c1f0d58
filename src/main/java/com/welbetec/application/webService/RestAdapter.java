package com.welbetec.application.webService;

import android.os.Handler;
import android.os.Looper;

import com.welbetec.application.utils.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    /**
     * A new client on Constant.BASE_URL with Gson. Callbacks run on the main thread, as Retrofit
     * does by itself on a device (it cannot tell an Android host on the JVM).
     */
    public static API createAPI() {
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build()
                .create(API.class);
    }
}
