package com.ks.kaishustory.pages.vipproduct.viewmodel;

import com.ks.kaishustory.bean.CollectionsInfoBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.NewProductDetailBean;
import com.ks.kaishustory.bean.WrapProduct;

/**
 * A product detail page and what loads it: the detail, the user's liked products, liking.
 */
public interface BaseProductDetailContract {

    /**
     * With BaseProductDetailPresenter these calls come only while it is subscribed.
     */
    interface View {
        /** The product as the server has it (bean: the whole answer, with its ads). */
        void refreshProductInfo(CommonProductsBean info, NewProductDetailBean bean);

        /** The detail for the description tab. */
        void setDetailInfoData(NewProductDetailBean bean);

        /** The product for the list tab. */
        void setExcatllyProduct(CommonProductsBean product);

        /** The products of a bundle (null when it is none). */
        void refreshppFecycleView(WrapProduct wrapProduct);

        /**
         * The user's liked products, to show whether this one is liked.
         */
        void refreshLikeData(CollectionsInfoBean bean);

        void toLikeSuccess();

        void toUnLikeSuccess();

        /** Back to the first tab. */
        void setZeroItm();
    }

    interface Presenter {
        /** Answers reach the page from now on. */
        void subscribe();

        /** No more answers reach the page. */
        void unsubscribe();

        /**
         * The answer reaches the View as product info, description, bundle, then list product, in
         * that order.
         */
        void getDetailData(int productId);

        /**
         * The liked products of the user.
         */
        void getCollections(String userId);

        /**
         * An empty user id sends nothing.
         */
        void setCollections(String userId, int productId);

        void setCancelCollections(String userId, int productId);
    }
}
