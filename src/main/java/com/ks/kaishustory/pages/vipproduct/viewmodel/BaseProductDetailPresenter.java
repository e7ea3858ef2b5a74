/*
 * Loads what a product detail page shows and passes it to its view: the detail, the user's liked
 * product ids, and the results of liking or unliking. Each call starts one asynchronous request
 * through HttpRequestHelper, and every answer is dropped unless the page is subscribed, so the
 * page calls subscribe when it starts listening and unsubscribe when it stops. A successful detail
 * answer fans out to four view calls in a fixed order.
 */
package com.ks.kaishustory.pages.vipproduct.viewmodel;

import android.text.TextUtils;

import com.ks.kaishustory.bean.CollectionsInfoBean;
import com.ks.kaishustory.bean.NewProductDetailBean;
import com.ks.kaishustory.bean.NormalRespose;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpResultListener;
import com.ks.kaishustory.request.JsonCallbackWrap;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a product detail page: the detail (the product, its description, its bundle), the user's
 * liked products, and liking or unliking the product.
 */
public class BaseProductDetailPresenter implements BaseProductDetailContract.Presenter {

    private final BaseProductDetailContract.View view;
    /**
     * False until subscribe is called, so answers for requests made before that are dropped too.
     */
    private boolean subscribed;

    public BaseProductDetailPresenter(BaseProductDetailContract.View view) {
        this.view = view;
    }

    @Override
    public void subscribe() {
        subscribed = true;
    }

    @Override
    public void unsubscribe() {
        subscribed = false;
    }

    @Override
    public void getDetailData(int productId) {
        HttpRequestHelper.getProductDetail(productId, new JsonCallbackWrap<NewProductDetailBean>() {
            @Override
            public void onResponse(boolean isFromCache, NewProductDetailBean bean, Request request, Response response) {
                // An answer counts only when its code equals the success code and it carries a
                // result; anything else is ignored without a message.
                if (!subscribed || bean == null || !CommonUtils.RequestCode.SUCCESS_CODE.equals(bean.code) || bean.result == null) {
                    return;
                }
                NewProductDetailBean result = bean.result;
                // The outer bean is passed along with the product because the page reads the ads
                // from bean.result.
                view.refreshProductInfo(result.info, bean);
                view.setDetailInfoData(result);
                // childproductinfo goes to the view as it is, null for a product that is not a
                // bundle.
                view.refreshppFecycleView(result.childproductinfo);
                view.setExcatllyProduct(result.info);
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                if (subscribed) {
                    ToastUtil.showMessage("网络异常!");
                }
            }
        });
    }

    @Override
    public void getCollections(String userId) {
        HttpRequestHelper.getProductLikeIds(userId, new HttpResultListener<CollectionsInfoBean>() {
            @Override
            public void onSuccess(CollectionsInfoBean result) {
                // A result without its inner result is skipped, so the view keeps its last liked
                // list.
                if (subscribed && result != null && result.result != null) {
                    view.refreshLikeData(result);
                }
            }
        });
    }

    @Override
    public void setCollections(String userId, int productId) {
        // No user id means no logged-in user, so nothing is sent and no success callback follows.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        HttpRequestHelper.toLikeProduct(userId, String.valueOf(productId), new JsonCallbackWrap<NormalRespose>() {
            @Override
            public void onResponse(boolean isFromCache, NormalRespose bean, Request request, Response response) {
                // Success is reported for any answer that reaches onResponse; the answer's code is
                // not checked.
                if (subscribed) {
                    view.toLikeSuccess();
                }
            }
        });
    }

    @Override
    public void setCancelCollections(String userId, int productId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Mirrors setCollections: an empty user id sends nothing.
        HttpRequestHelper.toUnLikeProduct(userId, String.valueOf(productId), new JsonCallbackWrap<NormalRespose>() {
            @Override
            public void onResponse(boolean isFromCache, NormalRespose bean, Request request, Response response) {
                if (subscribed) {
                    view.toUnLikeSuccess();
                }
            }
        });
    }
}
