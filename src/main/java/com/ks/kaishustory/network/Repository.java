/*
 * Builds one shared network stack. An OkHttp client stamps token and device headers on each
 * request and times out after 15 seconds. A Retrofit ApiService is wrapped by ProxyHandler, so a
 * connection failure is retried once. RxCache providers are persisted under the app's cache
 * directory. Each request method hands the network Observable to its cache provider, unwraps the
 * Reply, works on the IO scheduler, and reports to an IModelResultListener on the main thread.
 */
package com.ks.kaishustory.network;

import android.content.Context;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean;
import com.ks.kaishustory.listener.IModelResultListener;
import com.ks.kaishustory.network.proxy.ProxyHandler;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.TokenUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictProvider;
import io.rx_cache2.Reply;
import io.rx_cache2.internal.RxCache;
import io.victoralbertos.jolyglot.GsonSpeaker;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit requests (ApiService) with their RxCache providers (CacheProviders): answers are
 * kept for the providers' lifetime, and an expired answer is used when the server cannot be
 * reached. Results come back on the main thread.
 */
public class Repository {

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still build
     * only one instance.
     */
    private static Repository instance;

    private final ApiService apiService;
    private final CacheProviders cacheProviders;

    public static synchronized Repository getInstance() {
        if (instance == null) {
            // The application context is used rather than an activity; it supplies the cache
            // directory.
            instance = new Repository(KaishuApplication.getContext());
        }
        return instance;
    }

    private Repository(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(RepositoryInterceptor.create())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpRequestHelper.getHost())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Calls reach the Retrofit service through the proxy, which adds a retry to each
        // Observable it returns.
        apiService = ProxyHandler.create(ApiService.class, retrofit.create(ApiService.class));
        // useExpiredDataIfLoaderNotAvailable(true) makes a failed network load fall back to the
        // cached answer, even one past its lifetime.
        cacheProviders = new RxCache.Builder()
                .useExpiredDataIfLoaderNotAvailable(true)
                .persistence(new File(context.getCacheDir(), "rxcache"), new GsonSpeaker())
                .using(CacheProviders.class);
    }

    /**
     * RepositoryInterceptor: every request carries the user's token and the device id.
     */
    static okhttp3.Response addTokenAndDeviceId(Interceptor.Chain chain) {
        // header() replaces any existing value of the same name instead of adding a second one.
        Request request = chain.request().newBuilder()
                .header("token", TokenUtil.getToken())
                .header("deviceid", TokenUtil.getDeviceid())
                .build();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            // the interceptor signature has no throws clause: OkHttp still gets the IOException
            throw Repository.<RuntimeException>rethrow(e);
        }
    }

    /**
     * Generic rethrow: E is inferred as RuntimeException at the call site, so the checked
     * IOException leaves without a throws clause. The outer throw at the call site only ends the
     * method's path for the type checker, and it never runs because rethrow always throws.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable e) throws E {
        throw (E) e;
    }

    /**
     * 宝贝成就: the periods of this user, from the cache for 60 s.
     */
    public void getBabyAchievementDetails(String userId, final IModelResultListener<BabyAchiDetailBean> listener) {
        // The user id is the DynamicKey, so each user has a separate cache entry;
        // EvictProvider(false) keeps a still-valid entry instead of forcing a reload.
        cacheProviders.getBabyAchievementDetails(apiService.getBabyAchievementDetails(userId), new DynamicKey(userId), new EvictProvider(false))
                .map(new Function<Reply<BabyAchiDetailBean>, BabyAchiDetailBean>() {
                    @Override
                    public BabyAchiDetailBean apply(Reply<BabyAchiDetailBean> reply) {
                        // Only the data is passed on; whether it came from the cache or the
                        // network is dropped here.
                        return reply.getData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BabyAchiDetailBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BabyAchiDetailBean bean) {
                        // A parsed answer that is not OK becomes the coded failure, with errcode
                        // turned into text, e.g. 401 becomes "401".
                        if (bean.isOK()) {
                            listener.onSuccess(bean.result);
                        } else {
                            listener.onFailure(String.valueOf(bean.errcode), bean.errmsg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any stream error, including a network failure with no cached copy to
                        // fall back on, ends in the no-answer failure.
                        listener.onFailure();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
