/*
 * Declares RxCache providers that wrap a loader Observable and emit a Reply carrying the data
 * together with where it came from. Each entry lives 60 seconds, and the DynamicKey keeps separate
 * entries per key. The EvictProvider lets a caller drop the entry and force a fresh load.
 */
package com.ks.kaishustory.network;

import com.ks.kaishustory.bean.AdBannerListData;
import com.ks.kaishustory.bean.KaishuFirstGiftBean;
import com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictProvider;
import io.rx_cache2.LifeCache;
import io.rx_cache2.Reply;

import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public interface CacheProviders {

    /**
     * Interface fields are implicitly static final, so this constant can be used inside the
     * LifeCache annotations below.
     */
    int cacheTime = 60; //缓存60秒

    @LifeCache(duration = cacheTime, timeUnit = TimeUnit.SECONDS)
    Observable<Reply<Response<AdBannerListData>>> getStartPageData(Observable<Response<AdBannerListData>> adBannerListBeanObservable, DynamicKey key, EvictProvider evictProvider);

    @LifeCache(duration = cacheTime, timeUnit = TimeUnit.SECONDS)
    Observable<Reply<KaishuFirstGiftBean>> getKaishuFirstGift(Observable<KaishuFirstGiftBean> Observable, DynamicKey key, EvictProvider evictProvider);

    @LifeCache(duration = cacheTime, timeUnit = TimeUnit.SECONDS)
    Observable<Reply<BabyAchiDetailBean>> getBabyAchievementDetails(Observable<BabyAchiDetailBean> Observable, DynamicKey key, EvictProvider evictProvider);

}
